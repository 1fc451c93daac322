package com.tordanor.android.stb.ui.vod.start;

/**
 * A part of the VOD screen that shows where the focus is with its own highlight.
 */
public interface VodFocusSwitcher {
    /**
     * Shows the highlight as the part gets the focus.
     */
    boolean showFocus();

    /**
     * Drops the focus and the highlight.
     */
    void clearFocus();
}
