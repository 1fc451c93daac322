/*
 * Exercises the stb16 catch-up list, three linked lists of channels, days and recordings, after a
 * login. The data arrives while the test runs, so the tests poll adapter state with waitFor rather
 * than checking at once. awaitRecordingsOf polls until the recording list holds the expected
 * channel. One test covers the screen after an empty channel answer. The other follows a pick from
 * channel to day to recording into the player intent, then checks that a recreated list selects
 * the same choice again.
 */
package com.tordanor.android.stb16.ui.catchup.preview;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.Stb16TestSupport;
import com.tordanor.android.stb16.ui.catchup.play.CatchUpPlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CatchUpListActivityTest extends Stb16TestSupport {

    private static RecyclerView list(CatchUpListActivity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /**
     * settle runs before the lookup as well as after, because findViewHolderForAdapterPosition
     * returns null for an item that has not been laid out yet.
     */
    private static void click(CatchUpListActivity activity, int listId, int position) {
        settle();
        list(activity, listId).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /**
     * Waits until the recordings of the channel are listed, from its newest day.
     */
    private static void awaitRecordingsOf(final CatchUpListActivity activity, final long channelId) throws Exception {
        final CatchUpVideoAdapter videos = (CatchUpVideoAdapter) list(activity, R.id.catch_up_video_list).getAdapter();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // While the adapter is empty nothing can be selected, so the poll returns false
                // and is tried again.
                if (videos.getItemCount() == 0) {
                    return false;
                }
                // Selecting position 0 is a side effect of the poll: getSelectedVideo then reads
                // the first item, and that item stays selected afterwards.
                videos.setSelectedPosition(0);
                return videos.getSelectedVideo().getChannelId() == channelId;
            }
        });
    }

    @Test
    public void channelsThatComeAfterAnEmptyAnswerAreShown() throws Exception {
        logIn();
        ActivityController<CatchUpListActivity> controller = Robolectric.buildActivity(CatchUpListActivity.class).setup();
        final CatchUpListActivity activity = controller.get();
        awaitRecordingsOf(activity, 101);
        // onEmptyChannelsResponse is called directly to put the screen in its no-channels state
        // after the real list has loaded.
        activity.onEmptyChannelsResponse();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.catch_up_no_channels_message).getVisibility());

        // The next start loads the channels again.
        controller.pause().stop().start().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The whole layout turning visible marks that the reload has finished.
                return activity.findViewById(R.id.catch_up_all_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.catch_up_no_channels_message).getVisibility());
    }

    @Test
    public void recordingClickPlaysItAndTheChoiceIsRestored() throws Exception {
        logIn();
        ActivityController<CatchUpListActivity> controller = Robolectric.buildActivity(CatchUpListActivity.class).setup();
        CatchUpListActivity activity = controller.get();
        CatchUpChannelsAdapter channels = (CatchUpChannelsAdapter) list(activity, R.id.catch_up_channel_list).getAdapter();
        CatchUpDateAdapter dates = (CatchUpDateAdapter) list(activity, R.id.catch_up_date_list).getAdapter();
        CatchUpVideoAdapter videos = (CatchUpVideoAdapter) list(activity, R.id.catch_up_video_list).getAdapter();
        awaitRecordingsOf(activity, 101);
        // More than one channel is needed for position 1 below to exist.
        assertTrue(channels.getItemCount() > 1);
        assertEquals(0, channels.getSelectedPosition());

        // The second channel, its day before the newest, its third recording.
        click(activity, R.id.catch_up_channel_list, 1);
        TVChannel channel = channels.getSelectedChannel();
        awaitRecordingsOf(activity, channel.getId());
        click(activity, R.id.catch_up_date_list, 1);
        click(activity, R.id.catch_up_video_list, 2);
        CatchupHelper chosen = videos.getSelectedVideo();
        // The selected day equals the chosen recording's start as
        // DateFormatUtils.getDatePartAsDate gives it, which ties the day list to the recording
        // list.
        assertEquals(DateFormatUtils.getDatePartAsDate(chosen.getStartDate().getTime()), dates.getSelectedDate());

        Intent play = awaitStarted();
        assertEquals(CatchUpPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(chosen, play.getParcelableExtra("chosen_video"));
        assertEquals(channel.getId(), ((TVChannel) play.getParcelableExtra("Selected_chanel_param_extra")).getId());
        ArrayList<CatchupHelper> all = play.getParcelableArrayListExtra("video_list");
        // The player gets a larger list than the recordings of the selected day alone.
        assertTrue(all.size() > videos.getItemCount());

        // The player remembers what it plays; the list, made anew, selects its channel, day and
        // recording again.
        Robolectric.buildActivity(CatchUpPlayActivity.class, play).setup().pause().stop().destroy();
        assertEquals(chosen, UtilsCore.getPlayedCatchUpVideo(activity));
        // recreate builds a new activity instance, so the adapters must be read again from
        // recreated, not from the old activity.
        controller.recreate();
        CatchUpListActivity recreated = controller.get();
        final CatchUpVideoAdapter restored = (CatchUpVideoAdapter) list(recreated, R.id.catch_up_video_list).getAdapter();
        // The restored selection appears only after loading, so it is polled for until it is set.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return restored.getSelectedVideo() != null;
            }
        });
        assertEquals(chosen, restored.getSelectedVideo());
        assertEquals(channel, ((CatchUpChannelsAdapter) list(recreated, R.id.catch_up_channel_list).getAdapter()).getSelectedChannel());
        assertEquals(1, ((CatchUpDateAdapter) list(recreated, R.id.catch_up_date_list).getAdapter()).getSelectedPosition());
    }
}
