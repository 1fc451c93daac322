/*
 * Checks the stb16 catch-up player screen against three recordings of one channel, built by a
 * helper in one-hour slots. The activity gets them out of time order, with the middle one chosen.
 * What plays is read back with UtilsCore.getPlayedCatchUpVideo rather than from the views. One
 * long test walks through next and previous, pause and play, seeking, the MENU info panel and the
 * three end-menu choices in turn. Each step starts from the state the earlier ones left.
 */
package com.tordanor.android.stb16.ui.catchup.play;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.Stb16TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CatchUpPlayActivityTest extends Stb16TestSupport {

    /**
     * Builds a recording on channel 101 that starts hour hours after a fixed base instant and
     * lasts one hour. For hour 6 the start is 1765000000000 + 6 × 3600000 = 1765021600000 ms and
     * the end 3600000 ms later. Hours 6, 7 and 8 therefore give a strict time order.
     */
    private static CatchupHelper recording(long id, String name, int hour) {
        CatchupHelper recording = new CatchupHelper();
        recording.setId(id);
        recording.setName(name);
        recording.setChannelId(101);
        recording.setVideoUrl("https://cdn.iptv-provider.example/catchup/101/" + id + ".m3u8");
        recording.setStartDate(new Date(1765000000000L + hour * 3600000L));
        recording.setEndDate(new Date(1765000000000L + (hour + 1) * 3600000L));
        return recording;
    }

    private CatchUpPlayActivity activity;

    /**
     * Calls settle after the click so the assertion that follows reads the click's result.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private CatchupHelper played() {
        return UtilsCore.getPlayedCatchUpVideo(RuntimeEnvironment.getApplication());
    }

    @Test
    public void controlInfoAndEndMenuDriveThePlayer() {
        CatchupHelper first = recording(1, "Morning News", 6);
        CatchupHelper second = recording(2, "World Report", 7);
        CatchupHelper third = recording(3, "Business Hour", 8);
        // The list order is third, first, second, so stepping by list index would give different
        // answers from stepping by start time.
        ArrayList<CatchupHelper> all = new ArrayList<>();
        all.add(third);
        all.add(first);
        all.add(second);
        TVChannel channel = new TVChannel();
        channel.setId(101);
        channel.setName("News 24");
        // These three keys are the ones the list screen puts on the intent it sends to the player,
        // as CatchUpListActivityTest checks, including the spelling Selected_chanel_param_extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatchUpPlayActivity.class)
                .putParcelableArrayListExtra("video_list", all)
                .putExtra("chosen_video", second)
                .putExtra("Selected_chanel_param_extra", channel);
        activity = Robolectric.buildActivity(CatchUpPlayActivity.class, intent).setup().get();
        settle();
        assertEquals(second, played());

        // Prev and next follow the time order, not the order of the list.
        click(R.id.stb16_media_player_next_btn);
        assertEquals(third, played());
        click(R.id.stb16_media_player_prev_btn);
        // From third, two prev presses go through second to first.
        click(R.id.stb16_media_player_prev_btn);
        assertEquals(first, played());
        // Prev on the earliest recording does not wrap round to the last; first keeps playing.
        click(R.id.stb16_media_player_prev_btn);
        assertEquals(first, played());

        // Pause shows play; play shows pause again.
        click(R.id.stb16_media_player_pause_btn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stb16_media_player_play_btn).getVisibility());
        click(R.id.stb16_media_player_play_btn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stb16_media_player_pause_btn).getVisibility());

        // Fast-forward and rewind move by 30 s, not before the start.
        TordanorVideo video = (TordanorVideo) activity.findViewById(R.id.media_screen_video_layout);
        // Each press moves 30000 ms from position 0, so two presses give 60000, shown as 1:00.
        // Three rewinds from 60000 would reach -30000, and the assertion shows the position stops
        // at 0.
        click(R.id.stb16_media_player_ff_btn);
        click(R.id.stb16_media_player_ff_btn);
        assertEquals(60000, video.getCurrentPosition());
        assertEquals("1:00", ((TextView) activity.findViewById(R.id.stb16_media_player_current_time)).getText().toString());
        click(R.id.stb16_media_player_rw_btn);
        click(R.id.stb16_media_player_rw_btn);
        click(R.id.stb16_media_player_rw_btn);
        assertEquals(0, video.getCurrentPosition());

        // MENU shows the info of what plays.
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.media_screen_info_layout).getVisibility());
        assertEquals("News 24", ((TextView) activity.findViewById(R.id.stb16_catch_up_info_channel)).getText().toString());
        assertEquals("Morning News", ((TextView) activity.findViewById(R.id.stb16_catch_up_info_name)).getText().toString());

        // At the end: the end menu; Next plays the next recording, Back leaves.
        View endMenu = activity.findViewById(R.id.media_screen_end_menu);
        // onEnded is called on the video view itself to act as if the recording had played to its
        // end.
        video.onEnded();
        assertEquals(View.VISIBLE, endMenu.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.media_screen_player_control).getVisibility());
        // Next from first gives second, the same time order the next button follows.
        click(R.id.media_player_end_menu_next);
        assertEquals(View.GONE, endMenu.getVisibility());
        assertEquals(second, played());
        video.onEnded();
        // Replay starts the same recording again.
        click(R.id.media_player_end_menu_replay);
        assertEquals(second, played());
        video.onEnded();
        click(R.id.media_player_end_menu_back);
        // Back finishes the player rather than starting another screen.
        assertTrue(activity.isFinishing());
    }
}
