/*
 * Drives the mobile video-on-demand screens: opening a film from the list, switching between the
 * film and its trailer, search with next-item stepping, the second sub-category filter, unlocking
 * a locked film with the PIN, and a check that stray touches on the progress bar leave a single
 * refresh loop. waitForVod polls for the info name and waitForPlayed polls the video view's
 * recorded URI, because loading happens off the main thread. enterPin taps the lock control, types
 * into the PIN dialog, confirms and idles the looper.
 */
package com.tordanor.android.mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.mobile.ui.vod.play.VodPlayActivityMobile;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VodTest extends MobileScreenTest {

    private static void waitForVod(final VodPlayActivityMobile vod, final String name) throws Exception {
        waitFor(name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.equals(text(vod, R.id.mob_vod_info_name));
            }
        });
    }

    private static void waitForPlayed(final VodPlayActivityMobile vod, final String path) throws Exception {
        waitFor(path, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The shadow records the URI given to the video view and is null until one is set.
                // The substring match lets callers pass a path prefix such as /vod/.
                String played = shadowOf((VideoView) vod.findViewById(R.id.def_player_video_view)).getVideoURIString();
                return played != null && played.contains(path);
            }
        });
    }

    @Test
    public void playTrailerAndPlayMovieSwitchBetweenTheFilmAndItsTrailer() throws Exception {
        MainActivityMobile main = mainScreen(login(SERIAL_CARLOS, MAC_CARLOS));
        selectTab(main, R.string.vod_item_id);
        row(list(main.getWindow().getDecorView(), R.id.mob_vod_list, 1), 0).performClick();
        VodPlayActivityMobile vod = start(VodPlayActivityMobile.class, nextStarted());
        waitForVod(vod, "The Quiet Harbour");
        // The film plays as soon as the screen opens; the trailer button switches to trailer.m3u8
        // of the same item 501, and the movie button switches back.
        waitForPlayed(vod, "/vod/501/index.m3u8");
        vod.findViewById(R.id.mob_vod_info_play_trailer).performClick();
        waitForPlayed(vod, "/vod/501/trailer.m3u8");
        vod.findViewById(R.id.mob_vod_info_play_movie).performClick();
        waitForPlayed(vod, "/vod/501/index.m3u8");
    }

    @Test
    public void fingersOutsideTheBarLeaveOneRefreshLoop() throws Exception {
        VodPlayActivityMobile.moveToPlayActivity(mainScreen(login(SERIAL_CARLOS, MAC_CARLOS)), false, 0, 2, "Harbour");
        VodPlayActivityMobile vod = start(VodPlayActivityMobile.class, nextStarted());
        waitForPlayed(vod, "/vod/");
        VideoView video = (VideoView) vod.findViewById(R.id.def_player_video_view);
        // The shadow has no real media, so the test sets a 600000 ms (10 minute) duration and
        // fires the prepared callback itself; the next assertion shows this starts playback.
        shadowOf(video).setDuration(600000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        View bar = vod.findViewById(R.id.media_progress_bar);
        // Three moves at negative coordinates, outside the bar's bounds; the tick count below
        // shows they do not add refresh loops.
        for (int i = 0; i < 3; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -10, -10, 0));
        }
        // Clearing the log first means only entries from the following 3500 ms of looper time are
        // counted.
        ShadowLog.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        int ticks = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("REFRESH")) {
            ticks += item.msg.contains("current position") ? 1 : 0;
        }
        // Three "current position" entries in 3500 ms is what a single loop yields at the expected
        // rate; each extra loop would add its own entries.
        assertEquals(3, ticks);
    }

    /**
     * Idling after confirm lets the PIN check's result reach the views before the caller asserts
     * on them.
     */
    private static void enterPin(VodPlayActivityMobile vod, String pin) {
        tapPlayerControl(vod, R.id.media_player_locked_btn);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pin_code)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoriesSearchAndPlaybackWithInfoAndPrevNext() throws Exception {
        final MainActivityMobile main = mainScreen(login(SERIAL_CARLOS, MAC_CARLOS));
        selectTab(main, R.string.vod_item_id);
        View screen = main.getWindow().getDecorView();
        list(screen, R.id.mob_vod_list, 2);
        assertEquals("Films", text(main, R.id.main_filter_value));

        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        assertTrue(search.isVisible());
        // The search action must be expanded before its SearchView takes a query. Passing true
        // submits the query, and the wait ends when the list holds the two Harbour matches.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Harbour", true);
        waitFor("search", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) main.findViewById(R.id.mob_vod_list)).getAdapter().getItemCount() == 2;
            }
        });
        // Row 1 of the results is Harbour Lights, which has no trailer button. Next moves to The
        // Quiet Harbour, which has one, and next again returns to Harbour Lights, so next steps
        // through the search results.
        row(list(screen, R.id.mob_vod_list, 2), 1).performClick();
        Intent play = nextStarted();
        assertEquals(VodPlayActivityMobile.class.getName(), play.getComponent().getClassName());

        VodPlayActivityMobile vod = start(VodPlayActivityMobile.class, play);
        waitForVod(vod, "Harbour Lights");
        assertFalse(vod.findViewById(R.id.mob_vod_info_play_trailer).isShown());
        tapPlayerControl(vod, R.id.media_player_next_btn);
        waitForVod(vod, "The Quiet Harbour");
        assertTrue(vod.findViewById(R.id.mob_vod_info_play_trailer).isShown());
        tapPlayerControl(vod, R.id.media_player_next_btn);
        waitForVod(vod, "Harbour Lights");
    }

    @Test
    public void subCategoriesInTheSecondFilter() throws Exception {
        MainActivityMobile main = mainScreen(login(SERIAL_CARLOS, MAC_CARLOS));
        View screen = main.getWindow().getDecorView();
        final RecyclerView films = list(screen, R.id.mob_vod_list, 3);
        // The main filter starts on Films, which has sub-categories, so the second drop-down is
        // shown.
        assertTrue(main.findViewById(R.id.additional_drop_down_control).isShown());
        main.findViewById(R.id.additional_drop_down_control).performClick();
        // Entry 1 of the two sub-categories is Comedy, and the film list then narrows to its
        // single film.
        row(list(screen, R.id.drop_down_list, 2), 1).performClick();
        assertEquals("Comedy", text(main, R.id.additional_filter_value));
        waitFor("Comedy's film", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return films.getAdapter().getItemCount() == 1
                        && "Two Left Feet".equals(((TextView) row(films, 0).findViewById(R.id.mob_vod_item_name)).getText().toString());
            }
        });

        // Choosing Documentaries in the main filter hides the whole second-filter container.
        main.findViewById(R.id.main_drop_down_control).performClick();
        row(list(screen, R.id.drop_down_list, 2), 1).performClick();
        assertEquals("Documentaries", text(main, R.id.main_filter_value));
        assertFalse(main.findViewById(R.id.additional_drop_down_control_container).isShown());
    }

    @Test
    public void aLockedMovieAsksForThePinAndPlaysWithTheRightOne() throws Exception {
        VodPlayActivityMobile.moveToPlayActivity(mainScreen(login(SERIAL_CARLOS, MAC_CARLOS)), false, 1, 2, "Harbour");
        final VodPlayActivityMobile vod = start(VodPlayActivityMobile.class, nextStarted());
        waitForVod(vod, "Harbour Lights");
        // A wrong PIN keeps the lock control and shows the incorrect-password text inside the
        // player controls; the right PIN removes the lock and starts film 503.
        enterPin(vod, "1234");
        assertTrue(vod.findViewById(R.id.media_player_locked_btn).isShown());
        assertTrue(vod.findViewById(R.id.media_screen_player_control).findViewById(R.id.pin_code_incorrect_password_tv).isShown());
        enterPin(vod, "0000");
        assertFalse(vod.findViewById(R.id.media_player_locked_btn).isShown());
        waitForPlayed(vod, "/vod/503/");
    }
}
