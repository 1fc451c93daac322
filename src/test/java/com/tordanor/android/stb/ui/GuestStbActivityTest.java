/*
 * Tests the set-top box guest screen the splash sends an unbound device to. It covers opening and
 * closing the link-code form with back, wrong and empty link codes returning with their messages,
 * refresh returning to the splash, and the right code leading through the splash to the home
 * screen. It also covers a box that must enter a security code. sendLinkCode opens a fresh guest
 * screen on the same intent, fills and submits the form, then waits for the activity the answer
 * starts. The dpad qualifier runs the tests as on a device with a directional pad.
 */
package com.tordanor.android.stb.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.StbScreens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import middleware.MiddlewareRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "dpad")
public class GuestStbActivityTest {
    /**
     * A class rule, so one middleware instance answers the requests of both tests.
     */
    @ClassRule
    public static final MiddlewareRule SERVER = new MiddlewareRule();

    /**
     * Types the link code into the guest screen's form and sends it; returns the screen it leads to.
     */
    private static Intent sendLinkCode(Intent guest, String code) {
        GuestStbActivity activity = StbScreens.open(GuestStbActivity.class, guest);
        // The link-code form only appears after the PIN button is pressed, so it is opened before
        // typing.
        activity.findViewById(R.id.guest_pin_btn).performClick();
        ((EditText) activity.findViewById(R.id.guest_link_code)).setText(code);
        activity.findViewById(R.id.guest_submit_btn).performClick();
        return StbScreens.awaitStarted();
    }

    @Test
    public void linkCodeLogsInAWrongOneIsShownAndBackClosesTheForm() {
        Intent guest = StbScreens.logIn("0000000000000000000000000000AB01", "00:1A:2B:00:AB:01");
        assertEquals(GuestStbActivity.class.getName(), guest.getComponent().getClassName());
        GuestStbActivity activity = StbScreens.open(GuestStbActivity.class, guest);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guest_additional).getVisibility());
        activity.findViewById(R.id.guest_pin_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guest_input).getVisibility());
        // The first back only closes the form and shows the buttons again; the second back
        // finishes the activity.
        StbScreens.press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.findViewById(R.id.guest_input).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guest_buttons_layout).getVisibility());
        assertTrue(!activity.isFinishing());
        StbScreens.press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());

        // A wrong code and an empty one come back with their messages.
        GuestStbActivity wrong = StbScreens.open(GuestStbActivity.class, sendLinkCode(guest, "999999"));
        assertTrue(StbScreens.text(wrong, R.id.guest_wrong_typed_code).contains("999999"));
        GuestStbActivity empty = StbScreens.open(GuestStbActivity.class, sendLinkCode(guest, ""));
        assertEquals(empty.getString(com.tordanor.android.core.R.string.error_wrong_code_empty),
                StbScreens.text(empty, R.id.guest_wrong_typed_code));

        // Refresh starts over; the right code binds the box and logs in again.
        empty.findViewById(R.id.guest_refresh_btn).performClick();
        assertEquals(InitStbActivity.class.getName(), StbScreens.awaitStarted().getComponent().getClassName());
        // The correct code binds the box, so the answer leads to the splash screen, which this
        // time goes on to the home screen.
        Intent init = sendLinkCode(guest, "271828");
        assertEquals(InitStbActivity.class.getName(), init.getComponent().getClassName());
        StbScreens.open(InitStbActivity.class, init);
        assertEquals(com.tordanor.android.stb.ui.main.MainStbActivity.class.getName(),
                StbScreens.awaitStarted().getComponent().getClassName());
    }

    @Test
    public void boxThatNeedsASecurityCodeShowsItsBlockAndTheRightCodeLogsIn() {
        // This box must give a security code, so the guest screen shows that input block at once.
        Intent guest = StbScreens.logIn("5E5E5E5E5E5E5E5E5E5E5E5E5E5E5E5E", "00:1A:2B:3C:4D:60");
        GuestStbActivity activity = StbScreens.open(GuestStbActivity.class, guest);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stb_guest_security_code_input_layout).getVisibility());
        ((EditText) activity.findViewById(R.id.stb_guest_security_code_edit)).setText("1111");
        activity.findViewById(R.id.stb_guest_security_code_submit_btn).performClick();
        // A wrong security code reopens the guest screen with the rejected code in the error text
        // and the input block still shown; the right code goes on to the splash screen.
        GuestStbActivity wrong = StbScreens.open(GuestStbActivity.class, StbScreens.awaitStarted());
        assertTrue(StbScreens.text(wrong, R.id.guest_wrong_typed_code).contains("1111"));
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.stb_guest_security_code_input_layout).getVisibility());
        ((EditText) wrong.findViewById(R.id.stb_guest_security_code_edit)).setText("4711");
        wrong.findViewById(R.id.stb_guest_security_code_submit_btn).performClick();
        assertEquals(InitStbActivity.class.getName(), StbScreens.awaitStarted().getComponent().getClassName());
    }
}
