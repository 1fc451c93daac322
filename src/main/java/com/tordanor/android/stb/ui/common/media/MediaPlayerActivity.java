/*
 * Full-screen playback screen, generic over a parcelable video type E; subclasses supply the
 * switcher logic, the info panel, the begin position of a video and how a position is saved. The
 * video to play comes from the launching intent or, after recreation, from the saved state, and
 * onStart plays it through switchVideo, which sets the begin position, delegates to switchOnVideo
 * and labels the previous and next buttons from the switcher. Key and touch input first reveal the
 * control bar, whose hiding is driven by runnables posted on that view. The end menu and the
 * control bar feed replay, next, previous and back back into the same player, and when the player
 * reports a stop the current position is saved for previousVideo.
 */
package com.tordanor.android.stb.ui.common.media;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.BaseStbActivity;
import com.tordanor.android.stb.ui.pincode.PinCodeLayout;

import java.util.List;

public abstract class MediaPlayerActivity<E extends Parcelable> extends BaseStbActivity implements TordanorVideo.VideoListener {

    /**
     * Bundle key for the video being watched in saved state; INTENT_PARAM_CHOSEN_VIDEO is the
     * extra read on a fresh launch instead.
     */
    public static final String BUNDLE_PARAM_CHOSEN_VIDEO = "bundle_chosen_video";
    public static final String INTENT_PARAM_CHOSEN_VIDEO = "chosen_video";
    public static final String KEY_VIDEO_CURRENT_POSITION = "KEY_VIDEO_CURRENT_POSITION";

    protected TordanorVideo tordanorVideo;
    protected E chosenVideo;
    /**
     * The video whose position onStopVideo saves; switchVideo(E) sets it to the outgoing video,
     * and onStop sets it to the one playing.
     */
    private E previousVideo;
    protected VideoSwitcherLogic<E> videoSwitcherLogic;
    protected @Nullable ViewGroup infoLayout;

    private static final int PLAYER_ANIMATION_DELAY = 400;
    private static final int PLAYER_ANIMATION_POST_START_DELAY = 4000;

    private MediaPlayerControl mediaPlayerControl;
    private MediaPlayerEndMenu mediaPlayerEndMenu;
    private int animYTranslation;
    /**
     * Hides only the info panel; showInfo posts it 4000 ms after showing the panel, and a touch
     * other than a release cancels it.
     */
    private final Runnable mediaPlayerInfoHideRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("VIDEO","hide media player info Runnable ");
            if (infoLayout!=null)
                infoLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Hides the info panel, then schedules lostFocusRunnable to hide the bar after 400 + 4000 =
     * 4400 ms; showMediaPlayerControl removes both callbacks first, so each new input restarts
     * that countdown.
     */
    private final Runnable hideControlRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("VIDEO", "hide media player !! ");
            if (infoLayout!=null)
                infoLayout.setVisibility(View.GONE);
            mediaPlayerControl.postDelayed(lostFocusRunnable,PLAYER_ANIMATION_DELAY+PLAYER_ANIMATION_POST_START_DELAY);
        }
    };

    private final Runnable animateYRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("VIDEO", "hide media player info ");
            if (infoLayout!=null)
                infoLayout.setVisibility(View.GONE);

            mediaPlayerControl.animate()
                    .setDuration(PLAYER_ANIMATION_DELAY)
                    .setStartDelay(PLAYER_ANIMATION_POST_START_DELAY)
                    .translationY(animYTranslation)
                    .withEndAction(lostFocusRunnable);
        }
    };

    /**
     * The bar is left visible while in speed mode, so a rewind or fast-forward in progress keeps
     * its controls on screen.
     */
    private final Runnable lostFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mediaPlayerControl.isSpeedMode())
                hideMediaPlayerControl();
        }
    };

    /**
     * Routes the switcher's chosen video into switchVideo; the trailer form skips the
     * begin-position and previousVideo handling, and programme lists are ignored here.
     */
    private final VideoSwitcherLogic.VideoSwitchListener<E> videoSwitchListener = new VideoSwitcherLogic.VideoSwitchListener<E>() {
        @Override
        public void onVideoSwitch(E video) {
            switchVideo(video);
        }

        @Override
        public void onVideoSwitch(E video, boolean isTrailer) {
            switchVideo(video, isTrailer);
        }

        @Override
        public void onChannelsProgramsLoaded(E video, List<Programme> programmesList) {
        }
    };

    private View.OnTouchListener infoTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any action other than a release cancels the pending info hide and shows the bar with
            // no hide timer; the release then schedules the hide 4000 ms later, and returning
            // false lets the touch continue.
            if (event.getAction()!= MotionEvent.ACTION_UP) {
                if (infoLayout != null) {
                    infoLayout.removeCallbacks(mediaPlayerInfoHideRunnable);

                }
                showMediaPlayerControl(false);
            } else {
                mediaPlayerControl.postDelayed(hideControlRunnable, PLAYER_ANIMATION_POST_START_DELAY);
            }

            return false;
        }
    };

    /**
     * Previous and next step the switcher up or down and then refresh the info panel; rewind and
     * fast-forward show the bar, starting the hide timer only when the bar is not in speed mode.
     */
    private final MediaPlayerControl.MediaPlayerInterface onPlayControl = new MediaPlayerControl.MediaPlayerInterface() {
        @Override
        public void onPrevBtn() {
            videoSwitcherLogic.switchVideoUp();
            refreshInfo();
        }

        @Override
        public void onPlayBtn() {

        }

        @Override
        public void onPauseBtn() {

        }

        @Override
        public void onNextBtn() {
            videoSwitcherLogic.switchVideoDown();
            refreshInfo();
        }

        @Override
        public void onRwBackBtn() {
            showMediaPlayerControl(!mediaPlayerControl.isSpeedMode());
        }

        @Override
        public void onFastForwardBtn() {
            showMediaPlayerControl(!mediaPlayerControl.isSpeedMode());
        }
    };

    /**
     * Replay restarts the same player, next steps the switcher down without refreshing the info
     * panel, and back closes the screen.
     */
    private final MediaPlayerEndMenu.OnMenuControlsClickListener onMenuControlsClickListener = new MediaPlayerEndMenu.OnMenuControlsClickListener() {
        @Override
        public void onReplayClick() {
            tordanorVideo.restartPlaying();
        }

        @Override
        public void onNextClick() {
            videoSwitcherLogic.switchVideoDown();
        }

        @Override public void onBackClick() {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player_stb);


        // A null bundle means a fresh launch, so the video comes from the intent extra; otherwise
        // it is the one written by onSaveInstanceState.
        if (savedInstanceState == null) {
            chosenVideo = getIntent().getParcelableExtra(INTENT_PARAM_CHOSEN_VIDEO);
        } else {
            chosenVideo = savedInstanceState.getParcelable(BUNDLE_PARAM_CHOSEN_VIDEO);
        }

        tordanorVideo = findViewById(R.id.media_screen_video_layout);
        tordanorVideo.setAnnouncePresenter(announcePresenter);
        tordanorVideo.setAppTordanor((AppTordanor) getApplication());
        // Registers this screen for the player's callbacks, of which only onStopVideo acts.
        tordanorVideo.addTordanorVideoViewListener(this);
        ((PinCodeLayout) findViewById(R.id.media_screen_pin_code)).addPinCodeClient(tordanorVideo);

        mediaPlayerEndMenu = findViewById(R.id.media_screen_end_menu);
        mediaPlayerEndMenu.setTordanorVideoListener(onMenuControlsClickListener);
        mediaPlayerEndMenu.setTordanorVideoView(tordanorVideo);

        // Created here so that onStart's switchVideo can already read the previous and next names
        // from it.
        videoSwitcherLogic = createSwitcherLogic();
        videoSwitcherLogic.setLogicListener(videoSwitchListener);
        mediaPlayerControl = findViewById(R.id.media_screen_player_control);

        mediaPlayerControl.setTordanorVideoView(tordanorVideo);
        mediaPlayerControl.setListener(onPlayControl);
        // Starts the 4400 ms countdown, so the bar shown at launch hides itself unless input
        // arrives.
        mediaPlayerControl.post(hideControlRunnable);
        mediaPlayerControl.requestFocus();
        // The subclass fills the control's info container when there is one; infoLayout is
        // nullable, so every use here checks it first.
        if (mediaPlayerControl.getInfoLayout() != null) {
             inflateInfoLayout(mediaPlayerControl.getInfoLayout());
        }

        animYTranslation = 0;

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return after onStop, so chosenVideo is replayed from
        // the begin position the subclass reports for it.
        switchVideo(chosenVideo);
    }

    @Override
    protected void onStop() {
        // Stopping here ends the video playing now, so its position is stored under it.
        previousVideo = chosenVideo;
        if (tordanorVideo != null) tordanorVideo.stopPlayer();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Takes the switcher's current video, so recreation resumes whatever the user switched to
        // rather than the video first launched.
        chosenVideo = videoSwitcherLogic.getCurrentVideo();
        outState.putParcelable(BUNDLE_PARAM_CHOSEN_VIDEO, chosenVideo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean isFullScreenNecessary() {
        return true;
    }

    protected abstract VideoSwitcherLogic<E> createSwitcherLogic();

    protected abstract void inflateInfoLayout(ViewGroup infoLayout);

    protected abstract void refreshInfo();

    protected abstract void switchOnVideo(E video);

    protected abstract void switchOnVideo(E video, boolean isTrailer);

    /**
     * Delegates and updates the button labels only; chosenVideo, previousVideo and the begin
     * position stay as they were.
     */
    private void switchVideo(E chosenVideo, boolean isTrailer) {
        switchOnVideo(chosenVideo, isTrailer);
        mediaPlayerControl.setPreviousVideoName(videoSwitcherLogic.getNameVideoUp());
        mediaPlayerControl.setNextVideoName(videoSwitcherLogic.getNameVideoDown());
    }

    private void switchVideo(E chosenVideo) {
        // remember the outgoing video so its position can be saved when playback stops
        previousVideo = this.chosenVideo;
        // Set before switchOnVideo so playback of the new video starts from its stored point.
        tordanorVideo.setBeginPosition(getBeginPosition(chosenVideo));
        this.chosenVideo = chosenVideo;
        switchOnVideo(chosenVideo);
        mediaPlayerControl.setPreviousVideoName(videoSwitcherLogic.getNameVideoUp());
        mediaPlayerControl.setNextVideoName(videoSwitcherLogic.getNameVideoDown());
    }

    public abstract long getBeginPosition(E video);

    public abstract void saveLatestPosition(E video, long position);

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back hides a visible bar and is consumed, and only reaches the default handling when the
        // bar is already hidden; other key presses while the end menu is hidden show the bar and
        // restart its hide timer.
        boolean res = true;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)){
            if (mediaPlayerControl.getVisibility() == View.VISIBLE) {
                hideMediaPlayerControl();
            } else {
                res = super.dispatchKeyEvent(event);
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && mediaPlayerEndMenu.getVisibility() != View.VISIBLE) {
            Log.d("VIDEO", "dispatchKeyEvent ");
            // a key press on hidden controls only reveals them and is consumed
            boolean hasFocus = mediaPlayerControl.getVisibility() == View.VISIBLE;
            showMediaPlayerControl(true);
            if (hasFocus) {
                res = super.dispatchKeyEvent(event);
            } else {
                res = true;
            }
        } else {
            res = super.dispatchKeyEvent(event);
        }

        return res;
    }

    /**
     * Both pending hide callbacks are removed before showing, so an earlier timer cannot hide the
     * bar early; with false the bar stays until something else hides it.
     */
    private void showMediaPlayerControl(boolean startHideAnimation) {
        mediaPlayerControl.removeCallbacks(hideControlRunnable);
        mediaPlayerControl.removeCallbacks(lostFocusRunnable);
        mediaPlayerControl.setVisibility(View.VISIBLE);
        if (startHideAnimation) {
            mediaPlayerControl.post(hideControlRunnable);
        }
    }

    /**
     * Hiding also leaves speed mode, returning playback to normal speed.
     */
    private void hideMediaPlayerControl() {
        mediaPlayerControl.setVisibility(View.GONE);

        if (mediaPlayerControl.isSpeedMode()) {
            mediaPlayerControl.setNormalSpeed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean res = false;
        // Touches pass straight through while the end menu or info panel is visible, and for every
        // release; other touches show the bar with its hide timer.
        if (mediaPlayerEndMenu.getVisibility() == View.VISIBLE ||
                (infoLayout != null &&
                        infoLayout.getVisibility() == View.VISIBLE ) ||
                ev.getAction() == MotionEvent.ACTION_UP) {
            res = super.dispatchTouchEvent(ev);
        } else {
            Log.d("VIDEO", "dispatchTouchEvent ");
            if (mediaPlayerControl.getVisibility() != View.VISIBLE) {
                Log.d("VIDEO", "dispatchTouchEvent mediaPlayerControl.getVisibility()!=View.VISIBLE");
                showMediaPlayerControl(true);
                // A touch on a hidden bar is consumed, so it only reveals the controls.
                return true;
            } else {
                Log.d("VIDEO", "dispatchTouchEvent mediaPlayerControl.getVisibility()==View.VISIBLE");
                showMediaPlayerControl(true);
                res = super.dispatchTouchEvent(ev);
            }
        }

        return res;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Enter or the centre key, with both the end menu and the bar hidden, shows and focuses
        // the bar and starts its hide countdown.
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) &&
                mediaPlayerEndMenu.getVisibility() != View.VISIBLE && mediaPlayerControl.getVisibility() != View.VISIBLE) {
            mediaPlayerControl.setVisibility(View.VISIBLE);
            mediaPlayerControl.requestFocus();
            mediaPlayerControl.post(hideControlRunnable);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        // Acts on key release: the menu key shows the info panel unless the end menu is up.
        if (keyCode == KeyEvent.KEYCODE_MENU && mediaPlayerEndMenu.getVisibility() != View.VISIBLE) {
            Log.d("VIDEO", "Menu key");
            showInfo();
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Shows the panel and schedules mediaPlayerInfoHideRunnable 4000 ms later; nothing happens
     * when there is no info panel.
     */
    private void showInfo(){
        if (infoLayout != null) {
            infoLayout.setVisibility(View.VISIBLE);
            infoLayout.postDelayed(mediaPlayerInfoHideRunnable, PLAYER_ANIMATION_POST_START_DELAY);
        }
    }

    /**
     * Start, pause, prepare and end events need nothing here; the end menu registers its own
     * listener for onEnded.
     */
    @Override
    public void onStartVideo() {

    }

    @Override
    public void onPauseVideo() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onEnded() {

    }

    @Override
    public void onStopVideo() {
        if (tordanorVideo != null) {
            long currentPosition = tordanorVideo.getCurrentPosition();
            Log.d(MediaPlayerActivity.class.getSimpleName(), " tordanorVideo != null currentPosition=  " + currentPosition);
            // The position is stored against previousVideo: the video replaced by the latest
            // switchVideo, or the one playing when the screen stops.
            this.saveLatestPosition(previousVideo, currentPosition);
        }
    }
}
