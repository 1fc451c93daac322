/*
 * Creates an announcement presenter and a screen saver manager in onCreate, and routes the
 * presenter's announcements and errors to shared display helpers. The screen saver countdown
 * restarts on resume and on every user interaction, and is cancelled on pause. Two flags track
 * leaving the screen. onUserLeaveHint marks the screen as left and tells the subclass, and
 * onResume calls the subclass back only if the screen was left but not stopped in between. Both
 * callbacks also learn whether a non-full-screen activity was started.
 */
package com.tordanor.android.stb16.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.NotFullScreenActivityStartListener;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenter;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenterImpl;
import com.tordanor.android.core.mvp.announcement.AnnounceView;
import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverManager;
import com.tordanor.android.core.utils.ErrorHandler;

import retrofit2.Response;

/**
 * Base of the stb16 screens: announcements and errors of the presenters, the screen saver
 * countdown, and the report when the user leaves the screen (Home) and comes back.
 */
public abstract class BaseActivity extends AppCompatActivity implements AnnounceView, NotFullScreenActivityStartListener {

    protected AnnouncePresenter announcePresenter;
    /**
     * Set when the user leaves the screen, cleared on resume and on stop: so the resume callback
     * fires only for a screen that was left without being stopped.
     */
    private boolean isOnPauseBackground;
    /**
     * Set through onNotFullScreenActivityStart, passed to both subclass callbacks and cleared on
     * each resume.
     */
    private boolean isNotFullScreenActivityStarted;
    private ScreenSaverManager screenSaverManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        announcePresenter = new AnnouncePresenterImpl(this);
        screenSaverManager = new ScreenSaverManager(this);
        // Subclasses opt in by overriding isFullScreenNecessary, which is false here.
        if (isFullScreenNecessary()) {
            setFullScreenDecorView();
        }
    }

    public abstract void onResumeAfterBackgroundOnPause(boolean isNotFullScreenStarted);

    public abstract void onActivityIsGoingToBackgroundPostUserAction(boolean isNotFullScreenStarted);

    protected boolean isFullScreenNecessary() {
        return false;
    }

    @SuppressLint("InlinedApi")
    private void setFullScreenDecorView() {
        // Hides the status and navigation bars; immersive sticky lets a swipe show them briefly
        // before they hide again.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback runs before the flags are reset, so it still sees the values from before
        // the resume.
        if (isOnPauseBackground) {
            onResumeAfterBackgroundOnPause(isNotFullScreenActivityStarted);
        }
        isOnPauseBackground = false;
        isNotFullScreenActivityStarted = false;
        screenSaverManager.anyEvent();
    }

    @Override
    protected void onPause() {
        // The countdown is cancelled on pause; onResume starts it again.
        screenSaverManager.cancelScreenSaver();
        super.onPause();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        screenSaverManager.anyEvent();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Set before the subclass is told, so the resume callback fires on return unless onStop
        // clears the flag first.
        isOnPauseBackground = true;
        onActivityIsGoingToBackgroundPostUserAction(isNotFullScreenActivityStarted);
    }

    @Override
    public void onNotFullScreenActivityStart() {
        isNotFullScreenActivityStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isOnPauseBackground = false;
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown.
        announcePresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void getAnnouncement() {
        announcePresenter.getAnnouncements((AppTordanor) getApplication());
    }

    @Override
    public void showAnnouncements(AnnouncementList announcements) {
        // Opens the announcement screen only for a non-empty list; null or empty shows nothing.
        if (announcements != null && announcements.getAnnouncements() != null && !announcements.getAnnouncements().isEmpty()) {
            AnnounceActivity.showAnnouncements(this, announcements);
        }
    }

    @Override
    public boolean isSplash() {
        return false;
    }

    @Override
    public void onError(Throwable throwable) {
        ErrorHandler.showThrowableError((AppTordanor) getApplication(), this, throwable);
    }

    @Override
    public void onUnsuccessful(Response response) {
        // No extra message is passed for an unsuccessful response.
        ErrorHandler.showNetworkError((AppTordanor) getApplication(), this, null, response);
    }
}
