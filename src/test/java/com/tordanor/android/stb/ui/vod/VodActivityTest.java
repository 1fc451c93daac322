/*
 * Robolectric tests of the VOD screens on a D-pad device: the movie list screen and the player it
 * starts. The list screen holds a category strip and a fragment whose rows each have a title and a
 * movie list. awaitFirstRow waits for the first row's title and movie count, and the tests drive
 * them with keys and clicks. Clicking a movie starts VodPlayActivity with the movie list in its
 * intent, and the tests check controls, the end menu, saved positions and the PIN lock. One test
 * restarts the server so the session is unknown.
 */
package com.tordanor.android.stb.ui.vod;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.tordanor.android.core.data.Vod;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.StbScreens;
import com.tordanor.android.stb.ui.GuestStbActivity;
import com.tordanor.android.stb.ui.common.media.ListMediaPlayerActivity;
import com.tordanor.android.stb.ui.vod.play.VodPlayActivity;
import com.tordanor.android.stb.ui.vod.start.VodActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import middleware.MiddlewareRule;
import middleware.MiddlewareServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "dpad")
public class VodActivityTest {
    @ClassRule
    public static final MiddlewareRule SERVER = new MiddlewareRule();

    private VodActivity activity;

    /**
     * Rows are the children of the list fragment's root view, and each row holds its title at
     * index 0 and its movie list at index 1.
     */
    private ViewGroup row(int position) {
        return (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.vod_list).getView()).getChildAt(position);
    }

    /**
     * Waits for the first row to show the title and as many movies.
     */
    private void awaitFirstRow(final String title, final int movies) {
        StbScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A row is null until the list is built, and the adapter's item count is used
                // instead of laid-out children, so movies off screen still count.
                ViewGroup row = row(0);
                return row != null && title.equals(((TextView) row.getChildAt(0)).getText().toString())
                        && ((RecyclerView) row.getChildAt(1)).getAdapter().getItemCount() == movies;
            }
        });
    }

    /**
     * On a 1280 x 720 box, where the first movie lies nearer the orb than the wide strip's middle.
     */
    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi-dpad")
    public void categoriesSubCategoriesSearchAndPopularRows() {
        StbScreens.logInWithAccount();
        activity = StbScreens.open(VodActivity.class, null);
        awaitFirstRow("All", 5);
        ViewGroup strip = (ViewGroup) activity.findViewById(R.id.vod_category);
        assertEquals("All", ((TextView) strip.getChildAt(0)).getText().toString());
        // The popular movies come with an answer of their own.
        StbScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The popular row arrives with its own answer, so it may show up after the first
                // row.
                return row(1) != null;
            }
        });
        assertEquals("Popular", ((TextView) row(1).getChildAt(0)).getText().toString());
        // Down from the title bar's orb: the strip.
        activity.findViewById(R.id.stb_title_search_orb).requestFocus();
        // Down from the orb must land on the strip, which depends on the screen size in the
        // method's Config.
        StbScreens.pressOnWindow(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(strip.isFocused());

        // Right twice: Films, whose sub-categories pop up; choosing Comedy shows its one movie.
        StbScreens.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        StbScreens.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Down opens the sub-category popup of Films, and centre picks Comedy.
        StbScreens.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        StbScreens.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        awaitFirstRow("Comedy", 1);

        // Search from the title bar; nothing found shows its text; Back ends the search.
        StbScreens.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        StbScreens.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        EditText search = (EditText) activity.findViewById(R.id.stb_title_search_edit);
        search.setText("harbour");
        // The search is sent as the keyboard's search action, and the result row's title is the
        // string resource filled with the query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitFirstRow(activity.getString(R.string.stb_vod_search_result, "harbour"), 2);
        activity.findViewById(R.id.stb_title_search_orb).performClick();
        search.setText("no such film");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search that finds nothing shows the fail string as the row title and no movies.
        awaitFirstRow(activity.getString(R.string.stb_vod_search_fail), 0);
        StbScreens.press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, search.getVisibility());
        // After Back the first row goes back to All with its five movies.
        awaitFirstRow("All", 5);

        // A movie plays with the player's controls; at its end a menu offers replay, next and back.
        RecyclerView movies = (RecyclerView) row(0).getChildAt(1);
        // The title is read before the click so the player's title can be compared with it.
        String name = ((TextView) movies.getChildAt(0).findViewById(R.id.stb_vod_card_title)).getText().toString();
        movies.getChildAt(0).performClick();
        Intent play = StbScreens.awaitStarted();
        assertEquals(VodPlayActivity.class.getName(), play.getComponent().getClassName());
        // The started intent is opened as the player, so the player gets the movie list from that
        // intent.
        VodPlayActivity player = StbScreens.open(VodPlayActivity.class, play);
        assertEquals(name, StbScreens.text(player, R.id.stb_player_info_title));
        assertEquals(View.VISIBLE, player.findViewById(R.id.media_screen_player_control).getVisibility());
        // Back first hides the player controls without leaving the player.
        StbScreens.press(player, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, player.findViewById(R.id.media_screen_player_control).getVisibility());
        ((com.tordanor.android.core.media.TordanorVideo) player.findViewById(R.id.media_screen_video_layout)).onEnded();
        // onEnded is called on the video layout directly, as the end of playback would, and shows
        // the end menu.
        assertEquals(View.VISIBLE, player.findViewById(R.id.media_screen_end_menu).getVisibility());
        player.findViewById(R.id.media_player_end_menu_next).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.media_screen_end_menu).getVisibility());
        // Next plays another movie, so the title changes and the end menu closes.
        assertTrue(!name.equals(StbScreens.text(player, R.id.stb_player_info_title)));
        ((com.tordanor.android.core.media.TordanorVideo) player.findViewById(R.id.media_screen_video_layout)).onEnded();
        // Back from the end menu finishes the player.
        player.findViewById(R.id.media_player_end_menu_back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void theMoviePlayingWhenThePlayerStopsKeepsItsPosition() {
        StbScreens.logInWithAccount();
        activity = StbScreens.open(VodActivity.class, null);
        awaitFirstRow("All", 5);
        ((ViewGroup) row(0).getChildAt(1)).getChildAt(0).performClick();
        Intent play = StbScreens.awaitStarted();
        // A controller is kept so the player can be paused and stopped below.
        ActivityController<VodPlayActivity> controller = Robolectric.buildActivity(VodPlayActivity.class, play).setup();
        VodPlayActivity player = controller.get();
        player.findViewById(R.id.stb_player_next).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        String next = StbScreens.text(player, R.id.stb_player_info_title);
        ((VideoView) player.findViewById(R.id.def_player_video_view)).seekTo(42000);
        // Stopping is where the positions are checked afterwards.
        controller.pause().stop();
        ArrayList<Vod> movies = play.getParcelableArrayListExtra(ListMediaPlayerActivity.INTENT_PARAM_VIDEO_LIST);
        for (Vod movie : movies) {
            // Only the movie that was playing keeps 42000 and every other movie in the list starts
            // at 0; the name is the message of any failed assertion.
            assertEquals(movie.getName(), movie.getName().equals(next) ? 42000 : 0, player.getBeginPosition(movie));
        }
    }

    @Test
    public void categoriesThatFailAreToldAndLetTheKeysThrough() throws Exception {
        StbScreens.logInWithAccount();
        // A new start of the server knows no session: the categories come back unauthorised.
        MiddlewareServer.stop();
        MiddlewareServer.start();
        activity = StbScreens.open(VodActivity.class, null);
        // The unauthorised answer sends the box to the guest screen.
        assertEquals(GuestStbActivity.class.getName(), StbScreens.awaitStarted().getComponent().getClassName());
        activity.findViewById(R.id.stb_title_search_orb).requestFocus();
        StbScreens.pressOnWindow(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // Even after the failure, down from the orb still moves focus to the category strip.
        assertTrue(activity.findViewById(R.id.vod_category).isFocused());
    }

    @Test
    public void aLockedMovieAsksForThePinAndPlaysWithTheRightOne() {
        StbScreens.logInWithAccount();
        activity = StbScreens.open(VodActivity.class, null);
        awaitFirstRow("All", 5);
        ((ViewGroup) row(0).getChildAt(1)).getChildAt(0).performClick();
        final VodPlayActivity player = StbScreens.open(VodPlayActivity.class, StbScreens.awaitStarted());
        player.findViewById(R.id.stb_player_next).performClick();
        // Two presses of Next go from the first movie to Harbour Lights, which is locked.
        player.findViewById(R.id.stb_player_next).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Harbour Lights", StbScreens.text(player, R.id.stb_player_info_title));
        View pin = player.findViewById(R.id.media_screen_pin_code);
        for (int i = 0; i < 4; i++) {
            // 1111 is a wrong PIN, so the PIN view stays and the incorrect notice shows.
            StbScreens.press(player, KeyEvent.KEYCODE_1);
        }
        assertEquals(View.VISIBLE, pin.getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.stb_pin_code_incorrect).getVisibility());
        for (int i = 0; i < 4; i++) {
            // 0000 is accepted and hides the PIN view.
            StbScreens.press(player, KeyEvent.KEYCODE_0);
        }
        assertEquals(View.GONE, pin.getVisibility());
        StbScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The shadow video view records the URI given to the player, and its path must
                // hold /vod/503/, so the locked movie starts only after the right PIN.
                String played = Shadows.shadowOf((VideoView) player.findViewById(R.id.def_player_video_view)).getVideoURIString();
                return played != null && played.contains("/vod/503/");
            }
        });
    }
}
