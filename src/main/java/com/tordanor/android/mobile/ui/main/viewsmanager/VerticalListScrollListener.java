package com.tordanor.android.mobile.ui.main.viewsmanager;

/**
 * Told by a page's list how it scrolls, so the bottom bar hides while scrolling down.
 */
public interface VerticalListScrollListener {
    void scrollUP();

    void scrollDown();

    void stopScrolling();
}
