/*
 * Runs the catch-up screens on SERIAL_CARLOS's logged-in main screen, using MobileScreenTest's
 * list and row helpers to wait for rows and lay out each RecyclerView. The first test expands a
 * channel header, opens the player from its first child row, moves to the previous day's programme
 * and back with the next control, then collapses the header after a logo has arrived. The second
 * test gives CatchUpPlayActivityMobile twelve hand-built days through moveToPlayActivity and taps
 * a date chip. The third checks that recreating the activity detaches the adapter from the old
 * list.
 */
package com.tordanor.android.mobile;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.mobile.ui.catchup.play.CatchUpPlayActivityMobile;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CatchUpTest extends MobileScreenTest {

    /**
     * Cuts the start time down to its date with getDatePartAsDate and returns it in milliseconds,
     * so items compare by day; starts at 12:00 and 13:00 on the same day give equal values.
     */
    private static long day(CatchupHelper catchUp) {
        return DateFormatUtils.getDatePartAsDate(catchUp.getStartDate().getTime()).getTime();
    }

    @Test
    public void channelsDaysProgrammesAndPlaybackAcrossDays() throws Exception {
        MainActivityMobile main = mainScreen(login(SERIAL_CARLOS, MAC_CARLOS));
        selectTab(main, R.string.catch_up_item_id);
        View screen = main.getWindow().getDecorView();
        final RecyclerView channels = list(screen, R.id.catchup_fragment_list, 1);
        // The count is taken while the list shows only headers, so that the expanded list can be
        // awaited at channelCount + 1.
        final int channelCount = channels.getAdapter().getItemCount();
        View header = row(channels, 0);
        assertEquals(app().getString(R.string.click_to_catchups_for_loading), ((TextView) header.findViewById(R.id.catch_up_count)).getText().toString());

        header.performClick();
        // Expanding adds rows under the header, so waiting for channelCount + 1 rows ensures the
        // days have come.
        list(screen, R.id.catchup_fragment_list, channelCount + 1);
        // The row is fetched again because the new layout may have bound a different view to
        // position 0.
        header = row(channels, 0);
        assertTrue(header.findViewById(R.id.catch_up_date_block).isShown());
        assertTrue(((TextView) header.findViewById(R.id.catch_up_count)).getText().toString().matches("\\d+ catch-ups"));

        // Position 1 is the first child row of the channel expanded at position 0.
        row(channels, 1).performClick();
        final CatchUpPlayActivityMobile player = start(CatchUpPlayActivityMobile.class, nextStarted());
        // Three programme rows are awaited before the current video is read.
        RecyclerView programmes = list(player.getWindow().getDecorView(), R.id.catchup_list_programs, 3);
        CatchupHelper first = player.getCurrentVideo();

        row(programmes, 0).performClick();
        // 86400000 ms is one day: with the first video on day D, the first programme row plays one
        // that starts on day D - 1.
        assertEquals(day(first) - 86400000L, day(player.getCurrentVideo()));
        tapPlayerControl(player, R.id.media_player_next_btn);
        // The next control returns to the item first shown, compared with CatchupHelper.equals.
        assertEquals(first, player.getCurrentVideo());

        // Collapsing the channel hides its days and keeps the logo that came.
        Target logo = (Target) channels.getChildViewHolder(row(channels, 0));
        // The header's view holder is itself the Picasso Target; the pending request is cancelled
        // so that a late load cannot replace the 1x1 bitmap that is then delivered as if it came
        // from the network.
        Picasso.with(app()).cancelRequest(logo);
        logo.onBitmapLoaded(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
        // A second tap on the header collapses the channel.
        row(channels, 0).performClick();
        header = row(channels, 0);
        assertFalse(header.findViewById(R.id.catch_up_date_block).isShown());
        assertTrue(header.findViewById(R.id.catch_up_list_item_channel_image).isShown());
    }

    @Test
    public void aDayChipTappedWhileTheCurrentDayHasNoChipIsSelected() throws Exception {
        MainActivityMobile main = mainScreen(login(SERIAL_CARLOS, MAC_CARLOS));
        HashMap<Date, ArrayList<CatchupHelper>> days = new HashMap<>();
        CatchupHelper oldest = null;
        // today is midnight of the current date; each item starts at noon (43200000 ms) of the day
        // i days back and ends at 13:00 (46800000 ms), so i = 1 gives yesterday from 12:00 to
        // 13:00.
        long today = DateFormatUtils.getDatePartAsDate(System.currentTimeMillis()).getTime();
        for (int i = 1; i <= 12; i++) {
            oldest = new CatchupHelper();
            oldest.setChannelId(101);
            oldest.setStartDate(new Date(today - i * 86400000L + 43200000L));
            oldest.setEndDate(new Date(today - i * 86400000L + 46800000L));
            oldest.setVideoUrl("https://cdn.iptv-provider.example/live/news24/catchup/" + i + ".m3u8");
            // Each day is its own map key holding one item, and the loop leaves oldest as the item
            // for i = 12.
            days.put(DateFormatUtils.getDatePartAsDate(oldest.getStartDate().getTime()), new ArrayList<>(Collections.singletonList(oldest)));
        }
        TVChannel channel = new TVChannel();
        channel.setId(101);
        channel.setName("News 24");
        // No entry is made for today, so the player opens with the current date missing from the
        // map.
        CatchUpPlayActivityMobile.moveToPlayActivity(main, channel, oldest, days);
        CatchUpPlayActivityMobile player = start(CatchUpPlayActivityMobile.class, nextStarted());
        View chip = ((ViewGroup) player.findViewById(R.id.date_view_container)).getChildAt(0);
        chip.performClick();
        // The chip must show as selected even though the current day has no chip of its own.
        assertTrue(chip.isSelected());
    }

    @Test
    public void aRecreatedScreenLeavesTheOldListWithoutTheAdapter() throws Exception {
        ActivityController<MainActivityMobile> controller = Robolectric.buildActivity(MainActivityMobile.class, login(SERIAL_CARLOS, MAC_CARLOS)).setup();
        selectTab(controller.get(), R.string.catch_up_item_id);
        RecyclerView old = list(controller.get().getWindow().getDecorView(), R.id.catchup_fragment_list, 1);
        controller.recreate();
        // After recreate the old RecyclerView must not keep the adapter, while the new screen's
        // list gets one.
        assertNull(old.getAdapter());
        assertNotNull(list(controller.get().getWindow().getDecorView(), R.id.catchup_fragment_list, 1).getAdapter());
    }
}
