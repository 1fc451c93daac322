/*
 * Runs the Guide tab on SERIAL_CARLOS's main screen; guide waits for four channel rows and for row
 * 0 to show its count of today's programmes. The tests expand a channel and switch its day, redraw
 * a channel whose programmes arrive while an open channel sits above it, and pass a PIN dialog.
 * The row helper re-lays the list out each time, so a row is always read after the adapter's
 * latest change.
 */
package com.tordanor.android.mobile;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.mobile.ui.common.expadapter.ExpandableAdapter;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.mobile.ui.tv.play.TVPlayActivityMobile;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EpgTest extends MobileScreenTest {

    /**
     * The Guide tab's channel list, once today's programmes have come.
     */
    private static RecyclerView guide(MainActivityMobile main) throws Exception {
        selectTab(main, R.string.epg_item_id);
        // Four rows are awaited, and then the programme text, because channels and their
        // programmes arrive in separate answers.
        final RecyclerView epg = list(main.getWindow().getDecorView(), R.id.epg_fragment_list, 4);
        waitFor("today's programmes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return programmesToday(row(epg, 0));
            }
        });
        return epg;
    }

    private static boolean programmesToday(View channel) {
        // Programmes count as loaded when the current-programme field reads digits followed by "
        // programmes today".
        return ((TextView) channel.findViewById(R.id.tv_channel_info_curr_programme)).getText().toString().matches("\\d+ programmes today");
    }

    @Test
    public void channelsWithTodaysProgrammesDaysAndPlay() throws Exception {
        MainActivityMobile main = mainScreen(login(SERIAL_CARLOS, MAC_CARLOS));
        RecyclerView epg = guide(main);

        row(epg, 0).performClick();
        // Expanding channel 0 must raise the list to at least six rows: four channels plus their
        // programmes.
        list(main.getWindow().getDecorView(), R.id.epg_fragment_list, 6);
        assertTrue(row(epg, 0).findViewById(R.id.epg_date_block).isShown());
        // Row 1 is the first programme of the open channel; its time must change once day chip
        // data_1 is tapped, which shows that another day's programmes were loaded.
        String today = ((TextView) row(epg, 1).findViewById(R.id.list_item_programme_time)).getText().toString();
        row(epg, 0).findViewById(R.id.data_1).performClick();
        assertTrue(row(epg, 0).findViewById(R.id.data_1).isSelected());
        String yesterday = ((TextView) row(epg, 1).findViewById(R.id.list_item_programme_time)).getText().toString();
        assertTrue(today + " / " + yesterday, !today.equals(yesterday));

        row(epg, 1).performClick();
        // Tapping a programme starts TVPlayActivityMobile with its channel in KEY_CURRENT_CHANNEL.
        assertEquals("News 24", ((TVChannel) nextStarted().getParcelableExtra(TVPlayActivityMobile.KEY_CURRENT_CHANNEL)).getName());
    }

    @Test
    public void programmesThatComeBelowAnOpenChannelRedrawTheirChannel() throws Exception {
        RecyclerView epg = guide(mainScreen(login(SERIAL_CARLOS, MAC_CARLOS)));
        row(epg, 0).performClick();
        list(epg, R.id.epg_fragment_list, 6);
        ExpandableAdapter<?, ?, ?> adapter = (ExpandableAdapter<?, ?, ?>) epg.getAdapter();
        // Rows minus groups gives the child rows, all under channel 0, and +1 skips channel 0
        // itself; with 6 rows and 4 groups, the second channel is at 6 - 4 + 1 = 3.
        int second = adapter.getItemCount() - adapter.getGroups().size() + 1;
        TVChannel channel = (TVChannel) adapter.getGroups().get(1);
        // The channel is marked unloaded and the list redrawn, so its row no longer shows today's
        // count.
        channel.setChildItemsLoaded(false);
        adapter.notifyDataSetChanged();
        epg.scrollToPosition(second);
        assertFalse(programmesToday(row(epg, second)));

        ((ChannelsAdapter) adapter).addMediaData(Collections.singletonMap(channel.getChannelNumber(), channel));
        // Adding the channel's data, keyed by channel number, must redraw its row even though it
        // sits below an open channel.
        assertTrue(programmesToday(row(epg, second)));
    }

    private static void enterPin(AlertDialog pin, String code) {
        ((EditText) pin.findViewById(R.id.pin_code)).setText(code);
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's click handling before the test reads the dialog's state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wrongPinKeepsTheDialogWithItsMessageAndTheRightOneOpensTheChannel() throws Exception {
        MainActivityMobile main = mainScreen(login(SERIAL_CARLOS, MAC_CARLOS));
        RecyclerView epg = guide(main);
        // Tapping channel row 3 brings up the PIN dialog instead of expanding it.
        row(epg, 3).performClick();
        AlertDialog pin = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        enterPin(pin, "1234");
        // A wrong PIN keeps the dialog open and shows the incorrect-password text.
        assertTrue(pin.isShowing() && pin.findViewById(R.id.pin_code_incorrect_password_tv).isShown());
        enterPin(pin, "0000");
        assertFalse(pin.isShowing());
        // After the right PIN, the same tap expands the channel; five rows means at least one
        // programme appeared under it.
        row(epg, 3).performClick();
        list(main.getWindow().getDecorView(), R.id.epg_fragment_list, 5);
        assertTrue(row(epg, 3).findViewById(R.id.epg_date_block).isShown());
    }
}
