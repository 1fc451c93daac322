package com.tordanor.android.stb16.utils;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.util.TypedValue;

import com.tordanor.android.stb16.R;

public class UtilsStb16 {

    /**
     * Gives the context (the application, before its onCreate) the stb16 theme.
     */
    public static void refreshTheme(Context context) {
        context.setTheme(R.style.Stb16Theme);
    }

    /**
     * The highlight colour of the context's theme (Stb16Theme once refreshTheme has run).
     */
    @ColorInt
    public static int getHighlightedTextColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.stb16HighlightedTextColor, value, true);
        return value.data;
    }
}
