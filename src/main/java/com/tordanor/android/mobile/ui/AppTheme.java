package com.tordanor.android.mobile.ui;

import android.support.annotation.StyleRes;

import com.tordanor.android.mobile.R;

/**
 * The two themes of the touch app, switched in the main screen's drawer.
 */
public enum AppTheme {
    WHITE(R.style.MobThemeWhite),
    BLACK(R.style.MobThemeBlack);

    private final int themeResId;

    AppTheme(@StyleRes int themeResId) {
        this.themeResId = themeResId;
    }

    public int getThemeResId() {
        return themeResId;
    }
}
