/*
 * Base type for main-screen pages whose focus target is a leanback VerticalGridView. Subclasses
 * return that grid from getVerticalGrid, and when an EPG or INFO entry is chosen, MainStbActivity
 * checks for this type and focuses the grid instead of the page.
 */
package com.tordanor.android.stb.ui.main.menu.pages;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v17.leanback.widget.VerticalGridView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A main-screen page built around a vertical leanback grid, which the main screen moves focus into.
 */
public abstract class MainBaseVerticalPage extends FrameLayout {

    public MainBaseVerticalPage(@NonNull Context context) {
        super(context);
    }

    public MainBaseVerticalPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainBaseVerticalPage(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainBaseVerticalPage(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract VerticalGridView getVerticalGrid();
}
