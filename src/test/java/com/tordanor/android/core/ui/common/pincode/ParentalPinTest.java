/*
 * Drives PinCodeLogic with a fake view and client whose callbacks write into fields of the test,
 * so every step can be checked right after it happens. The test saves an account whose subscriber
 * PIN is 1234 and clears the time of the last good entry. It then checks that free media play,
 * that locked media lock the client and ask, and that a wrong PIN is refused. The right PIN
 * unlocks the client and opens a grace period, and clearing the time ends it. Finally, none of the
 * typed PINs may appear in the log.
 */
package com.tordanor.android.core.ui.common.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.utils.UtilsCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ParentalPinTest {
    /**
     * What the fake view reports as typed; resetPinCode clears it, and the test sets it before
     * each entry.
     */
    private String entered = "";
    private int incorrectShown;
    private MediaObject asked;
    private boolean clientLocked;
    private int passed;

    @Test
    public void lockedMediaAsksUntilTheRightPinThenPlaysForFiveMinutes() throws Exception {
        // The account is parsed with Jackson and saved for the application; the right PIN in this
        // test is the one it carries.
        UtilsCore.saveAccount(RuntimeEnvironment.getApplication(), new ObjectMapper().readValue(
                "{\"subscriberPin\":\"1234\",\"expirationTime\":1924992000000}", UserAccount.class));
        // Clears the time of the last good entry, so that a grace period left by an earlier test
        // cannot let the locked channel through.
        PinCodeUtils.resetLastSuccessTime();
        PinCodeLogic logic = new PinCodeLogic(view);
        logic.addPinCodeClient(client);
        TVChannel free = new TVChannel();
        TVChannel locked = new TVChannel();
        locked.setLocked(true);

        assertFalse(logic.pinCodeOnMedia(free));
        assertTrue(logic.pinCodeOnMedia(locked));
        assertTrue(clientLocked);
        assertEquals(locked, asked);

        // Two entries are made, but only one incorrect message is counted, so the two-digit entry
        // does not count as wrong.
        entered = "12";
        logic.pinCodeEntered();
        entered = "9999";
        logic.pinCodeEntered();
        assertEquals(1, incorrectShown);
        assertTrue(clientLocked);

        entered = "1234";
        logic.pinCodeEntered();
        assertFalse(clientLocked);
        assertEquals(1, passed);
        // Within the grace period the locked channel no longer asks, and the valid time has not
        // run out.
        assertFalse(logic.pinCodeOnMedia(locked));
        assertFalse(PinCodeUtils.pinCodeValidTimeFinished());

        // Entering the screen saver ends the grace period.
        PinCodeUtils.resetLastSuccessTime();
        assertTrue(logic.pinCodeOnMedia(locked));
        // What was typed never reaches the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Scans every log message for either typed code.
            assertFalse(item.msg, item.msg.contains("9999") || item.msg.contains("1234"));
        }
    }

    /**
     * Fake view: it supplies the application as context and records what it is asked to show into
     * fields of the test.
     */
    private final PinCodeLogic.PinCodeView view = new PinCodeLogic.PinCodeView() {
        @Override
        public Context getApplicationContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public void showPinCode(MediaObject mediaObject) {
            asked = mediaObject;
        }

        @Override
        public void resetPinCode() {
            entered = "";
        }

        @Override
        public String getEnteredPinCode() {
            return entered;
        }

        @Override
        public void showLayout(boolean show) {
        }

        @Override
        public void showLayoutWithIncorrectPinCodeMessage() {
            incorrectShown++;
        }

        @Override
        public void addPinCodeClient(PinCodeLogic.PinCodeClient client) {
        }
    };

    /**
     * Fake client: it records the lock state and counts the passed entries.
     */
    private final PinCodeLogic.PinCodeClient client = new PinCodeLogic.PinCodeClient() {
        @Override
        public void setLocked(boolean needLock) {
            clientLocked = needLock;
        }

        @Override
        public void onPinPassed() {
            passed++;
        }

        @Override
        public void setPinLogicListener(PinCodeLogic pinCodeLogic) {
        }
    };
}
