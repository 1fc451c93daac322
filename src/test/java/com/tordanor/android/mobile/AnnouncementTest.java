/*
 * Logs in SERIAL_ANNA's device, opens the main screen and expects the app to start
 * MobAnnounceActivity, whose subject and close button are then checked. Then it broadcasts
 * ACTION_USER_PRESENT and waits until RequestEngine's cookie string differs from the one saved
 * before, which is the only sign of a new login that the test uses.
 */
package com.tordanor.android.mobile;

import android.content.Intent;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.mobile.ui.announcement.MobAnnounceActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AnnouncementTest extends MobileScreenTest {

    @Test
    public void announcementsOpenTheirScreenAndScreenOnLogsInAgain() throws Exception {
        login(SERIAL_ANNA, MAC_ANNA);
        // The Intent returned by login is dropped; a plain Intent for the main screen is used
        // instead.
        mainScreen(new Intent(app(), MainActivityMobile.class));
        Intent announcements = nextStarted();
        assertEquals(MobAnnounceActivity.class.getName(), announcements.getComponent().getClassName());
        MobAnnounceActivity screen = start(MobAnnounceActivity.class, announcements);
        assertEquals("Welcome", ((TextView) screen.findViewById(R.id.mob_announce_subject)).getText().toString());
        screen.findViewById(R.id.mob_announce_close).performClick();
        assertTrue(screen.isFinishing());

        // The session cookie is read before the broadcast, so that a later read can show that it
        // changed.
        final RequestEngine engine = RequestEngine.getInstance((AppTordanor) app());
        final String session = engine.getCookieStr();
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // waitFor idles the main looper on each pass, which lets the broadcast receiver and the
        // server's answers run.
        waitFor("new session", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !session.equals(engine.getCookieStr());
            }
        });
    }
}
