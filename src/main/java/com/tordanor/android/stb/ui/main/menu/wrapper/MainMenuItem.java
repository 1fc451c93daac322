package com.tordanor.android.stb.ui.main.menu.wrapper;

import android.support.annotation.StringRes;

import com.tordanor.android.stb.R;

/**
 * The entries of the main screen's menu. EPG and INFO are pages of the main screen; the others
 * open their own screens.
 */
public enum MainMenuItem {
    EPG(R.string.stb_menu_epg),
    TV(R.string.stb_menu_tv),
    GUIDE(R.string.stb_menu_guide),
    VOD(R.string.stb_menu_vod),
    CATCH_UP(R.string.stb_menu_catch_up),
    INFO(R.string.stb_menu_info);

    private final int titleResId;

    MainMenuItem(@StringRes int titleResId) {
        this.titleResId = titleResId;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
