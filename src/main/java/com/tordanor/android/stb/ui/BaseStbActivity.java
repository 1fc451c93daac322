/*
 * Adds the behaviour every logged-in stb screen shares on top of FundStbActivity. It builds an
 * announcement presenter and a ScreenSaverManager in onCreate, then feeds the manager lifecycle
 * and user-interaction events so the idle countdown restarts on activity and is cancelled while
 * paused. As the GlobView, it routes errors to ErrorHandler and announcement requests to the
 * presenter, and the presenter's results come back through showAnnouncements. Subclasses that
 * return true from isFullScreenNecessary get immersive mode whenever the window gains focus.
 */
package com.tordanor.android.stb.ui;

import android.os.Bundle;
import android.view.View;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenter;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenterImpl;
import com.tordanor.android.core.mvp.announcement.AnnounceView;
import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverManager;
import com.tordanor.android.core.utils.ErrorHandler;

import retrofit2.Response;

/**
 * Base of the stb screens after login: shows failed requests through ErrorHandler, fetches and
 * shows announcements, counts down to the screen saver while the user does nothing, and hides
 * the system bars on screens that play video full screen.
 */
public abstract class BaseStbActivity extends FundStbActivity implements GlobView, AnnounceView {
    /**
     * Protected so subclasses can use the presenter too; it is released in onDestroy.
     */
    protected AnnouncePresenter announcePresenter;
    private ScreenSaverManager screenSaverManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        announcePresenter = new AnnouncePresenterImpl(this);
        screenSaverManager = new ScreenSaverManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen restarts the idle countdown.
        screenSaverManager.anyEvent();
    }

    @Override
    protected void onPause() {
        // Cancelled while paused, so the screen saver cannot start over another activity.
        screenSaverManager.cancelScreenSaver();
        super.onPause();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each key press or touch restarts the idle countdown.
        screenSaverManager.anyEvent();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied again on every focus gain, because the system bars come back when, for example,
        // a dialog takes focus; with IMMERSIVE_STICKY they hide again after a swipe shows them.
        if (hasFocus && isFullScreenNecessary()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * True for screens that play video over the whole screen.
     */
    protected boolean isFullScreenNecessary() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity goes away.
        announcePresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void getAnnouncement() {
        // Results arrive through showAnnouncements.
        announcePresenter.getAnnouncements((AppTordanor) getApplication());
    }

    @Override
    public void onError(Throwable throwable) {
        ErrorHandler.showThrowableError((AppTordanor) getApplication(), this, throwable);
    }

    @Override
    public void onUnsuccessful(Response response) {
        ErrorHandler.showNetworkError((AppTordanor) getApplication(), this, null, response);
    }

    @Override
    public void showAnnouncements(AnnouncementList announcements) {
        // A null or empty announcement list opens nothing.
        if (announcements != null && announcements.getAnnouncements() != null && !announcements.getAnnouncements().isEmpty()) {
            AnnounceActivity.showAnnouncements(this, announcements);
        }
    }

    @Override
    public boolean isSplash() {
        // Logged-in screens are never start screens.
        return false;
    }
}
