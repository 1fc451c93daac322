/*
 * Tests the local watch history kept through DBHelper. Catch-ups are stored with a watched flag
 * and read back newest first, and live channel sessions are ranked by getMostWatchedChannels.
 * channel and catchUp build the rows: channels get an epg id of the form epg-<id>, and catch-ups
 * last one hour from the given start.
 */
package com.tordanor.android.core.db;

import static org.junit.Assert.assertEquals;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.catchup.DBCatchUpUtils;
import com.tordanor.android.core.db.catchup.DBChannelCatchUpModel;
import com.tordanor.android.core.db.channels.DBChannelModel;
import com.tordanor.android.core.db.channels.DBChannelUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalHistoryTest {
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    /**
     * JUnit makes a new instance for each test, so each test opens its own helper.
     */
    private final DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());

    @Test
    public void watchedCatchUpsAreListedNewestFirstAndDroppedAfterTenDays() {
        long now = System.currentTimeMillis();
        TVChannel news = channel(1, "News");
        // Entry 10 is eleven days old, past the ten-day limit, and 13 is stored with the last flag
        // false. Of the four, only 12 (one day old) and 11 (two days old) should be listed, in
        // that order.
        DBCatchUpUtils.insertCatchUp(dbHelper, news, null, catchUp(10, 1, now - 11 * DAY), true);
        DBCatchUpUtils.insertCatchUp(dbHelper, news, null, catchUp(11, 1, now - 2 * DAY), true);
        DBCatchUpUtils.insertCatchUp(dbHelper, channel(2, "Sport"), null, catchUp(12, 2, now - DAY), true);
        DBCatchUpUtils.insertCatchUp(dbHelper, news, null, catchUp(13, 1, now - HOUR), false);

        dbHelper.prepare();

        List<DBChannelCatchUpModel> watched = DBCatchUpUtils.getLastWatchedCatchUp(dbHelper);
        assertEquals(2, watched.size());
        assertEquals(12, watched.get(0).getCatchupHelper().getId());
        assertEquals("Sport", watched.get(0).getChannel().getChannel().getName());
        assertEquals(11, watched.get(1).getCatchupHelper().getId());
        // The start time survives storage to the millisecond.
        assertEquals(now - 2 * DAY, watched.get(1).getCatchupHelper().getStartDate().getTime());

        // Setting the flag on 13 and deleting 12 makes 13, one hour old, the newest entry listed,
        // ahead of 11.
        DBCatchUpUtils.updateCatchUp(dbHelper, null, catchUp(13, 1, now - HOUR), true);
        DBCatchUpUtils.deleteCatchUp(dbHelper, 12);
        watched = DBCatchUpUtils.getLastWatchedCatchUp(dbHelper);
        assertEquals(13, watched.get(0).getCatchupHelper().getId());
        assertEquals(11, watched.get(1).getCatchupHelper().getId());
    }

    @Test
    public void channelsWatchedLongestComeFirst() {
        long now = System.currentTimeMillis();
        TVChannel news = channel(1, "News");
        TVChannel sport = channel(2, "Sport");
        // News gets two sessions of 60 and 30 minutes, and Sport one of 90 minutes. The expected
        // result lists each channel once, with Sport first.
        DBChannelUtils.addInWatchedList(dbHelper, new DBChannelModel(news, new Date(now - 3 * HOUR), new Date(now - 2 * HOUR)));
        DBChannelUtils.addInWatchedList(dbHelper, new DBChannelModel(sport, new Date(now - 2 * HOUR), new Date(now - HOUR / 2)));
        DBChannelUtils.addInWatchedList(dbHelper, new DBChannelModel(news, new Date(now - HOUR / 2), new Date(now)));
        // Storing a catch-up of a watched channel keeps the channel's history.
        DBCatchUpUtils.insertCatchUp(dbHelper, sport, null, catchUp(20, 2, now - DAY), true);

        List<DBChannelModel> mostWatched = DBChannelUtils.getMostWatchedChannels(dbHelper);
        assertEquals(2, mostWatched.size());
        assertEquals("Sport", mostWatched.get(0).getChannel().getName());
        // Sport's stored channel still carries its epg id after the catch-up insert for the same
        // channel.
        assertEquals("epg-2", mostWatched.get(0).getChannel().getEpgId());
        assertEquals(1, mostWatched.get(1).getChannel().getId());
    }

    private static TVChannel channel(long id, String name) {
        TVChannel channel = new TVChannel();
        channel.setId(id);
        channel.setName(name);
        channel.setEpgId("epg-" + id);
        channel.setChannelNumber((int) id);
        return channel;
    }

    private static CatchupHelper catchUp(long id, long channelId, long start) {
        CatchupHelper catchup = new CatchupHelper();
        catchup.setId(id);
        catchup.setName("Programme " + id);
        catchup.setChannelId(channelId);
        catchup.setVideoUrl("https://cdn.iptv-provider.example/catchup/" + id + ".m3u8");
        catchup.setStartDate(new Date(start));
        catchup.setEndDate(new Date(start + HOUR));
        return catchup;
    }
}
