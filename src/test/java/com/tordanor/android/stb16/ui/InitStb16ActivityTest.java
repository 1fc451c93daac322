/*
 * Drives the stb16 start screen under Robolectric for two devices: one whose login leaves terms
 * pending, and one that is refused. The first test follows the chain of started activities. The
 * start screen opens the terms screen, which is then built from that same intent. BACK on it
 * starts the screen saver, and accepting starts whatever main activity the application reports.
 * The second test checks that the refused device ends on the guest screen.
 */
package com.tordanor.android.stb16.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverActivity;
import com.tordanor.android.stb.ui.GuestStbActivity;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.Stb16TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The stb16 start: version check and login, then the terms or the main screen. (The main screen
 * is the application's; on SDK 21 and up, which is what Robolectric runs, that is the stb one.)
 */
public class InitStb16ActivityTest extends Stb16TestSupport {

    @Test
    public void boxWithPendingTermsDeclinesThenAcceptsAndReachesTheMainScreen() throws Exception {
        useDevice(BOX_SERIAL, BOX_MAC);
        Robolectric.buildActivity(InitStb16Activity.class).setup();
        Intent terms = awaitStarted();
        assertEquals(ToAStbActivity.class.getName(), terms.getComponent().getClassName());

        // The terms screen is built from the intent the start screen sent, so whatever that intent
        // carries reaches it as it would outside the test.
        ToAStbActivity toa = Robolectric.buildActivity(ToAStbActivity.class, terms).setup().get();
        assertEquals("Terms of agreement", ((TextView) toa.findViewById(R.id.tv_toa_name)).getText().toString());
        assertEquals(View.VISIBLE, toa.findViewById(R.id.btn_toa_decline).getVisibility());

        // BACK is sent as a down and up pair, like a remote key press. The same terms activity is
        // used afterwards, so the accept click below acts on it.
        toa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        toa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(ScreenSaverActivity.class.getName(), awaitStarted().getComponent().getClassName());

        toa.findViewById(R.id.btn_toa_accept).performClick();
        Class<?> main = ((AppTordanor) RuntimeEnvironment.getApplication()).getMainActivityClass();
        assertEquals(main.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void refusedBoxLandsOnTheGuestScreen() throws Exception {
        // With this serial and MAC pair the start ends on the guest screen, not on the terms or
        // the main screen.
        useDevice("00000000000000000000000000000000", "00:1A:2B:3C:4D:99");
        Robolectric.buildActivity(InitStb16Activity.class).setup();
        assertEquals(GuestStbActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }
}
