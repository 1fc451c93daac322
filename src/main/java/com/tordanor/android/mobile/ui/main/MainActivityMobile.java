/*
 * Hosts the main screen and hands nearly all of its work to a MainScreenViewsManager: lifecycle
 * hooks, state saving, touch and menu events, the info block, playback and start-page redirects.
 * In onCreate it sets up that manager, builds a MainPresenterImpl with this activity as its view,
 * and asks the presenter for the account. The show*PlayScreen methods open the matching player
 * activity. The static moveToMainScreen overloads build the launch intent, and its extras are
 * later read by redirectToPage and getStartedContextName.
 */
package com.tordanor.android.mobile.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.mvp.main.MainPresenter;
import com.tordanor.android.core.mvp.main.MainPresenterImpl;
import com.tordanor.android.core.mvp.main.MainView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.ui.MobileBaseActivity;
import com.tordanor.android.mobile.ui.catchup.play.CatchUpPlayActivityMobile;
import com.tordanor.android.mobile.ui.main.viewsmanager.BottomNavigationItem;
import com.tordanor.android.mobile.ui.main.viewsmanager.MainScreenViewsManager;
import com.tordanor.android.mobile.ui.main.viewsmanager.ScreenViewsManager;
import com.tordanor.android.mobile.ui.main.viewsmanager.ScreenViewsManagerable;
import com.tordanor.android.mobile.ui.tv.play.TVPlayActivityMobile;
import com.tordanor.android.mobile.ui.vod.play.VodPlayActivityMobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MainActivityMobile extends MobileBaseActivity implements ScreenViewsManagerable, MainView, ScreenLauncher {
    /**
     * Intent extra that holds the bottom-navigation item id, which redirectToPage reads back.
     */
    public static final String KEY_BOTTOM_NAVIGATION_ITEM_ID = "BottomNavigationItemID";
    public static final String KEY_SCROLL_TO_SAVED_ELEMENT = "KEY_SCROLL_TO_SAVED_ELEMENT";

    public static final String START_PAGE_TV = "TV";
    public static final String START_PAGE_VOD = "Vod";
    public static final String START_PAGE_CATCHUP = "Catchup";
    public static final String START_PAGE_RADIO = "Radio";
    public static final String THEME_VIDEO_TYPE_NO_VIDEO = "No_Video";
    public static final String THEME_VIDEO_TYPE_BACKGROUND_VIDEO = "Background_Video";
    public static final String THEME_VIDEO_TYPE_VIDEO_BOX = "Video_Box";

    /**
     * Built in the field initializer, so it exists before onCreate and before any of the
     * forwarding methods below can run.
     */
    private ScreenViewsManager screenViewsManager = new MainScreenViewsManager();

    @Override
    public ScreenViewsManager getScreenViewManager() {
        return screenViewsManager;
    }

    private MainPresenter mainPresenter;
    /**
     * True only when onCreate ran without saved state, so it is false after a recreation unless
     * the setter changes it.
     */
    private boolean firstActivityCreating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            firstActivityCreating = true;
        }

        // The manager is set up first, then the presenter is built, and only then is the account
        // requested, so the manager is ready before the request starts.
        screenViewsManager.onCreate(this, savedInstanceState);
        maPresenterCreate();
        mainPresenter.getAccount();
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {
        screenViewsManager.onResumeAfterBackgroundOnPause(isNoneFullScreenActivityStarted);
    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {
        screenViewsManager.onActivityIsGoingToBackgroundPostUserAction(isNoneFullScreenActivityStarted);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        screenViewsManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the manager consumes the event, true is returned and the default dispatch is skipped;
        // otherwise the activity handles the event as usual.
        return screenViewsManager.dispatchTouchEvent(ev) ? true : super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same rule as touch events: the manager gets the first chance at the item.
        return screenViewsManager.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The manager alone decides whether the menu is shown; the superclass version is not
        // called.
        return screenViewsManager.onCreateOptionsMenu(this, menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released before the manager.
        mainPresenter.onDestroy();
        screenViewsManager.onDestroy();
    }

    @Override
    public boolean isFirstActivityCreated() {
        return firstActivityCreating;
    }

    @Override
    public void setFirstActivityCreated(boolean firstActivityCreated) {
        firstActivityCreating = firstActivityCreated;
    }

    @Override
    public String getStartedContextName() {
        // Gives the caller's class name that moveToMainScreen stored, or null if the intent that
        // started this activity has no such extra.
        return getIntent().getStringExtra("running_context");
    }

    @Override
    public void setUserAccount(UserAccount userAccount) {
        // The account is saved before the info block is filled.
        UtilsCore.saveAccount(this, userAccount);
        screenViewsManager.fillInfoBlock(this);
    }

    @Override
    public void playChannel(String urlChannel, Channel.SimpleChannelModel simpleChannelModel) {
        screenViewsManager.playChannel(urlChannel, simpleChannelModel);
    }

    @Override
    public boolean switchOnVideoBox(UserAccount userAccount) {
        return screenViewsManager.switchOnVideoBox(userAccount);
    }

    @Override
    public void startVideo(UserAccount userAccount) {
        screenViewsManager.startVideo(userAccount);
    }

    @Override
    public boolean redirectToStartPage(UserAccount userAccount) {
        return screenViewsManager.redirectToStartPage(userAccount);
    }

    @Override
    public boolean redirectToPage() {
        // A launch through moveToMainScreen(context) stores NON_CORRECT_NAVIGATION_ITEM_ID, so
        // this returns false and nothing changes. A launch that names an item stores its name id,
        // which is passed to the manager, and the method returns true.
        int startStartPageID = getIntent().getIntExtra(KEY_BOTTOM_NAVIGATION_ITEM_ID, BottomNavigationItem.NON_CORRECT_NAVIGATION_ITEM_ID);
        if (startStartPageID != BottomNavigationItem.NON_CORRECT_NAVIGATION_ITEM_ID) {
            screenViewsManager.redirectToStartPage(startStartPageID);
            return true;
        }
        return false;
    }

    @Override
    public void maPresenterCreate() {
        // Called from onCreate, so each new activity instance gets its own presenter tied to
        // itself.
        mainPresenter = new MainPresenterImpl((AppTordanor) getApplication(), this);
    }

    @Override
    public void showVodPlayScreen(boolean showTrailers, int vodPosition, int totalItemCountInCategory, long categoryID) {
        // This overload opens the player for a position within a category id; the one below uses
        // the search text instead of a category.
        VodPlayActivityMobile.moveToPlayActivity(this, showTrailers, vodPosition, totalItemCountInCategory, categoryID);
    }

    @Override
    public void showVodPlayScreen(boolean showTrailers, int vodPositionOnCategory, int totalItemCountInCategory, String searchingText) {
        VodPlayActivityMobile.moveToPlayActivity(this, showTrailers, vodPositionOnCategory, totalItemCountInCategory, searchingText);
    }

    @Override
    public void showCatchupPlayScreen(Channel channel, CatchupHelper selectedCatchUp, HashMap<Date, ArrayList<CatchupHelper>> channelCatchUps) {
        // The catch-up entries grouped by date are passed on as well, so the player gets the whole
        // channel schedule and not only the selected entry.
        CatchUpPlayActivityMobile.moveToPlayActivity(this, channel, selectedCatchUp, channelCatchUps);
    }

    @Override
    public void showTVPlayScreen(TVChannel selectedChannel) {
        // The channel is saved as the current simple model before the player is opened.
        UtilsCore.saveCurrentChannelSimpleModel(this, selectedChannel);
        TVPlayActivityMobile.moveToPlayActivity(this, selectedChannel);
    }

    /**
     * Chains to the fullest overload with no start item and no scroll to the saved element.
     */
    public static void moveToMainScreen(Context context) {
        moveToMainScreen(context, null);
    }

    public static void moveToMainScreen(Context context, @Nullable BottomNavigationItem startBottomNavigationItem) {
        moveToMainScreen(context, startBottomNavigationItem, false);
    }

    public static void moveToMainScreen(Context context, @Nullable BottomNavigationItem startBottomNavigationItem, boolean ifScrollToSavedElement) {
        Intent intent = new Intent(context, MainActivityMobile.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing main screen in the task
        // are cleared instead of stacking a second copy on top of them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Records who opened the main screen; getStartedContextName returns this value.
        intent.putExtra("running_context", context.getClass().getName());
        // A null item is stored as NON_CORRECT_NAVIGATION_ITEM_ID, which makes redirectToPage
        // return false.
        intent.putExtra(KEY_BOTTOM_NAVIGATION_ITEM_ID, startBottomNavigationItem != null ? startBottomNavigationItem.getBottomNavigationItemNameID() : BottomNavigationItem.NON_CORRECT_NAVIGATION_ITEM_ID);
        intent.putExtra(KEY_SCROLL_TO_SAVED_ELEMENT, ifScrollToSavedElement);
        context.startActivity(intent);
    }

}
