package com.tordanor.android.stb.ui.main.menu.pages;

import android.support.v17.leanback.widget.VerticalGridPresenter;

/**
 * The one-column grid of the main-screen pages, with the given leanback focus zoom.
 */
public class MainVerticalGridPresenter extends VerticalGridPresenter {

    public MainVerticalGridPresenter(int focusZoomFactor) {
        super(focusZoomFactor);
        setNumberOfColumns(1);
    }
}
