/*
 * Keeps the process-wide time of the last correct PIN entry and decides whether a locked media
 * object still needs the PIN. It needs the PIN only once more than PIN_CODE_VALID_TIME has passed
 * since that time. The state is static, so a reset or update from any caller affects every later
 * check. The nested transformation method masks typed characters on display.
 */
package com.tordanor.android.core.ui.common.pincode;

import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;

import com.tordanor.android.core.data.MediaObject;

public class PinCodeUtils {
    private static final long PIN_CODE_VALID_TIME = 300000; //5 minutes = 300'000 milliseconds
    /**
     * Epoch milliseconds of the last correct entry. At 0 the elapsed time equals the current epoch
     * time, far above the limit, so the window counts as closed.
     */
    private static long lastSuccess = 0;

    public static void resetLastSuccessTime() {
        Log.d("PinCodeUtils", "resetLastSuccessTime (forBaseActivity)");
        lastSuccess = 0;
    }

    /**
     * Always returns true.
     */
    public static boolean updateLastSuccesTime() {
        lastSuccess = System.currentTimeMillis();
        return true;
    }

    /**
     * The log line also shows whether the window has expired.
     */
    public static long getLastSuccess() {
        Log.d("PinCodeUtils", "(forBaseActivity) getLastSuccess() " + ((System.currentTimeMillis() - lastSuccess) > PIN_CODE_VALID_TIME) + lastSuccess);
        return lastSuccess;
    }

    /**
     * The comparison is strict. With a success at t, a check at t+300000 still counts as valid,
     * and one at t+300001 as finished.
     */
    public static boolean pinCodeValidTimeFinished() {
        return (System.currentTimeMillis() - lastSuccess) > PIN_CODE_VALID_TIME;
    }

    /**
     * Unlocked media never need the PIN, whatever the time. Locked media need it under the same
     * test as pinCodeValidTimeFinished.
     */
    public static boolean pinCodeCheck(MediaObject mediaObject) {
        Log.d("PinCodeUtils", "(forBaseActivity) pinCodeCheck " + mediaObject.isLocked() + ((System.currentTimeMillis() - lastSuccess) > PIN_CODE_VALID_TIME) + lastSuccess);

        if (!mediaObject.isLocked()) {
            return false;
        }
        return (System.currentTimeMillis() - lastSuccess) > PIN_CODE_VALID_TIME;
    }


    public static class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        /**
         * Keeps a reference to the source and reads it on each call, so the length follows later
         * edits to it.
         */
        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            public char charAt(int index) {
                return '\u2217'; // This is the important part
            }

            public int length() {
                return mSource.length(); // Return default
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }
}
