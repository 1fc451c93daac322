package com.tordanor.android.core.mvp.tv.logic;

import android.support.annotation.Nullable;
import android.view.KeyEvent;

/**
 * Turns remote control keys into channel switching actions.
 */
public interface TVSwitchChannelKeyAndTouchDetector {
    /**
     * @return true when the key was a switching action
     */
    boolean onKeyUp(int keyCode, KeyEvent event);

    void setUserActionListener(@Nullable UserActionListener userActionListener);

    interface UserActionListener {
        void onDigitTyped(int digit);

        void onChannelUp();

        void onChannelDown();

        void onShowInfo();
    }
}
