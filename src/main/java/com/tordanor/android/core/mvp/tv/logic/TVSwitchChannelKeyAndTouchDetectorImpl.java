/*
 * Turns a released key into at most one listener call and returns whether it did. The listener set
 * through setUserActionListener is the only state. While it is null every key returns false, so
 * the caller can pass the key on to its default handling.
 */
package com.tordanor.android.core.mvp.tv.logic;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

/**
 * Digit keys type a channel number, channel and up/down keys step through the channels, and the
 * info key shows the channel with its programme description.
 */
public class TVSwitchChannelKeyAndTouchDetectorImpl implements TVSwitchChannelKeyAndTouchDetector {
    @Nullable
    private UserActionListener userActionListener;

    public TVSwitchChannelKeyAndTouchDetectorImpl(Context context) {
    }

    @Override
    public void setUserActionListener(@Nullable UserActionListener userActionListener) {
        this.userActionListener = userActionListener;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (userActionListener == null) {
            return false;
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so subtracting KEYCODE_0 gives the digit.
            // For example, KEYCODE_7 yields 7. The numpad range works the same way from
            // KEYCODE_NUMPAD_0.
            userActionListener.onDigitTyped(keyCode - KeyEvent.KEYCODE_0);
        } else if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            userActionListener.onDigitTyped(keyCode - KeyEvent.KEYCODE_NUMPAD_0);
        } else if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            userActionListener.onChannelUp();
        } else if (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            userActionListener.onChannelDown();
        } else if (keyCode == KeyEvent.KEYCODE_INFO) {
            userActionListener.onShowInfo();
        } else {
            // Keys outside these groups are left unconsumed.
            return false;
        }
        return true;
    }
}
