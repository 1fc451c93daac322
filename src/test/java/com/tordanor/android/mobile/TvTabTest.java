/*
 * Drives the mobile TV tab: the category filter, going to a channel by number, opening live TV,
 * unlocking a locked channel with the PIN, next-channel wrap-around, and how well the guide button
 * stands out on the marked card in both themes. The waitFor helpers poll until a list row or the
 * player's info shows the expected channel and programme, because data arrives asynchronously.
 * programmeInList and buttonOnCardContrast read values from the live TV list for the assertions.
 */
package com.tordanor.android.mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.mobile.ui.common.SelectableCardView;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.mobile.ui.tv.play.TVPlayActivityMobile;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TvTabTest extends MobileScreenTest {

    /**
     * Polls until the row at position exists and its name label equals name. A row that is not
     * laid out yet counts as not ready rather than failing. Name also serves as the wait's
     * description.
     */
    private static void waitForChannel(final RecyclerView channels, final int position, final String name) throws Exception {
        waitFor(name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View channel = row(channels, position);
                return channel != null && name.equals(((TextView) channel.findViewById(R.id.tv_channel_info_name)).getText().toString());
            }
        });
    }

    /**
     * The programme is checked with String.matches, so it is a whole-string regular expression;
     * the channel name must match exactly.
     */
    private static void waitForProgramme(final TVPlayActivityMobile tv, final String channel, final String programme) throws Exception {
        waitFor(channel + " " + programme, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return channel.equals(text(tv, R.id.tv_channel_info_name)) && text(tv, R.id.tv_channel_info_curr_programme).matches(programme);
            }
        });
    }

    @Test
    public void categoriesGoToAndLiveTvWithPinAndWrapAround() throws Exception {
        MainActivityMobile main = mainScreen(login(SERIAL_CARLOS, MAC_CARLOS));
        selectTab(main, R.string.tv_item_id);
        RecyclerView channels = list(main.getWindow().getDecorView(), R.id.tv_fragment_list, 1);
        assertEquals("News", text(main, R.id.main_filter_value));
        main.findViewById(R.id.main_drop_down_control).performClick();
        // Entry 2 of the drop-down, which the next assertion shows is Kids.
        row(list(main.getWindow().getDecorView(), R.id.drop_down_list, 3), 2).performClick();
        assertEquals("Kids", text(main, R.id.main_filter_value));
        waitForChannel(channels, 0, "Cartoon Town");

        EditText goTo = (EditText) main.findViewById(R.id.goto_filter_edit);
        // Number 2 has no channel in Kids, so a toast reports it and nothing starts; number 3
        // starts the player on Cartoon Town.
        goTo.setText("2");
        main.findViewById(R.id.goto_filter_icon).performClick();
        assertEquals(app().getString(R.string.mob_channel_no_found_text), ShadowToast.getTextOfLatestToast());
        goTo.setText("3");
        main.findViewById(R.id.goto_filter_icon).performClick();
        assertEquals("Cartoon Town", ((TVChannel) nextStarted().getParcelableExtra(TVPlayActivityMobile.KEY_CURRENT_CHANNEL)).getName());

        // Row 1 of Kids is Late Cinema, which is locked, so the player first shows the
        // locked-programme text instead of a programme.
        row(channels, 1).performClick();
        Intent lateCinema = nextStarted();
        TVPlayActivityMobile tv = start(TVPlayActivityMobile.class, lateCinema);
        waitForProgramme(tv, "Late Cinema", app().getString(R.string.mob_channel_locked_program_text));
        // The PIN is entered while the list still animates a row that changed, as when its
        // programmes have just come.
        RecyclerView tvChannels = list(tv.getWindow().getDecorView(), R.id.tv_fragment_list, 1);
        tvChannels.getAdapter().notifyItemChanged(0);
        row(tvChannels, 0);
        tapPlayerControl(tv, R.id.media_player_locked_btn);
        AlertDialog pin = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.pin_code)).setText("0000");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog's confirm before the lock
        // button's visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tv.findViewById(R.id.media_player_locked_btn).isShown());
        // Matches any label with text on both sides of " - ", which the unlocked channel shows in
        // place of the locked text.
        String now = ".+ - .+";

        // Next goes from Late Cinema to Cartoon Town, and next again wraps back to Late Cinema.
        tapPlayerControl(tv, R.id.media_player_next_btn);
        waitForProgramme(tv, "Cartoon Town", now);
        tapPlayerControl(tv, R.id.media_player_next_btn);
        // Late Cinema shows a programme again on return, so the PIN entered earlier still holds.
        waitForProgramme(tv, "Late Cinema", now);
        assertTrue(tv.findViewById(R.id.tv_item_manage_block).isShown());
    }

    /**
     * Returns the current-programme text of the row, or an empty string when that row is not laid
     * out. A regex check on the empty string then fails, and the polling tries again.
     */
    private static String programmeInList(RecyclerView channels, int position) {
        View channel = row(channels, position);
        return channel == null ? "" : ((TextView) channel.findViewById(R.id.tv_channel_info_curr_programme)).getText().toString();
    }

    @Test
    public void unlockedChannelShowsItsProgrammesOnTheCardAndInTheList() throws Exception {
        MainActivityMobile main = mainScreen(login(SERIAL_CARLOS, MAC_CARLOS));
        selectTab(main, R.string.tv_item_id);
        // Row 1 of the default category leads to Late Cinema, as the wait below confirms.
        row(list(main.getWindow().getDecorView(), R.id.tv_fragment_list, 2), 1).performClick();
        final TVPlayActivityMobile tv = start(TVPlayActivityMobile.class, nextStarted());
        waitForProgramme(tv, "Late Cinema", app().getString(R.string.mob_channel_locked_program_text));
        final RecyclerView channels = list(tv.getWindow().getDecorView(), R.id.tv_fragment_list, 2);
        // Waits until the channel's programmes have loaded and the list's row 1 shows a programme
        // span, so the unlock is tested with programmes already present.
        waitFor("programmes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tv.getCurrentVideo().isChildItemsLoaded() && programmeInList(channels, 1).matches(".+ - .+");
            }
        });
        tapPlayerControl(tv, R.id.media_player_locked_btn);
        AlertDialog pin = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.pin_code)).setText("0000");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the PIN, the player's label shows a programme span instead of the locked text.
        assertTrue(text(tv, R.id.tv_channel_info_curr_programme).matches(".+ - .+"));
        assertTrue(programmeInList(channels, 0).matches(".+ - .+"));
    }

    /**
     * Contrast of the guide button's text with the marked card of the live TV list.
     */
    private static double buttonOnCardContrast(Intent channel) throws Exception {
        // Starts a new player for the intent on each call, so it picks up the current theme, and
        // takes row 0 as the marked card. calculateContrast gives the WCAG ratio of the button
        // text against the card's default background colour: 1 for identical colours, up to 21 for
        // black on white.
        View card = row(list(start(TVPlayActivityMobile.class, channel).getWindow().getDecorView(), R.id.tv_fragment_list, 1), 0);
        int cardColor = ((SelectableCardView) card).getCardBackgroundColor().getDefaultColor();
        return ColorUtils.calculateContrast(((Button) card.findViewById(R.id.tv_block_all_epg_btn)).getCurrentTextColor(), cardColor);
    }

    @Test
    public void markedCardsButtonsStandOutInBothThemes() throws Exception {
        MainActivityMobile main = mainScreen(login(SERIAL_CARLOS, MAC_CARLOS));
        selectTab(main, R.string.tv_item_id);
        row(list(main.getWindow().getDecorView(), R.id.tv_fragment_list, 1), 0).performClick();
        Intent news = nextStarted();
        // The accent's orange on the orange card is 1.1; text is readable from 4.
        assertTrue(buttonOnCardContrast(news) > 4);
        // After switching to the dark theme, a new player is built, so the same threshold is
        // checked against the other theme's colours.
        main.findViewById(R.id.main_nd_info_use_black_theme).performClick();
        assertTrue(buttonOnCardContrast(news) > 4);
    }
}
