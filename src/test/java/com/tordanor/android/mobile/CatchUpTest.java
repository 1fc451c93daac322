package com.tordanor.android.mobile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.mobile.ui.catchup.play.CatchUpPlayActivityMobile;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CatchUpTest extends MobileScreenTest {

    private static long day(CatchupHelper catchUp) {
        return DateFormatUtils.getDatePartAsDate(catchUp.getStartDate().getTime()).getTime();
    }

    @Test
    public void channelsDaysProgrammesAndPlaybackAcrossDays() throws Exception {
        MainActivityMobile main = mainScreen(login(SERIAL_CARLOS, MAC_CARLOS));
        selectTab(main, R.string.catch_up_item_id);
        View screen = main.getWindow().getDecorView();
        final RecyclerView channels = list(screen, R.id.catchup_fragment_list, 1);
        final int channelCount = channels.getAdapter().getItemCount();
        View header = row(channels, 0);
        assertEquals(app().getString(R.string.click_to_catchups_for_loading), ((TextView) header.findViewById(R.id.catch_up_count)).getText().toString());

        header.performClick();
        list(screen, R.id.catchup_fragment_list, channelCount + 1);
        header = row(channels, 0);
        assertTrue(header.findViewById(R.id.catch_up_date_block).isShown());
        assertTrue(((TextView) header.findViewById(R.id.catch_up_count)).getText().toString().matches("\\d+ catch-ups"));

        row(channels, 1).performClick();
        final CatchUpPlayActivityMobile player = start(CatchUpPlayActivityMobile.class, nextStarted());
        RecyclerView programmes = list(player.getWindow().getDecorView(), R.id.catchup_list_programs, 3);
        CatchupHelper first = player.getCurrentVideo();

        row(programmes, 0).performClick();
        assertEquals(day(first) - 86400000L, day(player.getCurrentVideo()));
        tapPlayerControl(player, R.id.media_player_next_btn);
        assertEquals(first, player.getCurrentVideo());
    }
}
