/*
 * Saves the chosen AppTheme by name in the shared preferences file and reads it back, falling back
 * to WHITE. applyTheme writes it, sets it on the application context and recreates the activity so
 * it is drawn again. Also holds screen-size and orientation checks, and builds small HTML snippets
 * for bold text and for text coloured from a theme attribute.
 */
package com.tordanor.android.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.AttrRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;

import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.ui.AppTheme;

/**
 * Theme choice and small view helpers of the touch front-end.
 */
public class UtilsMobile {

    private static final String PREFS_APP_THEME = "Mobile_App_Theme";

    public static AppTheme getAppTheme(Context context) {
        // WHITE is used when nothing has been saved; a saved name that no longer matches any
        // AppTheme constant makes valueOf throw, and that case also falls back to WHITE.
        String name = context.getApplicationContext().getSharedPreferences(UtilsCore.PREFS_FILE, Context.MODE_PRIVATE)
                .getString(PREFS_APP_THEME, AppTheme.WHITE.name());
        try {
            return AppTheme.valueOf(name);
        } catch (IllegalArgumentException e) {
            return AppTheme.WHITE;
        }
    }

    /**
     * Sets the saved theme on the given context (the application at start).
     */
    public static void refreshTheme(Context context) {
        context.setTheme(getAppTheme(context).getThemeResId());
    }

    /**
     * Saves the theme and rebuilds the activity with it.
     */
    public static void applyTheme(AppTheme appTheme, Activity activity) {
        activity.getApplicationContext().getSharedPreferences(UtilsCore.PREFS_FILE, Context.MODE_PRIVATE)
                .edit().putString(PREFS_APP_THEME, appTheme.name()).apply();
        refreshTheme(activity.getApplicationContext());
        // The activity has to be recreated before its views are inflated again under the new
        // theme.
        activity.recreate();
    }

    public static boolean isTablet(Context context) {
        // Counts as a tablet when the shortest screen side is at least 600dp, in either
        // orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscapeOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String formHtmlBoldString(String html) {
        // The text goes in unescaped, so it may itself contain markup.
        return "<b>" + html + "</b>";
    }

    /**
     * The text, HTML-escaped, in the theme's primary text colour.
     */
    public static String formThemeHtmlColoredString(Context context, String text) {
        return formThemeHtmlColoredString(context, text, android.R.attr.textColorPrimary);
    }

    /**
     * The text, HTML-escaped, in the colour the context's theme gives the attribute.
     */
    public static String formThemeHtmlColoredString(Context context, String text, @AttrRes int colorAttr) {
        TypedValue typedValue = new TypedValue();
        // Opaque black is used when the theme does not define the attribute.
        int color = 0xFF000000;
        if (context.getTheme().resolveAttribute(colorAttr, typedValue, true)) {
            // A reference to a colour resource is resolved through that resource; otherwise the
            // resolved data holds the colour value itself.
            color = typedValue.resourceId != 0 ? ContextCompat.getColor(context, typedValue.resourceId) : typedValue.data;
        }
        // The mask drops alpha, so 0xDE000000 becomes "#000000". Null text becomes an empty
        // string, and other text is HTML-escaped before it is wrapped.
        return String.format("<font color=\"#%06X\">%s</font>", color & 0xFFFFFF, TextUtils.htmlEncode(text == null ? "" : text));
    }
}
