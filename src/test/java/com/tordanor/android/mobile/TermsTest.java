/*
 * Checks the terms screen a device is sent to after login: its message has the account's package
 * filled in and no raw placeholder left, back closes it without starting anything, and accept goes
 * on to the main screen.
 */
package com.tordanor.android.mobile;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tordanor.android.mobile.ui.ToAMobActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TermsTest extends MobileScreenTest {

    @Test
    public void termsShownWithTokensDeclineLeavesAcceptGoesOn() throws Exception {
        Intent terms = login(SERIAL_ANNA, MAC_ANNA);
        assertEquals(ToAMobActivity.class.getName(), terms.getComponent().getClassName());

        ToAMobActivity toa = start(ToAMobActivity.class, terms);
        assertEquals("Terms of agreement", ((TextView) toa.findViewById(R.id.tv_toa_name)).getText().toString());
        String message = ((TextView) toa.findViewById(R.id.tv_toa_message)).getText().toString();
        // The message is passed as the assertion text, so a failure shows what was rendered; the
        // placeholder check catches a template that was not filled in.
        assertTrue(message, message.contains("Family HD") && !message.contains("$expirationDate"));

        toa.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(toa.isFinishing());
        assertEquals(null, shadowOf(toa).getNextStartedActivity());

        // A fresh terms screen is started from the same intent because the first one has already
        // finished.
        toa = start(ToAMobActivity.class, terms);
        toa.findViewById(R.id.btn_toa_accept).performClick();
        assertEquals(MainActivityMobile.class.getName(), nextStarted().getComponent().getClassName());
    }
}
