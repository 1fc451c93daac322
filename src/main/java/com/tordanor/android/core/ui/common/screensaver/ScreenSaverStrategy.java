package com.tordanor.android.core.ui.common.screensaver;

/**
 * Plans the screen saver: planScreenSaver starts the idle countdown, anyEvent restarts it after a
 * user action, cancelScreenSaver stops it.
 */
public interface ScreenSaverStrategy {
    void anyEvent();

    void planScreenSaver();

    void cancelScreenSaver();
}
