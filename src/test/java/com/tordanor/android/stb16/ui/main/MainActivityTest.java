/*
 * Drives the stb16 main screen: its catch-up button and its announcement fetch. Each test builds
 * MainActivity fully and checks the next activity started. The announcement test logs in first,
 * then steps through the fetched announcements with the OK button.
 */
package com.tordanor.android.stb16.ui.main;

import android.content.Intent;
import android.widget.TextView;

import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.Stb16TestSupport;
import com.tordanor.android.stb16.ui.announcement.STB16AnnounceActivity;
import com.tordanor.android.stb16.ui.catchup.preview.CatchUpListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends Stb16TestSupport {

    @Test
    public void catchUpButtonOpensTheCatchUpList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.stb16_main_catch_up_btn).performClick();
        assertEquals(CatchUpListActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    /**
     * The announcements the server flags are fetched and shown one after another (the
     * application names the stb16 screen only below SDK 21, so it is started here directly).
     */
    @Test
    public void announcementsAreShownOneAfterAnother() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getAnnouncement();
        // setClass replaces the component of the received intent but keeps its extras, so the
        // stb16 screen gets the fetched announcements.
        Intent announcements = awaitStarted().setClass(main, STB16AnnounceActivity.class);

        STB16AnnounceActivity announce = Robolectric.buildActivity(STB16AnnounceActivity.class, announcements).setup().get();
        TextView subject = (TextView) announce.findViewById(R.id.stb16_announce_subject);
        assertEquals("Welcome", subject.getText().toString());
        announce.findViewById(R.id.stb16_announce_ok).performClick();
        // Each OK press moves to the next announcement.
        assertEquals("New channels", subject.getText().toString());
        announce.findViewById(R.id.stb16_announce_ok).performClick();
        settle();
        // The second press, on the last of the two shown, finishes the screen once settle has run.
        assertTrue(announce.isFinishing());
    }
}
