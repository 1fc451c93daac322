/*
 * Robolectric tests of the live TV screen on a D-pad device. Before each test the box logs in and
 * Sport Live (id 102) is saved as the current channel. TVActivity is then built through setup, and
 * the test waits until the info panel shows that channel's name and programme. Tests press keys
 * and wait on the panel's name through awaitChannel. In the order the tests expect, down goes from
 * Cartoon Town (103) to Sport Live to News 24 and wraps to Late Cinema. Typed numbers switch only
 * after the main looper's clock is moved on by 3 s, and some checks read the watch table or the
 * guide's private fields.
 */
package com.tordanor.android.stb.ui.tv;

import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.DBHelper;
import com.tordanor.android.core.db.channels.DBChannelModel;
import com.tordanor.android.core.db.channels.DBChannelUtils;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.StbScreens;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import middleware.MiddlewareRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "dpad")
public class TVActivityTest {
    @ClassRule
    public static final MiddlewareRule SERVER = new MiddlewareRule();

    /**
     * Kept beside the activity so a test can drive its lifecycle, as the background test does with
     * pause, stop, restart and resume.
     */
    private ActivityController<TVActivity> controller;
    private TVActivity activity;

    /**
     * Live TV opened on the channel watched last (Sport Live, number 2).
     */
    @Before
    public void openTv() {
        StbScreens.logInWithAccount();
        TVChannel sport = new TVChannel();
        sport.setId(102);
        sport.setName("Sport Live");
        // This is saved before the activity is built, so TVActivity opens on Sport Live rather
        // than on another channel.
        UtilsCore.saveCurrentChannelSimpleModel(RuntimeEnvironment.getApplication(), sport);
        controller = Robolectric.buildActivity(TVActivity.class).setup();
        activity = controller.get();
        awaitChannel("Sport Live");
        // The panel also shows what is on, once the channel's programmes have come.
        StbScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !StbScreens.text(activity, R.id.tv_channel_info_curr_programme).isEmpty();
            }
        });
    }

    /**
     * This polls the panel's name text until it equals the given name, because a switch is shown
     * only once the channel's data has come back.
     */
    private void awaitChannel(final String name) {
        StbScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.equals(StbScreens.text(activity, R.id.tv_channel_info_name));
            }
        });
    }

    @Test
    public void digitsAndUpDownSwitchChannelsAndALockedOneAsksThePin() {
        // The typed number shows at once, before a late programme answer redraws the panel.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
        // The key is sent straight to the activity as down and up, and the number is checked
        // before the looper runs, so the check sees only what the key handler set at once.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3));
        // The typed digit is followed by placeholders for the digits still free.
        assertEquals("3____", StbScreens.text(activity, R.id.tv_channel_info_number));
        // This moves the paused main looper's clock 3 s ahead so the delayed switch to the typed
        // number runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitChannel("Cartoon Town");
        // The switch also saves the new current channel, Cartoon Town with id 103.
        assertEquals(103, UtilsCore.getCurrentChannelSimpleModel(activity).getId());
        StbScreens.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        awaitChannel("Sport Live");
        StbScreens.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        awaitChannel("News 24");

        // Down from the first channel wraps to the last one, Late Cinema, which is locked.
        StbScreens.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        awaitChannel("Late Cinema");
        View pin = activity.findViewById(R.id.tv_pin_code);
        assertEquals(View.VISIBLE, pin.getVisibility());
        // Four zeros are entered as the PIN, and the test expects the screen to accept them and
        // hide the PIN view.
        for (int i = 0; i < 4; i++) {
            StbScreens.press(activity, KeyEvent.KEYCODE_0);
        }
        assertEquals(View.GONE, pin.getVisibility());

        // Digits switch channels again once the PIN is through.
        StbScreens.press(activity, KeyEvent.KEYCODE_3);
        // Same 3 s advance as above: after the PIN, a typed digit switches channels again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitChannel("Cartoon Town");
    }

    @Test
    public void theNumberTheServerGaveAFirstChannelSwitchesToIt() {
        // Number 1 is the number the server gives News 24, the first channel, so typing 1 must
        // land there and not on the first list entry.
        StbScreens.press(activity, KeyEvent.KEYCODE_1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitChannel("News 24");
    }

    @Test
    public void thePanelShowsTheProgrammeOnNowNotTheFirstLoaded() {
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.tv_channel_info_progress_bar);
        // A programme that had already ended would fill the bar, so a value below the maximum
        // shows that the panel follows the programme on now.
        assertTrue(progress.getProgress() < progress.getMax());
    }

    @Test
    public void aWatchedSpanIsStoredUnderTheChannelThatPlayedIt() {
        // Switching away closes Sport Live's span, so exactly one row is expected, stored under
        // Sport Live and not under Cartoon Town, which is playing when the row is written.
        StbScreens.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        awaitChannel("Cartoon Town");
        List<DBChannelModel> watched = DBChannelUtils.getMostWatchedChannels(new DBHelper(activity));
        assertEquals(1, watched.size());
        assertEquals("Sport Live", watched.get(0).getChannel().getName());
    }

    @Test
    public void timeInTheBackgroundIsNotCountedAsWatched() {
        // After a full trip to the background and back, one switch must still leave only one
        // channel_watch row, so the pause does not write a span of its own.
        controller.pause().stop().restart().resume();
        StbScreens.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        awaitChannel("Cartoon Town");
        assertEquals(1, DatabaseUtils.queryNumEntries(new DBHelper(activity).getReadableDatabase(), "channel_watch"));
    }

    @Test
    public void okOpensTheChannelGridWithCategoriesAndSearch() {
        // The centre (OK) key opens the quick channel selection.
        StbScreens.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        View selection = activity.findViewById(R.id.tv_quick_channel_selection);
        assertEquals(View.VISIBLE, selection.getVisibility());
        final ViewGroup grid = (ViewGroup) activity.findViewById(R.id.stb_tv_quick_grid);
        ViewGroup categories = (ViewGroup) activity.findViewById(R.id.stb_tv_quick_categories);
        // All four channels fill the grid before a category is chosen.
        StbScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == 4;
            }
        });

        // Sport: its one channel.
        for (int i = 0; i < categories.getChildCount(); i++) {
            // Categories are text views matched by their label; Sport narrows the grid to its
            // single channel.
            if ("Sport".equals(((TextView) categories.getChildAt(i)).getText().toString())) {
                categories.getChildAt(i).performClick();
            }
        }
        StbScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == 1;
            }
        });

        // The search box filters by name; Back closes it, then the grid.
        activity.findViewById(R.id.stb_tv_quick_search_btn).performClick();
        EditText search = (EditText) activity.findViewById(R.id.stb_tv_quick_search);
        // Text that matches no name empties the grid, and idling lets the filter reach the views.
        search.setText("nothing like this");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getChildCount());
        // The first Back hides only the search box and leaves the grid open; the second closes the
        // grid.
        StbScreens.press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(View.VISIBLE, selection.getVisibility());
        StbScreens.press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, selection.getVisibility());

        // A click on a channel switches to it and closes the grid.
        StbScreens.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        StbScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 0;
            }
        });
        // The first channel is taken whatever it is, and its name is read before the click so the
        // switch can be awaited.
        View channel = grid.getChildAt(0);
        String name = ((TextView) channel.findViewById(R.id.stb_tv_channel_item_name)).getText().toString();
        channel.performClick();
        // The grid closes at once on the click, while the switch itself is awaited after it.
        assertEquals(View.GONE, selection.getVisibility());
        awaitChannel(name);
    }

    /**
     * 48 channels on a 1280 x 720 box: pages of 36 (9 rows of 4), the last one 3 rows.
     */
    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi-dpad")
    public void theChannelGridPageReachesTheLastPage() {
        // 48 channels with ids 1001 to 1048 and numbers 1 to 48 are built here and handed straight
        // to mediaObjectsForGridLoaded, without the server.
        List<TVChannel> channels = new ArrayList<>();
        for (int i = 1; i <= 48; i++) {
            TVChannel channel = new TVChannel();
            channel.setId(1000 + i);
            channel.setChannelNumber(i);
            channel.setName("Channel " + i);
            channels.add(channel);
        }
        StbScreens.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        activity.mediaObjectsForGridLoaded(channels);
        shadowOf(Looper.getMainLooper()).idle();
        // With 36 channels a page, 48 channels make two pages: 36 on the first and 12 (3 rows) on
        // the second.
        assertEquals("1 / 2", StbScreens.text(activity, R.id.stb_tv_quick_pages));
        for (int i = 0; i < 11; i++) {
            // At 4 a row, 48 channels fill 12 rows, and 11 downs from row 1 reach row 12, which
            // lies on page 2.
            StbScreens.pressOnWindow(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals("2 / 2", StbScreens.text(activity, R.id.stb_tv_quick_pages));
    }

    @Test
    public void menuOpensTheGuideThatMovesByTwoHours() {
        // The menu key opens the programme guide over the player.
        StbScreens.press(activity, KeyEvent.KEYCODE_MENU);
        View guide = activity.findViewById(R.id.epg_quick_channel_selection);
        assertEquals(View.VISIBLE, guide.getVisibility());
        final ViewGroup rows = (ViewGroup) activity.findViewById(R.id.epg_grid);
        StbScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The guide has one row for each of the four channels.
                return rows.getChildCount() == 4;
            }
        });
        String firstTime = StbScreens.text(activity, R.id.epg_header_time1);
        // The two header columns show different times.
        assertNotEquals(firstTime, StbScreens.text(activity, R.id.epg_header_time2));
        // The time line stands in the times, right of the channel column.
        assertTrue(activity.findViewById(R.id.epg_indicator_line).getX()
                > activity.getResources().getDimensionPixelSize(R.dimen.stb_epg_list_left_part));

        // Right past the last programme of the block moves to the next two hours.
        View row = rows.getChildAt(1);
        // The second row is focused so the right presses move through its programmes.
        row.requestFocus();
        for (int i = 0; i < 6; i++) {
            // Six presses are expected to pass the row's last programme in the block, so this
            // count is tied to the server's programme data.
            StbScreens.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertNotEquals(firstTime, StbScreens.text(activity, R.id.epg_header_time1));

        // Left as far as it goes: the first block that starts within the guide's period.
        for (int i = 0; i < 80; i++) {
            // 80 presses go beyond any block the guide can reach, so the guide ends at its
            // earliest allowed block.
            StbScreens.press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        View epgGuide = activity.findViewById(R.id.epg_guide);
        // These are private fields read by reflection, so renaming them in the guide breaks this
        // test.
        long block = ReflectionHelpers.getField(epgGuide, "currentTimeBlock");
        long start = ReflectionHelpers.getField(epgGuide, "globalPeriodStart");
        // 7200000 ms is two hours, so the block starts within two hours after the period start:
        // with a start of 10:30, the block must start from 10:30 up to before 12:30.
        assertTrue(block >= start && block - 7200000L < start);

        // A click on a row switches to its channel.
        String name = ((TextView) row.findViewById(R.id.epg_item_channel_name)).getText().toString();
        // The row focused above is clicked, switching to that row's channel.
        row.performClick();
        awaitChannel(name);
        assertTrue(name.length() > 0);
    }

    /**
     * This searches the bound children only, so it returns null for a channel whose row is
     * scrolled away or not yet laid out.
     */
    private static View row(ViewGroup rows, String channel) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (channel.equals(((TextView) row.findViewById(R.id.epg_item_channel_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static String firstProgramme(ViewGroup rows, String channel) {
        View row = row(rows, channel);
        // This returns the first programme cell's text, or null when the channel has no row on
        // screen.
        return row == null ? null : ((TextView) ((ViewGroup) row.findViewById(R.id.stb_epg_item_programmes)).getChildAt(0)).getText().toString();
    }

    /**
     * On a low screen, where the guide shows two rows and keeps those scrolled away in its cache.
     */
    @Test
    @Config(qualifiers = "w1280dp-h180dp-land-mdpi-dpad")
    public void aRowBackFromTheCacheShowsTheNewBlock() {
        // A recent PIN success is recorded before the guide opens, since the test later focuses
        // the locked Late Cinema row.
        PinCodeUtils.updateLastSuccesTime();
        StbScreens.press(activity, KeyEvent.KEYCODE_MENU);
        final ViewGroup rows = (ViewGroup) activity.findViewById(R.id.epg_grid);
        // Sport Live's first cell shows the loading text until its programmes come, so the wait
        // needs both a row and a real title.
        StbScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String sport = firstProgramme(rows, "Sport Live");
                return sport != null && !sport.equals(activity.getString(R.string.stb_loading));
            }
        });
        String before = firstProgramme(rows, "Sport Live");
        // Down to Late Cinema, Sport Live scrolled away; one block on; back up to Sport Live.
        ((RecyclerView) rows).scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        row(rows, "Late Cinema").requestFocus();
        String time = StbScreens.text(activity, R.id.epg_header_time1);
        // Right is pressed at most five times and stops once the header time changes, so the test
        // does not depend on how many programmes the block holds.
        for (int i = 0; i < 5 && time.equals(StbScreens.text(activity, R.id.epg_header_time1)); i++) {
            StbScreens.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertNotEquals(time, StbScreens.text(activity, R.id.epg_header_time1));
        ((RecyclerView) rows).scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(row(rows, "Sport Live"));
        assertNotEquals(before, firstProgramme(rows, "Sport Live"));
    }
}
