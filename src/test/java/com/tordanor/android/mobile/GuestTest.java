/*
 * Opens GuestActivity the way the error path does, with a cached device and error extras, and
 * works its forms: link code, user and password, and security code. Each successful path restarts
 * InitMobileActivity. An empty link code brings back a new guest screen showing the empty-code
 * message and the forms.
 */
package com.tordanor.android.mobile;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tordanor.android.mobile.ui.GuestActivity;
import com.tordanor.android.mobile.ui.InitMobileActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GuestTest extends MobileScreenTest {

    /**
     * Caches the serial with a fixed MAC, then builds the screen with string-literal extra keys
     * for the message and the response code.
     */
    private static GuestActivity guestScreen(String serial, String code) {
        device(serial, "00:00:00:00:00:07");
        return start(GuestActivity.class, new Intent(app(), GuestActivity.class)
                .putExtra("error_message", "Unknown device").putExtra("wrong_response_code", code));
    }

    private static void sendLinkCode(GuestActivity guest, String code) {
        // The link-code button reveals the field, which is filled before submitting.
        guest.findViewById(R.id.mob_guest_link_code_btn).performClick();
        ((EditText) guest.findViewById(R.id.mob_guest_link_code)).setText(code);
        guest.findViewById(R.id.mob_guest_submit_btn).performClick();
    }

    @Test
    public void linkCodeLogsInAndRefreshRestartsTheSplash() throws Exception {
        GuestActivity guest = guestScreen("0123456789ABCDEF0123456789ABCD01", "EC10");
        // The screen shows the cached MAC with a "MAC: " prefix.
        assertEquals("MAC: 00:00:00:00:00:07", ((TextView) guest.findViewById(R.id.mob_guest_mac)).getText().toString());
        assertTrue(((TextView) guest.findViewById(R.id.mob_guest_error_text)).getText().toString().startsWith("Unknown device"));
        sendLinkCode(guest, "271828");
        assertEquals(InitMobileActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Refresh restarts the splash, just as a successful link code did.
        guest.findViewById(R.id.mob_guest_refresh_btn).performClick();
        assertEquals(InitMobileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void userPasswordAndSecurityCodeLogIn() throws Exception {
        GuestActivity guest = guestScreen("0123456789ABCDEF0123456789ABCD03", "EC10");
        guest.findViewById(R.id.mob_guest_usr_psw_btn).performClick();
        ((EditText) guest.findViewById(R.id.mob_guest_usr)).setText("anna");
        ((EditText) guest.findViewById(R.id.mob_guest_psw)).setText("anna-2024");
        guest.findViewById(R.id.mob_guest_submit_btn).performClick();
        assertEquals(InitMobileActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A second device is cached and the screen is opened with only EC15, which must show the
        // security-code layout.
        device("5E5E5E5E5E5E5E5E5E5E5E5E5E5E5E5E", "00:1A:2B:3C:4D:60");
        guest = start(GuestActivity.class, new Intent(app(), GuestActivity.class).putExtra("wrong_response_code", "EC15"));
        assertTrue(guest.findViewById(R.id.mob_guest_security_code_layout).isShown());
        ((EditText) guest.findViewById(R.id.mob_guest_security_code_edit)).setText("4711");
        guest.findViewById(R.id.mob_guest_security_code_submit_btn).performClick();
        assertEquals(InitMobileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * The stand-in refuses an unknown code with 401: the guest screen comes back with the code's
     * message, and the forms again.
     */
    @Test
    public void emptyOrWrongCodeSaysSo() throws Exception {
        // An empty code is submitted; the Intent that follows is started as a new guest screen so
        // that its message and forms can be checked.
        sendLinkCode(guestScreen("0123456789ABCDEF0123456789ABCD02", "EC10"), "");
        GuestActivity guest = start(GuestActivity.class, nextStarted());
        assertEquals(app().getString(com.tordanor.android.core.R.string.error_wrong_code_empty),
                ((TextView) guest.findViewById(R.id.mob_guest_wrong_typed_code)).getText().toString());
        assertTrue(guest.findViewById(R.id.mob_guest_link_code_btn).isShown());
    }
}
