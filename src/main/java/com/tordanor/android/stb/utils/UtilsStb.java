package com.tordanor.android.stb.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.stb.R;

/**
 * Theme and small view helpers of the stb (D-pad, SDK 21+) front-end.
 */
public class UtilsStb {

    /**
     * Sets the stb theme on the given context (the application at start, each stb screen before
     * its window is built).
     */
    public static void refreshTheme(Context context) {
        context.setTheme(R.style.StbAppTheme);
    }

    /**
     * The colour the stb theme gives highlighted text (error texts, captions).
     */
    public static int getHighlightedTextColor(Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(R.style.StbAppTheme, new int[]{R.attr.stbHighlightedTextColor});
        try {
            return typedArray.getColor(0, Color.YELLOW);
        } finally {
            typedArray.recycle();
        }
    }

    private static final String DEBUG_ERROR_VIEW_TAG = "stb_debug_error_view";

    /**
     * Shows the text in a line at the top of the layout, in the highlighted colour, so a failed
     * request shows what went wrong. A later error replaces the text of the same line.
     */
    public static void showDebugErrorViewWithText(String text, LinearLayout layout) {
        if (layout == null) {
            return;
        }
        TextView textView = (TextView) layout.findViewWithTag(DEBUG_ERROR_VIEW_TAG);
        if (textView == null) {
            textView = new TextView(layout.getContext());
            textView.setTag(DEBUG_ERROR_VIEW_TAG);
            textView.setTextColor(getHighlightedTextColor(layout.getContext()));
            layout.addView(textView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        textView.setText(text);
    }
}
