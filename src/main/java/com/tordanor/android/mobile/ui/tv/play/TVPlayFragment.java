/*
 * Plays the channel the host activity reports and overlays playback controls on it. In onAttach it
 * registers videoSwitchListener with the host, so each reported switch reaches switchOnVideo. That
 * method restarts the player only when the channel differs from the one last played. Control
 * buttons call back into the host to step channels or toggle full screen. isStopped records a
 * pause request so a video that becomes prepared later is paused, and it survives recreation; the
 * control overlay hides after a delay and comes back on touch.
 */
package com.tordanor.android.mobile.ui.tv.play;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.common.media.FullScreenVideoSettable;
import com.tordanor.android.mobile.ui.common.media.MediaPlayerControl;
import com.tordanor.android.mobile.ui.vod.play.VodPlayFragment;

import java.util.List;

public class TVPlayFragment extends Fragment {

    private static final String KEY_IS_STOPPED = "KEY_IS_STOPPED";

    /**
     * Set by the pause button and cleared by play, previous and next; onPrepared reads it.
     */
    private boolean isStopped;
    private MediaPlayerControl mediaPlayerControl;
    private TordanorVideo tordanorVideo;
    private TextView channelName;
    VideoSwitcherLogic<Channel> videoSwitcherLogic;
    private FullScreenVideoSettable fullScreenVideoSettable;
    /**
     * Last channel handed to the player; setting it to null makes the next switchOnVideo reload
     * even the same channel.
     */
    private Channel currentChannel;

    /**
     * Posted on the control view; removing it cancels a pending hide.
     */
    private final Runnable hideControlRunnable = new Runnable() {
        @Override
        public void run() {
            hideMediaPlayerControl();
        }
    };

    public TVPlayFragment() {
        super();
        Log.d("VodPlayFragment", "VodPlayFragment()" + this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be TVPlayActivityMobile; a failed cast is rethrown as a ClassCastException
        // with its own message. Registering the listener here routes the host's later switches to
        // switchOnVideo.
        try {
            videoSwitcherLogic = (TVPlayActivityMobile) context;
        } catch (Exception e) {
            throw new ClassCastException("should be VideoSwitcherLogic ");
        }
        videoSwitcherLogic.setLogicListener(videoSwitchListener);

        try {
            fullScreenVideoSettable = (FullScreenVideoSettable) context;
        } catch (Exception e) {
            throw new ClassCastException("should be FullScreenVideoSettable ");
        }

        Log.d("VodPlayFragment", "onAttach "
                        + " context" + context
        );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("VodPlayFragment", "onCreate"
                        + " savedInstSt" + savedInstanceState
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vod_play_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must contain the video view, the control and its info layout, or the calls
        // below fail.
        tordanorVideo = (TordanorVideo) view.findViewById(R.id.tordanor_video);
        tordanorVideo.addTordanorVideoViewListener(onTordanorPreparedListener);
        tordanorVideo.setAppTordanor((AppTordanor) getActivity().getApplicationContext());
        // isStopped is restored here rather than in onCreate; both callbacks receive the same
        // saved bundle.
        if (savedInstanceState != null) {
            isStopped = savedInstanceState.getBoolean(KEY_IS_STOPPED, false);
        }

        mediaPlayerControl = (MediaPlayerControl) view.findViewById(R.id.media_screen_player_control);
        mediaPlayerControl.setTVMode();
        mediaPlayerControl.setTordanorVideoView(tordanorVideo);
        // The list fragment is the pin-code client, found by the tag the activity gave it when
        // adding it.
        mediaPlayerControl.addPinCodeClient((TVListFragment) getFragmentManager().findFragmentByTag("TAG_VOD_LIST_FRAGMENT"));
        mediaPlayerControl.setListener(onPlayControl);
        // The controls start visible and hide on their own after PLAYER_CONTROL_HIDE_DELAY unless
        // a touch restarts the timer.
        mediaPlayerControl.postDelayed(hideControlRunnable, VodPlayFragment.PLAYER_CONTROL_HIDE_DELAY);
        mediaPlayerControl.requestFocus();

        channelName = (TextView) mediaPlayerControl.getInfoLayout().findViewById(R.id.media_screen_info_video_name);

        view.setOnTouchListener(touchListener);
    }

    /**
     * Returns true only when playback was switched. Example: same channel as currentChannel gives
     * false and no restart; a null currentChannel always switches. The name label shows number
     * then name, such as "5 News".
     */
    private boolean switchOnVideo(Channel channel) {
        boolean actionPerformed = false;

        if (currentChannel == null || !currentChannel.equals(channel)) {
            this.currentChannel = channel;

            tordanorVideo.switchOnMediaObject(channel);
            actionPerformed = true;

            if (channelName != null) {
                channelName.setText(channel.getChannelNumber() + " " + channel.getName());
            }
        }

        return actionPerformed;
    }

    private void hideMediaPlayerControl() {
        // Focus is cleared before hiding so a hidden control does not keep it.
        mediaPlayerControl.clearFocus();
        mediaPlayerControl.setVisibility(View.GONE);
    }

    private void showMediaPlayerControl(boolean hideLater) {
        // Any pending hide is cancelled first, so the delay restarts from this touch; hideLater
        // false keeps the controls up until the next hide.
        mediaPlayerControl.removeCallbacks(hideControlRunnable);

        mediaPlayerControl.setVisibility(View.VISIBLE);
        if (hideLater) {
            mediaPlayerControl.postDelayed(hideControlRunnable, VodPlayFragment.PLAYER_CONTROL_HIDE_DELAY);
        }
    }

    private final TordanorVideo.VideoListener onTordanorPreparedListener = new TordanorVideo.VideoListener() {
        @Override
        public void onStartVideo() {

        }

        @Override
        public void onPauseVideo() {

        }

        @Override
        public void onStopVideo() {

        }

        @Override
        public void onEnded() {

        }

        @Override
        public void onPrepared() {
            // Applies a pause requested before the stream was ready.
            if (isStopped) {
                tordanorVideo.pause();
            }
        }
    };

    private final MediaPlayerControl.MediaPlayerInterface onPlayControl = new MediaPlayerControl.MediaPlayerInterface() {

        @Override
        public void onPrevBtn() {
            isStopped = false;
            videoSwitcherLogic.switchVideoUp();
        }

        @Override
        public void onRwBackBtn() {
        }

        // Clearing currentChannel defeats the equality check in switchOnVideo, so the host's
        // current channel is reloaded even if it is the one already set.
        @Override
        public void onPlayBtn() {
            isStopped = false;
            Channel currChannel = videoSwitcherLogic.getCurrentVideo();
            currentChannel = null;
            switchOnVideo(currChannel);
        }

        @Override
        public void onPauseBtn() {
            // Only records the request; the player itself is not called here.
            isStopped = true;
        }

        @Override
        public void onFastForwardBtn() {
        }

        @Override
        public void onNextBtn() {
            isStopped = false;
            videoSwitcherLogic.switchVideoDown();
        }

        @Override
        public void hideControl() {
            hideMediaPlayerControl();
        }

        @Override
        public void onFullScreenBtn() {
            if (fullScreenVideoSettable != null) {
                // Toggles from the params the container actually holds, not from the lock flag.
                fullScreenVideoSettable.setLockFullScreenVideo(!fullScreenVideoSettable.isVideoFullScreen());
            }
        }

        @Override
        public void onDispatchTouchEvent(MotionEvent ev) {
            showMediaPlayerControl(true);
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only ACTION_DOWN shows the controls; returning true consumes the gesture, so its
            // later events come back here as well.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showMediaPlayerControl(true);
            }
            return true;
        }
    };

    private final VideoSwitcherLogic.VideoSwitchListener<Channel> videoSwitchListener = new VideoSwitcherLogic.VideoSwitchListener<Channel>() {
        // Only the one-argument switch acts; the other callbacks do nothing.
        @Override
        public void onVideoSwitch(Channel video) {
            switchOnVideo(video);
        }

        @Override
        public void onVideoSwitch(Channel video, boolean isTrailer) {

        }

        @Override
        public void onChannelsProgramsLoaded(Channel video, List<Programme> programmeList) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // While nothing plays, the controls stay visible with no auto-hide.
        if (!tordanorVideo.isPlaying()) {
            showMediaPlayerControl(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and stop are posted to the video view's queue, so they run after onPause has
        // returned.
        tordanorVideo.post(new Runnable() {
            @Override
            public void run() {
                tordanorVideo.pause();
                tordanorVideo.stopPlayer();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onViewCreated can restore the pause request after recreation.
        outState.putBoolean(KEY_IS_STOPPED, isStopped);
    }


}
