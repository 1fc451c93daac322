package com.tordanor.android.mobile.ui.common.media;

/**
 * A player screen whose video can fill the screen (locked to landscape) or sit in its small bounds.
 */
public interface FullScreenVideoSettable {
    void setLockFullScreenVideo(boolean setFullScreen);

    /**
     * True while the video container holds the full-screen bounds.
     */
    boolean isVideoFullScreen();

    /**
     * True while full screen is requested, whatever the layout shows yet.
     */
    boolean isVideoFullScreenLocked();
}
