/*
 * Robolectric tests of the main set-top-box screen on a D-pad device, run against the server that
 * the class rule provides. The first test writes a watched span into the local database so the EPG
 * page has a recently watched channel. It then logs in, walks the EPG page, the info page and each
 * menu button, and checks every screen started through StbScreens.awaitStarted. The second test
 * logs in another box and expects the main screen to open the announcements screen by itself.
 * Answers that arrive later are waited for with StbScreens.await polling a condition.
 */
package com.tordanor.android.stb.ui.main;

import android.content.Intent;
import android.support.v17.leanback.widget.VerticalGridView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.DBHelper;
import com.tordanor.android.core.db.channels.DBChannelModel;
import com.tordanor.android.core.db.channels.DBChannelUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.StbScreens;
import com.tordanor.android.stb.ui.announcement.STBAnnounceActivity;
import com.tordanor.android.stb.ui.catchups.start.CatchUpActivity;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.vod.start.VodActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.concurrent.Callable;

import middleware.MiddlewareRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "dpad")
public class MainStbActivityTest {
    /**
     * As a JUnit class rule, the server is set up once before the first test of the class and torn
     * down after the last one, so both tests share it.
     */
    @ClassRule
    public static final MiddlewareRule SERVER = new MiddlewareRule();

    /**
     * Each call takes the next started intent, so the calls must follow the clicks in the same
     * order; a click whose start is never taken would be read by the next call.
     */
    private static String startedClass() {
        return StbScreens.awaitStarted().getComponent().getClassName();
    }

    @Test
    public void pagesShowWhatIsOnAndTheAccountAndTheMenuOpensTheScreens() {
        TVChannel sport = new TVChannel();
        sport.setId(102);
        sport.setName("Sport Live");
        sport.setEpgId("sportlive");
        // The span runs from 600000 ms (ten minutes) ago to now, which gives the EPG page one
        // watched channel, id 102, to show as its first row.
        DBChannelUtils.addInWatchedList(new DBHelper(RuntimeEnvironment.getApplication()),
                new DBChannelModel(sport, new Date(System.currentTimeMillis() - 600000), new Date()));
        // logIn returns the intent that the main screen is then opened with.
        Intent main = StbScreens.logIn(StbScreens.SERIAL_ACCOUNT_TWO, StbScreens.MAC_ACCOUNT_TWO);
        final MainStbActivity activity = StbScreens.open(MainStbActivity.class, main);

        // EPG page: what is on now on the recently watched channel; a click opens TV on it.
        final VerticalGridView grid = findGrid(activity);
        // The grid fills only after the server answers, so without this wait getChildAt(0) could
        // come back null.
        StbScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 0;
            }
        });
        View row = grid.getChildAt(0);
        assertEquals("Sport Live", ((TextView) row.findViewById(R.id.stb_epg_row_channel)).getText().toString());
        // The programme title depends on the server's data, so only its presence is checked.
        assertFalse(((TextView) row.findViewById(R.id.stb_epg_row_title)).getText().toString().isEmpty());
        row.performClick();
        assertEquals(TVActivity.class.getName(), startedClass());
        // Clicking the row also stores the channel as the current one, so the id matches the 102
        // written above.
        assertEquals(102, UtilsCore.getCurrentChannelSimpleModel(activity).getId());

        // Info page: account and device data; the player choice is saved.
        menuButton(activity, MainMenuItem.INFO).requestFocus();
        // Focusing the INFO button shows the info page, but its account id is filled later, so the
        // wait needs both shown and non-empty.
        final TextView accountId = (TextView) activity.findViewById(R.id.main_page_info_account_id);
        StbScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return accountId.isShown() && accountId.getText().length() > 0;
            }
        });
        // The device id shown is the serial passed to logIn above.
        assertEquals(StbScreens.SERIAL_ACCOUNT_TWO, ((TextView) activity.findViewById(R.id.main_page_info_device_id)).getText().toString());
        CheckBox player = (CheckBox) activity.findViewById(R.id.main_page_settings_player_check_box);
        // The option is read before the click so the assertion holds whichever value is stored at
        // the start; the click has to flip it.
        boolean useDefaultPlayer = UtilsCore.getPlayerOpt(activity);
        player.performClick();
        assertEquals(!useDefaultPlayer, UtilsCore.getPlayerOpt(activity));

        // The menu opens TV, the TV guide, VOD and catch-up.
        menuButton(activity, MainMenuItem.TV).performClick();
        assertEquals(TVActivity.class.getName(), startedClass());
        menuButton(activity, MainMenuItem.GUIDE).performClick();
        // The guide has no class check here; it is told apart by the additional_intent extra
        // "run_epg".
        Intent guide = StbScreens.awaitStarted();
        assertEquals("run_epg", guide.getStringExtra("additional_intent"));
        menuButton(activity, MainMenuItem.VOD).performClick();
        assertEquals(VodActivity.class.getName(), startedClass());
        menuButton(activity, MainMenuItem.CATCH_UP).performClick();
        assertEquals(CatchUpActivity.class.getName(), startedClass());
    }

    @Test
    public void unreadAnnouncementsOpenTheirScreen() {
        StbScreens.logIn(StbScreens.SERIAL_BOX_ONE, StbScreens.MAC_BOX_ONE);
        // setup() runs create, start and resume without an intent, as a launch would.
        Robolectric.buildActivity(MainStbActivity.class).setup();
        // No click comes first: the main screen starts the announcements screen itself for this
        // box, and the test opens that intent to read its subject.
        Intent announcements = StbScreens.awaitStarted();
        assertEquals(STBAnnounceActivity.class.getName(), announcements.getComponent().getClassName());
        STBAnnounceActivity activity = StbScreens.open(STBAnnounceActivity.class, announcements);
        TextView subject = (TextView) activity.findViewById(R.id.stb_announce_subject);
        assertEquals("Welcome", subject.getText().toString());
        activity.findViewById(R.id.stb_announce_close).performClick();
        // The close button finishes the announcements screen instead of starting another one.
        assertTrue(activity.isFinishing());
    }

    private static VerticalGridView findGrid(MainStbActivity activity) {
        // The grid is taken as the first child of the recently-watched container, so a change to
        // that layout breaks the cast.
        return (VerticalGridView) ((android.view.ViewGroup) activity.findViewById(R.id.main_page_epg_recently_watched)).getChildAt(0);
    }

    private static View menuButton(MainStbActivity activity, MainMenuItem item) {
        // Menu buttons are found by tag, so each button must carry its MainMenuItem value as its
        // tag.
        return ((View) activity.findViewById(R.id.stb_main_menu)).findViewWithTag(item);
    }
}
