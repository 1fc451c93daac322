package com.tordanor.android.mobile.ui.main.viewsmanager;

/**
 * A page of the main screen's pager, bound to one tab of the bottom bar.
 */
public interface BottomNavigationFragmentItem {
    void setBottomNavigationItem(int bottomNavigationItemNameID);

    BottomNavigationItem getBottomNavigationItem();

    /**
     * Called when the page becomes the shown one; it keeps the three until
     * clearScreenViewManagerInterfaces and returns the item to clear later.
     */
    BottomNavigationFragmentItem onShow(FilterContainer filterContainer, VerticalListScrollListener verticalListScrollListener,
                                        BottomNavigationDriver bottomNavigationDriver);

    void clearScreenViewManagerInterfaces();
}
