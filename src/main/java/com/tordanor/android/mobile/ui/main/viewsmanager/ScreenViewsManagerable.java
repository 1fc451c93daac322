package com.tordanor.android.mobile.ui.main.viewsmanager;

/**
 * An activity whose chrome is run by a ScreenViewsManager.
 */
public interface ScreenViewsManagerable {
    ScreenViewsManager getScreenViewManager();
}
