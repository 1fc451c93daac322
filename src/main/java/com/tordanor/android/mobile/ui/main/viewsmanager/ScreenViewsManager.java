/*
 * Declares the operations one object provides for a main screen: option menu creation and
 * selection, activity lifecycle callbacks from onCreate to onDestroy, touch dispatch, start-page
 * redirection, channel and video playback, and access to the bottom navigation driver, vertical
 * list scroll listener and filter container.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.UserAccount;

public interface ScreenViewsManager {
    boolean onCreateOptionsMenu(AppCompatActivity activityContext, Menu menu);

    boolean onOptionsItemSelected(MenuItem item);

    VerticalListScrollListener getVerticalListScrollListener();

    BottomNavigationDriver getBottomNavigationDriver();

    /**
     * The two overloads pick the start page either from a user account or from a menu item ID, and
     * both report the outcome as a boolean.
     */
    boolean redirectToStartPage(UserAccount userAccount);

    boolean redirectToStartPage(int menuItemID);

    void playChannel(String channelId, Channel.SimpleChannelModel channel);

    void onCreate(final AppCompatActivity activity, final Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onResumeAfterBackgroundOnPause(boolean postUserAction);

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();

    void onDestroy();

    void onActivityIsGoingToBackgroundPostUserAction(boolean postUserAction);

    void startVideo(final UserAccount userAccount);

    boolean dispatchTouchEvent(final MotionEvent event);

    void fillInfoBlock(final Activity activity);

    FilterContainer getFilterContainer();

    boolean switchOnVideoBox(UserAccount currentUserAccount);
}
