/*
 * Walks the set-top box catch-up screen through its channel, date and programme columns, plays a
 * programme and steps to the previous one. It then reopens the screen as from the home screen and
 * expects the played channel, date and programme back, and finally searches the channels. column
 * finds a column's grid by fragment tag. awaitItems polls through StbScreens.await until the
 * adapter holds the expected count and at least one row is laid out. Logging in with the account
 * comes first, so the screens can read it.
 */
package com.tordanor.android.stb.ui.catchups;

import android.content.Intent;
import android.support.v17.leanback.widget.VerticalGridView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.StbScreens;
import com.tordanor.android.stb.ui.catchups.play.CatchUpPlayActivity;
import com.tordanor.android.stb.ui.catchups.start.CatchUpActivity;
import com.tordanor.android.stb.ui.common.lean.VerticalFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.concurrent.Callable;

import middleware.MiddlewareRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "dpad")
public class CatchUpActivityTest {
    @ClassRule
    public static final MiddlewareRule SERVER = new MiddlewareRule();

    /**
     * The fragment found by tag is cast to VerticalFragment, so the tag must name one.
     */
    private static VerticalGridView column(CatchUpActivity activity, String tag) {
        return ((VerticalFragment) activity.getFragmentManager().findFragmentByTag(tag)).getGridView();
    }

    private static void awaitItems(final VerticalGridView column, final int count) {
        StbScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count shows the data arrived, and a child count above zero shows that rows
                // exist for the getChildAt calls that follow.
                return column.getAdapter().getItemCount() == count && column.getChildCount() > 0;
            }
        });
    }

    @Test
    public void channelsDatesAndProgrammesPlayAndComeBackAsLeft() {
        StbScreens.logInWithAccount();
        final CatchUpActivity activity = StbScreens.open(CatchUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CatchUpActivity.class));
        VerticalGridView channels = column(activity, CatchUpActivity.TAG_CHANNEL_FRAGMENT);
        VerticalGridView dates = column(activity, CatchUpActivity.TAG_DATE_FRAGMENTS);
        final VerticalGridView programmes = column(activity, CatchUpActivity.TAG_PROGRAMS_FRAGMENT);
        // Two channels; News 24 is selected at the start, as the date count below shows.
        awaitItems(channels, 2);
        // News 24 keeps three days: today first, then back to three days ago.
        awaitItems(dates, 4);
        assertEquals(DateFormatUtils.getDayStr(new Date()),
                ((TextView) dates.getChildAt(0).findViewById(R.id.catch_up_date_item_date_tv)).getText().toString());

        // Sport Live's programmes; one plays, and previous steps to the one before it.
        channels.getChildAt(1).performClick();
        // Selecting Sport Live reloads the dates, now three.
        awaitItems(dates, 3);
        // Row 1 is used, so at least two rows are needed and a programme before it exists for
        // previous to step to.
        StbScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return programmes.getChildCount() > 1;
            }
        });
        View programme = programmes.getChildAt(1);
        // The time is as wide as its day and span need, so neither wraps and the end shows.
        TextView time = (TextView) programme.findViewById(R.id.catch_up_item_time);
        int width = time.getWidth();
        time.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(time.getMeasuredWidth(), width);
        String name = ((TextView) programme.findViewById(R.id.catch_up_item_name)).getText().toString();
        programme.performClick();
        Intent play = StbScreens.awaitStarted();
        assertEquals(CatchUpPlayActivity.class.getName(), play.getComponent().getClassName());
        CatchUpPlayActivity player = StbScreens.open(CatchUpPlayActivity.class, play);
        assertEquals("Sport Live", StbScreens.text(player, R.id.stb_player_info_title));
        assertEquals(name, StbScreens.text(player, R.id.stb_player_info_subtitle));
        player.findViewById(R.id.stb_player_prev).performClick();
        // The catch-up the player records as played must be the one named in the subtitle, and
        // different from the clicked one.
        final CatchupHelper played = UtilsCore.getPlayedCatchUpVideo(player);
        assertEquals(StbScreens.text(player, R.id.stb_player_info_subtitle), played.getName());
        assertNotEquals(name, played.getName());

        // The catch-up screen opened again (as from the home screen) comes back to the channel,
        // date and programme played.
        CatchUpActivity.moveToCatchUpsScreen(player, UtilsCore.getPlayedCatchUpChannel(player),
                UtilsCore.getPlayedCatchUpDate(player), played);
        // A new activity is built from the intent that moveToCatchUpsScreen started, so nothing
        // carries over from the first screen.
        final CatchUpActivity restored = StbScreens.open(CatchUpActivity.class, StbScreens.awaitStarted());
        final VerticalGridView restoredProgrammes = column(restored, CatchUpActivity.TAG_PROGRAMS_FRAGMENT);
        awaitItems(column(restored, CatchUpActivity.TAG_DATE_FRAGMENTS), 3);
        // Scans the laid-out programme rows for the selected one; the wait ends once it names the
        // played programme.
        StbScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View selected = null;
                for (int i = 0; i < restoredProgrammes.getChildCount(); i++) {
                    if (restoredProgrammes.getChildAt(i).isSelected()) {
                        selected = restoredProgrammes.getChildAt(i);
                    }
                }
                return selected != null && played.getName().equals(((TextView) selected.findViewById(R.id.catch_up_item_name)).getText().toString());
            }
        });

        // The channels can be searched; no match shows its text.
        restored.findViewById(R.id.stb_title_search_orb).performClick();
        EditText search = (EditText) restored.findViewById(R.id.stb_title_search_edit);
        // Searching "sport" leaves one channel; the orb is pressed before each search, and a term
        // with no match shows the no-channels message.
        search.setText("sport");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitItems(column(restored, CatchUpActivity.TAG_CHANNEL_FRAGMENT), 1);
        restored.findViewById(R.id.stb_title_search_orb).performClick();
        search.setText("no such channel");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, restored.findViewById(R.id.catch_up_no_channels_for_search_message).getVisibility());
        // Back clears the no-match message and leaves the screen open rather than finishing it.
        StbScreens.press(restored, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, restored.findViewById(R.id.catch_up_no_channels_for_search_message).getVisibility());
        assertTrue(!restored.isFinishing());
    }
}
