/*
 * Plays catch-up video inside a host activity that has to act both as the video switcher and as
 * the full-screen setter. onAttach registers a switch listener with the host. Each switch the host
 * reports, and the host's current video at first view creation, goes through switchOnVideo, which
 * starts the link from a given position unless the same catch-up is already on. The pause flag and
 * position are kept in fields across view recreation and in the saved state across activity
 * recreation, and onPrepared re-applies a saved pause. Touches show the player controls, which
 * hide again after a delay.
 */
package com.tordanor.android.mobile.ui.catchup.play;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.common.media.FullScreenVideoSettable;
import com.tordanor.android.mobile.ui.common.media.MediaPlayerControl;
import com.tordanor.android.mobile.ui.vod.play.VodPlayFragment;

import java.util.List;

/**
 * The player of the catch-up screen: it plays the host's current catch-up at start, then each one
 * the host switches to, and keeps the position and pause state across recreation.
 */
public class CatchUpPlayFragment extends Fragment {

    /**
     * These are the bundle keys for the saved catch-up and pause flag; the position uses the VOD
     * player's key.
     */
    private static final String KEY_CURRENT_CATCHUP = "KEY_CURRENT_CATCHUP";
    private static final String KEY_IS_PAUSE = "KEY_IS_PAUSED";

    private TordanorVideo tordanorVideo;
    private MediaPlayerControl mediaPlayerControl;
    private TextView catchUpName;

    private CatchupHelper currentCatchUp;
    /**
     * This is the playback position as the video view reports it. It is stored in onPause and
     * onSaveInstanceState and used as the start position when the view is recreated.
     */
    private long currentPosition;
    /**
     * This is set when the user pauses, and cleared by play, previous and next so that a newly
     * switched video is not paused.
     */
    private boolean isPause;
    private VideoSwitcherLogic<CatchupHelper> videoSwitcherLogic;
    private FullScreenVideoSettable fullScreenVideoSettable;

    private final Runnable hideControlRunnable = new Runnable() {
        @Override
        public void run() {
            hideMediaPlayerControl();
        }
    };

    /**
     * Consumes every touch on the fragment's root view; only a touch down shows the controls and
     * restarts the hide timer.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showMediaPlayerControl(true);
            }
            return true;
        }
    };

    private final MediaPlayerControl.MediaPlayerInterface onPlayControl = new MediaPlayerControl.MediaPlayerInterface() {
        @Override
        public void onPrevBtn() {
            isPause = false;
            // The switch comes back through videoSwitchListener, which starts the new catch-up
            // from position 0.
            videoSwitcherLogic.switchVideoUp();
        }

        @Override
        public void onRwBackBtn() {
        }

        @Override
        public void onPlayBtn() {
            isPause = false;
        }

        @Override
        public void onPauseBtn() {
            isPause = true;
        }

        @Override
        public void onFastForwardBtn() {
        }

        @Override
        public void onNextBtn() {
            isPause = false;
            videoSwitcherLogic.switchVideoDown();
        }

        @Override
        public void hideControl() {
            hideMediaPlayerControl();
        }

        @Override
        public void onDispatchTouchEvent(MotionEvent event) {
            showMediaPlayerControl(true);
        }

        @Override
        public void onFullScreenBtn() {
            if (fullScreenVideoSettable != null) {
                // Locks full screen to the opposite of its current state, so the same button both
                // enters and leaves it.
                fullScreenVideoSettable.setLockFullScreenVideo(!fullScreenVideoSettable.isVideoFullScreen());
            }
        }
    };

    private final VideoSwitcherLogic.VideoSwitchListener<CatchupHelper> videoSwitchListener = new VideoSwitcherLogic.VideoSwitchListener<CatchupHelper>() {
        @Override
        public void onVideoSwitch(CatchupHelper catchUp) {
            // Both switch callbacks start the catch-up from its beginning; the trailer flag is not
            // used here.
            switchOnVideo(catchUp, 0);
        }

        @Override
        public void onVideoSwitch(CatchupHelper catchUp, boolean isTrailer) {
            switchOnVideo(catchUp, 0);
        }

        @Override
        public void onChannelsProgramsLoaded(CatchupHelper catchUp, List<Programme> programmes) {
        }
    };

    private final TordanorVideo.VideoListener videoListener = new TordanorVideo.VideoListener() {
        @Override
        public void onPrepared() {
            // Once the link is prepared, a pause the user chose, including one restored from saved
            // state, is applied to it.
            if (isPause) {
                tordanorVideo.pause();
            }
        }

        @Override
        public void onEnded() {
        }

        @Override
        public void onStartVideo() {
        }

        @Override
        public void onStopVideo() {
        }

        @Override
        public void onPauseVideo() {
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context has to implement VideoSwitcherLogic and FullScreenVideoSettable, or
        // these casts throw ClassCastException during attach.
        videoSwitcherLogic = (VideoSwitcherLogic<CatchupHelper>) context;
        videoSwitcherLogic.setLogicListener(videoSwitchListener);
        fullScreenVideoSettable = (FullScreenVideoSettable) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vod_play_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tordanorVideo = (TordanorVideo) view.findViewById(R.id.tordanor_video);
        tordanorVideo.addTordanorVideoViewListener(videoListener);
        tordanorVideo.setAppTordanor((AppTordanor) getActivity().getApplicationContext());
        mediaPlayerControl = (MediaPlayerControl) view.findViewById(R.id.media_screen_player_control);
        mediaPlayerControl.setTordanorVideoView(tordanorVideo);
        mediaPlayerControl.setListener(onPlayControl);
        // The controls start out visible and hide after the VOD player's delay, unless a touch
        // restarts the timer.
        mediaPlayerControl.postDelayed(hideControlRunnable, VodPlayFragment.PLAYER_CONTROL_HIDE_DELAY);
        catchUpName = (TextView) mediaPlayerControl.getInfoLayout().findViewById(R.id.media_screen_info_video_name);
        view.setOnTouchListener(touchListener);

        // If the field is still set, only the view was recreated and the fields hold the state.
        // Otherwise the saved bundle is used, and with neither, the host's current video starts at
        // 0.
        CatchupHelper catchUp = currentCatchUp;
        if (catchUp == null && savedInstanceState != null) {
            catchUp = savedInstanceState.getParcelable(KEY_CURRENT_CATCHUP);
            currentPosition = savedInstanceState.getLong(VodPlayFragment.KEY_CURRENT_POSITION, 0L);
            isPause = savedInstanceState.getBoolean(KEY_IS_PAUSE, false);
        }
        if (catchUp == null) {
            // The host never pushes the first catch-up: the one it was opened on is played here.
            catchUp = videoSwitcherLogic.getCurrentVideo();
            currentPosition = 0;
        }
        // Clearing the field makes switchOnVideo treat the chosen catch-up as new, so it starts on
        // the freshly created video view even when it equals the one played before.
        currentCatchUp = null;
        if (catchUp != null) {
            switchOnVideo(catchUp, currentPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A video that is not playing, for example after onPause, keeps the controls shown with no
        // auto-hide.
        if (!tordanorVideo.isPlaying()) {
            showMediaPlayerControl(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is read before pausing so that a recreated view can restart from it.
        currentPosition = tordanorVideo.getCurrentPosition();
        tordanorVideo.pause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CURRENT_CATCHUP, currentCatchUp);
        // After onPause the video is paused, so the position stored there is kept; only a video
        // that is still playing gives a newer one.
        if (tordanorVideo != null && tordanorVideo.isPlaying()) {
            currentPosition = tordanorVideo.getCurrentPosition();
        }
        outState.putLong(VodPlayFragment.KEY_CURRENT_POSITION, currentPosition);
        outState.putBoolean(KEY_IS_PAUSE, isPause);
    }

    /**
     * A catch-up equal to the playing one is not started again.
     */
    private void switchOnVideo(CatchupHelper catchUp, long position) {
        if (currentCatchUp == null || !currentCatchUp.equals(catchUp)) {
            currentCatchUp = catchUp;
            currentPosition = position;
            tordanorVideo.setBeginPosition(position);
            tordanorVideo.switchOnLink(catchUp.getVideoUrl());
            catchUpName.setText(catchUp.getName());
        }
    }

    private void hideMediaPlayerControl() {
        mediaPlayerControl.clearFocus();
        mediaPlayerControl.setVisibility(View.GONE);
    }

    private void showMediaPlayerControl(boolean hide) {
        // Cancelling the pending hide first keeps at most one hide queued. With hide false, the
        // controls stay until hideControl runs or a later call queues a hide.
        mediaPlayerControl.removeCallbacks(hideControlRunnable);
        mediaPlayerControl.setVisibility(View.VISIBLE);
        if (hide) {
            mediaPlayerControl.postDelayed(hideControlRunnable, VodPlayFragment.PLAYER_CONTROL_HIDE_DELAY);
        }
    }
}
