/*
 * Generic base for full-screen video players, typed by the parcelable video item. Subclasses
 * supply the switcher logic, how a video starts playing and what fills the info layout. This class
 * wires the TordanorVideo view, the control bar, the end menu and the optional info layout
 * together, and routes key and touch input to show the control bar and restart its auto-hide. The
 * playback position and the chosen video survive recreation through the saved-state bundle. They
 * are replayed in onStart with setBeginPosition followed by switchOnVideo. The control bar hides
 * by sliding animYTranslation pixels after a delay, then clearing its focus and going GONE.
 */
package com.tordanor.android.stb16.ui;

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
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.common.media.MediaPlayerControl;
import com.tordanor.android.stb16.ui.common.media.MediaPlayerEndMenu;

import java.util.List;

public abstract class MediaPlayerActivity<E extends Parcelable> extends BaseActivity {

    public static final String KEY_VIDEO_CURRENT_POSITION = "KEY_VIDEO_CURRENT_POSITION";
    public static final String BUNDLE_PARAM_CHOSEN_VIDEO = "bundle_chosen_video";
    public static final String INTENT_PARAM_CHOSEN_VIDEO = "chosen_video";
    /**
     * Both values are in milliseconds. 400 is the slide duration; 4000 is the wait before the
     * slide starts and the delay before a shown info layout auto-hides.
     */
    private static final int PLAYER_ANIMATION_DELAY = 400;
    private static final int PLAYER_ANIMATION_POST_START_DELAY = 4000;

    /**
     * Distance the control bar slides while hiding. It is 0 for non-D-pad navigation, so the bar
     * stays in place and simply disappears when the animation ends. Under D-pad navigation it is
     * the display height.
     */
    private int animYTranslation;

    protected TordanorVideo tordanorVideo;
    protected E chosenVideo;
    protected VideoSwitcherLogic<E> videoSwitcherLogic;
    @Nullable
    protected ViewGroup infoLayout;

    /**
     * Position the next playback starts from. It is restored from the bundle and refreshed from
     * the player in onSaveInstanceState. It is not updated when the player stops.
     */
    private long currentPosition;
    private MediaPlayerControl mediaPlayerControl;
    private MediaPlayerEndMenu mediaPlayerEndMenu;

    private final Runnable mediaPlayerInfoHideRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("VIDEO", "hide media player info Runnable ");
            if (infoLayout != null) {
                infoLayout.setVisibility(View.GONE);
            }
        }
    };

    private final Runnable hideControlRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("VIDEO", "hide media player !! ");
            if (infoLayout != null) {
                infoLayout.setVisibility(View.GONE);
            }
            mediaPlayerControl.animate().setDuration(8).translationY(animYTranslation).withEndAction(lostFocusRunnable);
        }
    };

    /**
     * Hides the info layout at once, then waits 4000 ms before sliding the bar out over 400 ms,
     * and finally runs lostFocusRunnable. Reposting it restarts the countdown only because
     * showMediaPlayerControl first removes the pending post and cancels the animation.
     */
    private final Runnable animateYRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("VIDEO", "hide media player info ");
            if (infoLayout != null) {
                infoLayout.setVisibility(View.GONE);
            }
            mediaPlayerControl.animate()
                    .setDuration(PLAYER_ANIMATION_DELAY)
                    .setStartDelay(PLAYER_ANIMATION_POST_START_DELAY)
                    .translationY(animYTranslation)
                    .withEndAction(lostFocusRunnable);
        }
    };

    /**
     * Clears focus before going GONE, so D-pad focus does not stay on the hidden buttons.
     */
    private final Runnable lostFocusRunnable = new Runnable() {
        @Override
        public void run() {
            mediaPlayerControl.clearFocus();
            mediaPlayerControl.setVisibility(View.GONE);
        }
    };

    /**
     * Only the single-argument onVideoSwitch acts, by playing the next video; the other two
     * callbacks are ignored here.
     */
    private final VideoSwitcherLogic.VideoSwitchListener<E> videoSwitchListener = new VideoSwitcherLogic.VideoSwitchListener<E>() {

        @Override
        public void onVideoSwitch(E nextVideo) {
            switchOnVideo(nextVideo);
        }

        @Override
        public void onVideoSwitch(E nextVideo, boolean isTrailer) {
        }

        @Override
        public void onChannelsProgramsLoaded(E currentVideo, List<Programme> actualPrograms) {
        }
    };

    private View.OnTouchListener infoTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch other than ACTION_UP cancels the pending info auto-hide and shows the bar
            // without scheduling a slide. ACTION_UP posts the slide 4000 ms out, and the
            // runnable's own 4000 ms start delay follows. The info layout therefore hides about 4
            // s after release and the bar starts sliding about 8 s after release. Returning false
            // lets the touch carry on to the views.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                if (null != infoLayout) {
                    infoLayout.removeCallbacks(mediaPlayerInfoHideRunnable);
                }
                showMediaPlayerControl(false);
            } else {
                mediaPlayerControl.postDelayed(animateYRunnable, PLAYER_ANIMATION_POST_START_DELAY);
            }
            return false;
        }
    };

    private final MediaPlayerControl.MediaPlayerInterface onPlayControl = new MediaPlayerControl.MediaPlayerInterface() {

        @Override
        public void onPauseBtn() {
        }

        @Override
        public void onPlayBtn() {
        }

        // Prev maps to switchVideoUp and next to switchVideoDown. refreshInfo runs afterwards so
        // the subclass can update the info it shows.
        @Override
        public void onPrevBtn() {
            videoSwitcherLogic.switchVideoUp();
            refreshInfo();
        }

        @Override
        public void onNextBtn() {
            videoSwitcherLogic.switchVideoDown();
            refreshInfo();
        }

        @Override
        public void onFastForwardBtn() {
        }

        @Override
        public void onRwBackBtn() {
        }

        @Override
        public void hideControl() {
            hideMediaPlayerControl();
        }
    };

    private final MediaPlayerEndMenu.OnMenuControlsClickListener onMenuControlsClickListener = new MediaPlayerEndMenu.OnMenuControlsClickListener() {
        @Override
        public void onReplayClick() {
            // The end menu's next action switches down without calling refreshInfo, unlike the
            // control bar's next button.
            tordanorVideo.restartPlaying();
        }

        @Override
        public void onNextClick() {
            videoSwitcherLogic.switchVideoDown();
        }

        @Override
        public void onBackClick() {
            finish();
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player_stb16);

        // A fresh launch reads the video from the intent and leaves currentPosition at 0. A
        // recreation reads both from the keys that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            chosenVideo = getIntent().getParcelableExtra(INTENT_PARAM_CHOSEN_VIDEO);
        } else {
            currentPosition = savedInstanceState.getLong(KEY_VIDEO_CURRENT_POSITION, 0l);
            chosenVideo = savedInstanceState.getParcelable(BUNDLE_PARAM_CHOSEN_VIDEO);
        }
        Log.d("MediaPlayerActivity", "onCreate currentPosition=  " + currentPosition);
        tordanorVideo = (TordanorVideo) findViewById(R.id.media_screen_video_layout);
        tordanorVideo.setAnnouncePresenter(announcePresenter);
        tordanorVideo.setAppTordanor((AppTordanor) getApplication());

        mediaPlayerEndMenu = (MediaPlayerEndMenu) findViewById(R.id.media_screen_end_menu);
        mediaPlayerEndMenu.setTordanorVideoListener(onMenuControlsClickListener);
        mediaPlayerEndMenu.setTordanorVideoView(tordanorVideo);
        // The switcher and its listener must exist before onStart calls switchOnVideo, and before
        // any control bar button can call switchVideoUp or switchVideoDown.
        videoSwitcherLogic = createSwitcherLogic();
        videoSwitcherLogic.setLogicListener(videoSwitchListener);

        mediaPlayerControl = (MediaPlayerControl) findViewById(R.id.media_screen_player_control);
        mediaPlayerControl.setTordanorVideoView(tordanorVideo);
        mediaPlayerControl.setListener(onPlayControl);
        // The auto-hide countdown starts at launch, so the bar is shown for about 4 s before it
        // slides away.
        mediaPlayerControl.post(animateYRunnable);
        mediaPlayerControl.requestFocus();

        infoLayout = (ViewGroup) findViewById(R.id.media_screen_info_layout);

        // The info layout is optional. Without an activity-level one, subclass content goes into
        // the control bar's own info layout if it has one; with neither, inflateInfoLayout is not
        // called. Only the activity-level layout gets the touch listener and can be shown by the
        // Menu key.
        if (infoLayout != null) {
            infoLayout.setVisibility(View.GONE);
            infoLayout.setOnTouchListener(infoTouchListener);
            inflateInfoLayout(infoLayout);
        } else {
            if (mediaPlayerControl.getInfoLayout() != null) inflateInfoLayout(mediaPlayerControl.getInfoLayout());
        }

        // This runs after the post above, but posted runnables run only once onCreate returns, so
        // animateYRunnable reads the final value.
        if (!UtilsCore.isDPadMethodNavigationConfiguration(this)) {
            animYTranslation = 0;
        } else {
            animYTranslation = UtilsCore.getDisplaySize(this).y;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("MediaPlayerActivity", "onRestoreInstanceState currentPosition=  " + currentPosition);
        // A nonzero position already restored in onCreate is kept; the bundle is read here only
        // when that left 0.
        if (currentPosition == 0) {
            currentPosition = savedInstanceState.getLong(KEY_VIDEO_CURRENT_POSITION, 0l);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The start position is set before switchOnVideo, the same order
        // onResumeAfterBackgroundOnPause uses.
        tordanorVideo.setBeginPosition(currentPosition);
        switchOnVideo(chosenVideo);
    }

    @Override
    protected void onStop() {
        Log.d("MediaPlayerActivity", "onStop()  (fortagBaseActivity)=  " + currentPosition);
        Log.d("MediaPlayerActivity", "onStop()  (fortagBaseActivity) tordanorVideo=  " + tordanorVideo);

        // The player stops before super.onStop, every time the activity leaves the screen.
        if (tordanorVideo != null)
            tordanorVideo.stopPlayer();

        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("MediaPlayerActivity", "onSaveInstanceState currentPosition=  " + currentPosition);
        // The live position and the switcher's current video are snapshotted, because the user may
        // have switched videos since launch. Without this, a recreation would replay the
        // originally chosen item from the old position.
        if (tordanorVideo != null) {
            currentPosition = tordanorVideo.getCurrentPosition();
            chosenVideo = videoSwitcherLogic.getCurrentVideo();
            Log.d("MediaPlayerActivity", "onSaveInstanceState tordanorVideo != null currentPosition=  " + currentPosition);
        }
        outState.putLong(KEY_VIDEO_CURRENT_POSITION, currentPosition);
        outState.putParcelable(BUNDLE_PARAM_CHOSEN_VIDEO, chosenVideo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {
        // With the flag false, playback stops here and restarts on resume from currentPosition,
        // which holds the last saved value rather than the stop point. With the flag true, both
        // callbacks leave the player alone.
        if (!isNoneFullScreenActivityStarted && tordanorVideo != null) {
            tordanorVideo.stopPlayer();
        }
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {
        if (!isNoneFullScreenActivityStarted && tordanorVideo != null) {
            tordanorVideo.setBeginPosition(currentPosition);
            switchOnVideo(chosenVideo);
        }
    }

    @Override
    protected boolean isFullScreenNecessary() {
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back hides a visible bar and consumes the event; down and up are each checked on their
        // own. Other key downs, while the end menu is hidden, show the bar and restart its
        // auto-hide. Key ups and keys pressed with the end menu shown take the default path.
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (mediaPlayerControl.getVisibility() == View.VISIBLE) {
                hideMediaPlayerControl();
            } else {
                result = super.dispatchKeyEvent(event);
            }

        } else if (event.getAction() == KeyEvent.ACTION_DOWN && mediaPlayerEndMenu.getVisibility() != View.VISIBLE) {

            Log.d("VIDEO", "dispatchKeyEvent ");

            showMediaPlayerControl(true);

            // The bar was just made visible, so the left test is false; super always receives the
            // key, and its return decides the result.
            if (mediaPlayerControl.getVisibility() != View.VISIBLE || super.dispatchKeyEvent(event)) {
            } else {
                result = false;
            }

        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * With animate true the slide is reposted, so the bar hides about 4.4 s after the last input.
     * With false it stays until something else schedules hiding, such as a touch release on the
     * info layout.
     */
    private void showMediaPlayerControl(boolean animate) {
        mediaPlayerControl.removeCallbacks(animateYRunnable);
        // A slide already waiting out its start delay is dropped too.
        mediaPlayerControl.animate().cancel();
        mediaPlayerControl.setVisibility(View.VISIBLE);
        mediaPlayerControl.setTranslationY(0);
        if (animate) {
            mediaPlayerControl.post(animateYRunnable);
        }
    }

    private void hideMediaPlayerControl() {
        // A slide already posted or delayed is not cancelled here, so it still runs later and ends
        // with lostFocusRunnable.
        mediaPlayerControl.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        // Touches count only while the end menu is hidden and the info layout is absent or hidden.
        // A press that reveals a hidden bar is consumed and never reaches the bar's buttons. With
        // the bar already visible, the press restarts the timer and passes through; releases
        // always pass through.
        if (mediaPlayerEndMenu.getVisibility() != View.VISIBLE && ((infoLayout != null && infoLayout.getVisibility() != View.VISIBLE) || infoLayout == null)) {

            if (ev.getAction() != MotionEvent.ACTION_UP) {
                Log.d("VIDEO", "dispatchTouchEvent ");

                if (mediaPlayerControl.getVisibility() != View.VISIBLE) {

                    Log.d("VIDEO", "dispatchTouchEvent mediaPlayerControl.getVisibility()!=View.VISIBLE");

                    showMediaPlayerControl(true);

                } else {

                    Log.d("VIDEO", "dispatchTouchEvent mediaPlayerControl.getVisibility()==View.VISIBLE");
                    showMediaPlayerControl(true);
                    result = super.dispatchTouchEvent(ev);
                }
            } else {
                result = super.dispatchTouchEvent(ev);
            }

        } else {
            result = super.dispatchTouchEvent(ev);
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                && (mediaPlayerEndMenu.getVisibility() != View.VISIBLE && mediaPlayerControl.getVisibility() != View.VISIBLE)) {
            mediaPlayerControl.setVisibility(View.VISIBLE);
            mediaPlayerControl.requestFocus();
            mediaPlayerControl.post(animateYRunnable);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // Acts on key release, and consumes the Menu key even when there is no info layout to
        // show.
        if (keyCode == KeyEvent.KEYCODE_MENU && mediaPlayerEndMenu.getVisibility() != View.VISIBLE) {
            Log.d("VIDEO", "Menu key");
            showInfo();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Each call posts another hide without removing earlier ones, so the layout hides 4000 ms
     * after the oldest pending call.
     */
    private void showInfo() {
        if (null != infoLayout) {
            infoLayout.setVisibility(View.VISIBLE);
            infoLayout.postDelayed(mediaPlayerInfoHideRunnable, PLAYER_ANIMATION_POST_START_DELAY);
        }
    }

    /**
     * Called from onStart, onResumeAfterBackgroundOnPause and the switch listener. On a fresh
     * start it gets the intent's item, which is null if the extra was absent.
     */
    protected abstract void switchOnVideo(E newVideo);

    /**
     * Called once in onCreate; this class then installs its own switch listener on the result.
     */
    protected abstract VideoSwitcherLogic<E> createSwitcherLogic();

    /**
     * Receives either the activity's info layout or the control bar's, whichever onCreate found.
     */
    protected abstract void inflateInfoLayout(ViewGroup infoLayout);

    /**
     * Called after the control bar's prev or next button switches video.
     */
    protected abstract void refreshInfo();
}
