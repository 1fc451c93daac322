/*
 * Base for mobile activities that tells subclasses when the user sends the screen away and when it
 * comes back, shows announcements fetched through AnnouncePresenter, passes network errors to
 * ErrorHandler, and logs in again when the screen wakes. onUserLeaveHint sets isOnPauseBackground,
 * and onResume calls onResumeAfterBackgroundOnPause only while that flag is still set, then clears
 * it; onStop also clears it. Whether a not-full-screen activity was started in between is passed
 * to both hooks and reset on each resume. A receiver registered in onCreate and removed in
 * onDestroy starts the login, guarded by isConnection until onLoginSuccess clears it.
 */
package com.tordanor.android.mobile.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.NotFullScreenActivityStartListener;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenter;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenterImpl;
import com.tordanor.android.core.mvp.announcement.AnnounceView;
import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

public abstract class MobileBaseActivity extends FundActivity implements GlobView, AnnounceView, NotFullScreenActivityStartListener, LogInUtil.LoginObserver {

    public static final String ARG_KEY_NEED_RESET_PIN_CODE_TIMER = "ARG_KEY_NEED_RESET_PIN_CODE_TIMER";
    protected AnnouncePresenter announcePresenter;
    /**
     * Set in onUserLeaveHint; cleared in onResume and onStop.
     */
    protected boolean isOnPauseBackground;

    /**
     * True while a screen-wake login is running; blocks further logins until onLoginSuccess resets
     * it.
     */
    private boolean isConnection;
    /**
     * Set by onNotFullScreenActivityStart, passed to both hooks, and cleared on every onResume.
     */
    private boolean isNotFullScreenActivityStartReportableStarted;
    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BaseActivity", "onCreate Bundle=" + savedInstanceState + getLocalClassName());
        announcePresenter = new AnnouncePresenterImpl(this);
        // Listens for both unlock (USER_PRESENT) and screen-on; it stays registered until
        // onDestroy unregisters it.
        broadcastReceiver = new ScreenOnReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Called from onResume only when a user-initiated leave was flagged and not cleared by onStop;
     * the argument says whether a not-full-screen activity was started meanwhile.
     */
    public abstract void onResumeAfterBackgroundOnPause(boolean isNotFullScreenStarted);

    /**
     * Called from onUserLeaveHint right after isOnPauseBackground is set.
     */
    public abstract void onActivityIsGoingToBackgroundPostUserAction(boolean isNotFullScreenStarted);

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        Log.d("BaseActivity", "dispatchKeyShortcutEvent +  event= " + keyEvent);
        return super.dispatchKeyShortcutEvent(keyEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) { // mouse move
        Log.d("BaseActivity", "dispatchGenericMotionEvent +  event= " + motionEvent);
        return super.dispatchGenericMotionEvent(motionEvent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("BaseActivity", "dispatchKeyEvent +  event= " + event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("BaseActivity", "onRestart()" + getLocalClassName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("BaseActivity", "onStart()" + getLocalClassName() + isOnPauseBackground);
    }

    @Override
    protected void onResume() {
        Log.d("BaseActivity", "onResume()1 " + getLocalClassName() + isOnPauseBackground);
        super.onResume();

        // Because onStop clears the flag, this fires only when the activity resumes after a leave
        // that paused it without stopping it.
        if (isOnPauseBackground) {
            Log.d("BaseActivity", "onResume() isOnPauseBackground");
            onResumeAfterBackgroundOnPause(isNotFullScreenActivityStartReportableStarted);
        }

        // Both flags are reset on every resume, so the next leave starts from a clean state.
        isOnPauseBackground = false;
        isNotFullScreenActivityStartReportableStarted = false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint(); //HOME
        Log.d("BaseActivity", "onUserLeaveHint() " + getLocalClassName());
        // Android calls onUserLeaveHint, for example on HOME, before onPause, so the flag is
        // already set when pause and stop run.
        isOnPauseBackground = true;
        onActivityIsGoingToBackgroundPostUserAction(isNotFullScreenActivityStartReportableStarted);
    }

    @Override
    protected void onPause() {
        Log.d("BaseActivity", "onPause() " + getLocalClassName());
        super.onPause();

    }

    @Override
    public void onNotFullScreenActivityStart() {
        isNotFullScreenActivityStartReportableStarted = true;
    }

    @Override
    protected void onStop() {
        Log.d("BaseActivity", "onStop() " + getLocalClassName() + isOnPauseBackground);
        super.onStop();
        // Clearing here means a leave that is followed by a full stop never reaches
        // onResumeAfterBackgroundOnPause.
        isOnPauseBackground = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("BaseActivity", "onBackPressed() " + getLocalClassName());
    }

    @Override
    protected void onDestroy() {
        Log.d("BaseActivity", "onDestroy() " + getLocalClassName());
        // The null check and the reset keep unregisterReceiver from running twice; unregistering a
        // receiver that is no longer registered throws IllegalArgumentException.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }

        // The presenter is released before super.onDestroy tears down the activity.
        announcePresenter.onDestroy();
        super.onDestroy();

    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        Log.d("BaseActivity", "onPictureInPictureModeChanged " + getLocalClassName());
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.d("BaseActivity", "onMultiWindowModeChanged " + getLocalClassName());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Log.d("BaseActivity", "onUserInteraction() " + getLocalClassName());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("BaseActivity", "onAttachedToWindow() " + getLocalClassName());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("BaseActivity", "onDetachedFromWindow " + getLocalClassName());
    }

    @Override
    public void getAnnouncement() {
        announcePresenter.getAnnouncements(((AppTordanor) getApplication()));
    }

    @Override
    public void onError(Throwable throwable) {
        ErrorHandler.showThrowableError((AppTordanor) getApplication(), this, throwable);
    }

    @Override
    public void onUnsuccessful(Response response) {
        // The error body is read once and printed to stderr, and it is closed in finally even when
        // reading fails. After that the generic network error is shown with a null throwable.
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            try {
                System.err.print(errorBody.string());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                errorBody.close();
            }
        }
        ErrorHandler.showNetworkError((AppTordanor) getApplication(), this, null, response);
    }

    @Override
    public void showAnnouncements(AnnouncementList announcements) {
        Log.d("BaseActivity", "BaseActivity announcements" + announcements);
        // Only a non-empty list opens AnnounceActivity; a null or empty result is ignored.
        if (announcements != null && announcements.getAnnouncements() != null && announcements.getAnnouncements().size() > 0) {
            AnnounceActivity.showAnnouncements(this, announcements);
        }
    }

    @Override
    public boolean isSplash() {
        return false;
    }

    @Override
    public void onLoginSuccess() {
        // Clearing the guard lets the next screen-on or unlock start another login.
        isConnection = false;
        Log.d("MobileBaseActivity ", " closeScrSaverAndReLogin() (fortagBaseActivity)");
    }

    private class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MobileBaseActivity", "ScreenOnReceiver  intent.getAction() == " + intent.getAction() + " isConnection" + !isConnection);
            // && binds tighter than ||, so a screen-on counts only while the screen is not locked,
            // and an unlock always counts; both also need no login in progress. Example: the
            // screen turns on while locked and is ignored; the later unlock sends USER_PRESENT and
            // triggers the login.
            if ((Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && !UtilsCore.isScreenLocked(context) || Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
                    && !isConnection) {
                Log.d("MobileBaseActivity ", " ScreenOnReceiver relogin");
                // Set before the login starts, so a second broadcast, such as screen-on followed
                // by user-present, does not start another one.
                isConnection = true;
                // The activity is passed as the observer, so a successful login calls back
                // onLoginSuccess here.
                new LogInUtil((AppTordanor) getApplication(), MobileBaseActivity.this, MobileBaseActivity.this).logIn(false);
            }
        }
    }
}
