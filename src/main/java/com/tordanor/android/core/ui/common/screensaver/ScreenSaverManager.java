/*
 * Schedules the screen saver warning after a period without events, using a Handler bound to the
 * looper of the constructing thread. anyEvent removes any pending warning and posts a new one, so
 * the warning appears only after screenSaverDelay minus the warning time with no events. A delay
 * of -1 turns scheduling off. The warning activity then counts down the remaining time before the
 * saver starts.
 */
package com.tordanor.android.core.ui.common.screensaver;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.tordanor.android.core.utils.UtilsCore;

public class ScreenSaverManager implements ScreenSaverStrategy {
    private static final String LOG_TAG = ScreenSaverManager.class.getSimpleName();
    /**
     * Warning length in milliseconds. The warning activity counts down this same value, so the
     * saver starts about screenSaverDelay after the last event.
     */
    static final long SCREEN_SAVER_WARNING_TIME = 30000;

    private final Handler handler;
    private final Activity owner;

    private final Runnable startWarning = new Runnable() {
        @Override
        public void run() {
            ScreenSaverWarningDialogActivity.showScreenSaverWarningDialogActivity(owner);
        }
    };

    /**
     * Milliseconds after conversion, or -1 when no time is set.
     */
    private long screenSaverDelay;

    public ScreenSaverManager(Activity owner) {
        this.owner = owner;
        screenSaverDelay = UtilsCore.getScreenSaverTime(owner);
        // Setting is in minutes. For example 5 gives 300000 ms, and the warning is posted at
        // 270000 ms. -1 (never saved) is kept, so planScreenSaver can tell it apart.
        if (screenSaverDelay != -1) screenSaverDelay = screenSaverDelay * 60 * 1000;

        handler = new Handler();
    }

    /**
     * Removing before posting keeps at most one pending warning.
     */
    @Override
    public void anyEvent() {
        cancelScreenSaver();
        planScreenSaver();
    }

    @Override
    public void planScreenSaver() {
        // A -1 delay disables the saver, and the error is logged on each call.
        if (screenSaverDelay == -1) {
            Log.e(LOG_TAG, "Wrong screen saver time!");
            return;
        }

        // Assumes the delay is at least the warning time, so the warning plus its countdown fill
        // the whole delay.
        handler.postDelayed(startWarning, screenSaverDelay - SCREEN_SAVER_WARNING_TIME);
    }

    @Override
    public void cancelScreenSaver() {
        handler.removeCallbacks(startWarning);
    }
}
