package com.tordanor.android.mobile.ui.main.viewsmanager;

/**
 * Lets the shown page mark its tab in the bottom bar.
 */
public interface BottomNavigationDriver {
    void setItemSelection(BottomNavigationItem bottomNavigationItem);
}
