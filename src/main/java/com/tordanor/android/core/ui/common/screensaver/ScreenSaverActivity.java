/*
 * Full-screen saver that drifts a placeholder layout around the screen. It closes only after a
 * login started through LogInUtil reports success. That login starts on Menu, Enter or D-pad
 * centre, on a tap, on back outside D-pad navigation, or on wake or unlock when the saver was
 * opened over a sleeping or locked screen. Creating it resets the PIN window, so locked media ask
 * for the PIN again later. A Timer ticks every 100 ms on its own thread. Each tick either turns at
 * a border or posts a one-step move to the UI thread. onDestroy releases the receiver and timer
 * set up in onCreate.
 */
package com.tordanor.android.core.ui.common.screensaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.R;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenSaverActivity extends BaseScreenSaverActivity implements LogInUtil.LoginObserver {
    private static final String KEY_ON_SCREEN_ON = "KEY_ON_SCREEN_ON";
    public static final String MOVE_TO_MAIN_SCREEN = "MOVE_TO_MAIN_SCREEN";

    /**
     * Pixels moved per tick on each axis; at 10 ticks per second that is 10 pixels per second per
     * axis.
     */
    private static final int STEP = 1;

    private String defaultHelpText;
    private String connectionServerText;
    private TextView tvConnectionToServer;
    private boolean isConnection;
    private BroadcastReceiver broadcastReceiver;
    private ViewGroup placeHolder;
    private Point screenSize;
    /**
     * Read from the launching intent and passed unchanged to LogInUtil.logIn.
     */
    private boolean moveToMainScreen;
    /**
     * True when the saver opened while the screen was off or locked. It lets the receiver start
     * the login on wake, is cleared after the first such wake, and survives recreation through the
     * saved state.
     */
    private boolean isScreenSaverForSleepingScreen;
    private GestureDetector.OnGestureListener gestureListener;
    private GestureDetector gestureDetector;

    private View connectServerProgressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done on every creation, so the PIN is asked again for locked media once the saver is
        // gone.
        PinCodeUtils.resetLastSuccessTime();
        Log.d("ScreenSaverActivity ", " onCreate (fortagBaseActivity)");
        setContentView(R.layout.activity_screensaver);
        placeHolder = (ViewGroup) findViewById(R.id.screensaver_floating_view_placeholder);
        // The inflated default content goes inside the placeholder, which is the view the timer
        // moves.
        getLayoutInflater().inflate(R.layout.screensaver_default, placeHolder);

        screenSize = UtilsCore.getDisplaySize(this);
        moveToMainScreen = getIntent().getBooleanExtra(MOVE_TO_MAIN_SCREEN, false);

        // Both components positive, so the drift starts towards the bottom right.
        currDirection = new Point(STEP, STEP);

        timer = new Timer();
        // The task reads placeHolder, screenSize and currDirection, so scheduling must stay after
        // they are assigned above. The first run has no delay.
        timer.schedule(timerTask, 0, 100); // 0.1 sec

        broadcastReceiver = new ScreenOnReceiver();

        // A restored state wins over the current screen state, so a recreated saver keeps its
        // original reason.
        if (savedInstanceState != null) {
            isScreenSaverForSleepingScreen = savedInstanceState.getBoolean(KEY_ON_SCREEN_ON, false);
        } else if (!UtilsCore.isScreenInteractive(this) || UtilsCore.isScreenLocked(this)) {
            isScreenSaverForSleepingScreen = true;
        }

        // USER_PRESENT arrives after the keyguard is dismissed, and SCREEN_ON arrives at wake,
        // even while still locked.
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(broadcastReceiver, intentFilter);

        tvConnectionToServer = (TextView) findViewById(R.id.screensaver_connect_to_server_tv);
        connectServerProgressBar = findViewById(R.id.screensaver_connect_progress_bar);

        defaultHelpText = getString(R.string.screensaver_press_ok_button_to_resume);
        connectionServerText = getString(R.string.screensaver_server_connection);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                closeScrSaverAndReLogin();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // In D-pad navigation back is handled by the superclass; otherwise back starts the login
        // like the OK key.
        if (!UtilsCore.isDPadMethodNavigationConfiguration(this))
            closeScrSaverAndReLogin();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Created lazily on the first touch and kept for later events.
        if (gestureDetector == null) {
            gestureListener = new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    closeScrSaverAndReLogin();
                    return super.onSingleTapUp(e);
                }
            };

            gestureDetector = new GestureDetector(this, gestureListener);
        }

        // A single tap starts the login through the listener; events the detector does not consume
        // go to the default handling.
        return gestureDetector.onTouchEvent(event) ? true : super.onTouchEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("ScreenSaverActivity ", " onStart (fortagBaseActivity) + isScreenSaverForSleepingScreen " + isScreenSaverForSleepingScreen);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("ScreenSaverActivity ", " onPause() (fortagBaseActivity) + isScreenSaverForSleepingScreen " + isScreenSaverForSleepingScreen);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("ScreenSaverActivity ", " onStop (fortagBaseActivity)");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("ScreenSaverActivity ", " onDestroy() (fortagBaseActivity)");
        // Pairs with the registration in onCreate.
        unregisterReceiver(broadcastReceiver);
        // cancel stops further runs and purge drops the cancelled task from the timer queue.
        timer.cancel();
        timer.purge();
    }


    /**
     * Signed step per axis, each component always plus or minus STEP.
     */
    private Point currDirection;
    private Timer timer;
    /**
     * The border test runs on the timer thread and only the move is posted to the UI thread. On a
     * tick that meets a wall, only the direction changes, and the move resumes on the next tick.
     */
    private final TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (placeHolder != null) {
                boolean isWall = isTopBottomBorderNear() || isLeftRightBorderNear();
                if (isWall) {
                    changeDirection();
                } else {
                    runOnUiThread(moveScreenSaverView);
                }
            }
        }
    };

    private final Runnable moveScreenSaverView = new Runnable() {
        @Override
        public void run() {
            placeHolder.setTranslationX(placeHolder.getX() + currDirection.x);
            placeHolder.setTranslationY(placeHolder.getY() + currDirection.y);
        }
    };

    /**
     * Vertical walls are checked first. In a corner only y flips on this tick, and x flips on the
     * next tick if its wall is still near.
     */
    private void changeDirection() {
        if (isTopBottomBorderNear()) {
            currDirection.y *= -1;
        } else {
            currDirection.x *= -1;
        }
    }

    /**
     * Tests the position one step ahead. With height 200, screen height 1080 and a step of +1,
     * y=879 gives 1080, which is not beyond the edge, while y=880 gives 1081 and counts as a wall.
     */
    private boolean isTopBottomBorderNear() {
        boolean rezult = false;
        if ((placeHolder.getY() + currDirection.y) < 0 ||
                (placeHolder.getY() + placeHolder.getHeight() + currDirection.y) > screenSize.y) {
            rezult = true;
        }
        return rezult;
    }

    private boolean isLeftRightBorderNear() {
        boolean rezult = false;
        if ((placeHolder.getX() + currDirection.x) < 0 ||
                (placeHolder.getX() + placeHolder.getWidth() + currDirection.x) > screenSize.x) {
            rezult = true;
        }
        return rezult;
    }

    /**
     * isConnection makes the trigger one-shot: while a login is pending, more keys, taps or
     * broadcasts are ignored. The connecting text and progress bar show that the login is in
     * progress.
     */
    private void closeScrSaverAndReLogin() {
        if (!isConnection) {
            Log.d("ScreenSaverActivity ", " closeScrSaverAndReLogin() (fortagBaseActivity)");
            isConnection = true;
            tvConnectionToServer.setText(connectionServerText);
            connectServerProgressBar.setVisibility(View.VISIBLE);
            (new LogInUtil((AppTordanor) getApplication(), this, this)).logIn(moveToMainScreen);
        }
    }
    /**
     * Restores the help text and hides the progress bar before finishing.
     */
    private void closeScreensaver() {
        isConnection = false;
        tvConnectionToServer.setText(defaultHelpText);
        connectServerProgressBar.setVisibility(View.GONE);
        finish();
    }

    private class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ScreenSaverActivity", "ScreenOnReceiver  (fortagBaseActivity)  intent.getAction() == " + intent.getAction());
            // SCREEN_ON counts only when the keyguard is not locked; with a lock, the saver waits
            // for USER_PRESENT after unlock.
            if (((Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && !UtilsCore.isScreenLocked(context))
                    || Intent.ACTION_USER_PRESENT.equals(intent.getAction())) && isScreenSaverForSleepingScreen) {
                closeScrSaverAndReLogin();
                Log.d("ScreenSaverActivity", "ScreenOnReceiver  (fortagBaseActivity)");
                // Cleared so later wake events do not start another login.
                isScreenSaverForSleepingScreen = false;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_ON_SCREEN_ON, isScreenSaverForSleepingScreen);
    }

    public static void showScreenSaver(Context context, boolean moveToMainScreen) {
        Intent intent = new Intent(context, ScreenSaverActivity.class);
        intent.putExtra(MOVE_TO_MAIN_SCREEN, moveToMainScreen);
        context.startActivity(intent);
    }

    /**
     * Without the extra, moveToMainScreen reads as false in onCreate.
     */
    public static void showScreenSaver(Context context) {
        Intent intent = new Intent(context, ScreenSaverActivity.class);
        context.startActivity(intent);
    }

    /**
     * Login success is the only path shown that finishes the saver after a login starts.
     */
    @Override
    public void onLoginSuccess() {
        closeScreensaver();
    }
}
