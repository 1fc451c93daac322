/*
 * Plays a Vod in a TordanorVideo view with a MediaPlayerControl overlay that hides itself after a
 * delay and reappears on touch. On attach it registers its switch listener with the host activity,
 * so the activity's refresh results arrive in switchOnVideo. The control's prev and next buttons
 * call back into the activity to move through the list. The current Vod, playback position and
 * pause flag are kept across view rebuilds and saved state, and the pause flag is reapplied each
 * time a video finishes preparing.
 */
package com.tordanor.android.mobile.ui.vod.play;

import android.app.Activity;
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
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.VodTrailer;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.common.media.FullScreenVideoSettable;
import com.tordanor.android.mobile.ui.common.media.MediaPlayerControl;

import java.util.List;

public class VodPlayFragment extends Fragment {

    public final static String KEY_CURRENT_VOD = "KEY_CURRENT_CATCHUP";
    public final static String KEY_CURRENT_POSITION = "KEY_CURRENT_POSITION";
    private final static String KEY_IS_PAUSE = "KEY_IS_PAUSED";
    /**
     * Delay in milliseconds, passed to postDelayed, before the controls hide.
     */
    public static final int PLAYER_CONTROL_HIDE_DELAY = 1600;

    private TordanorVideo tordanorVideo;
    private MediaPlayerControl mediaPlayerControl;

    private Vod currentVod;
    /**
     * Resume position in the units returned by getCurrentPosition. It is captured in onPause and
     * onSaveInstanceState and used as the begin position when the view is rebuilt.
     */
    private long currentPosition;
    /**
     * The user's pause choice; prev and next clear it so that a switched video plays.
     */
    private boolean isPause;
    VideoSwitcherLogic<Vod> videoSwitcherLogic;
    private FullScreenVideoSettable fullScreenVideoSettable;
    private TextView vodName;

    /**
     * Shows the controls and restarts the hide timer on touch-down. It returns true to consume the
     * gesture, so the rest of its events also come to this view.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showMediaPlayerControl(true);
            }
            return true;
        }
    };

    private final Runnable hideControlRunnable = new Runnable() {
        @Override
        public void run() {
            hideMediaPlayerControl();
        }
    };

    private final MediaPlayerControl.MediaPlayerInterface onPlayControl = new MediaPlayerControl.MediaPlayerInterface() {

        @Override
        public void onRwBackBtn() {
        }

        @Override
        public void onPauseBtn() {
            isPause = true;
        }

        @Override
        public void onPlayBtn() {
            isPause = false;
        }

        @Override
        public void onFastForwardBtn() {
        }

        // Prev maps to switchVideoUp, which steps back one position in the activity's list.
        @Override
        public void onPrevBtn() {
            isPause = false;
            videoSwitcherLogic.switchVideoUp();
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

        // Toggles the lock based on the layout actually shown, not on the stored lock flag.
        @Override
        public void onFullScreenBtn() {
            if (fullScreenVideoSettable != null) {
                fullScreenVideoSettable.setLockFullScreenVideo(!fullScreenVideoSettable.isVideoFullScreen());
            }
        }
    };

    private final VideoSwitcherLogic.VideoSwitchListener<Vod> videoSwitchListener = new VideoSwitcherLogic.VideoSwitchListener<Vod>() {
        @Override
        public void onVideoSwitch(Vod nextVideo) {
            switchOnVideo(nextVideo);
        }

        // Plays the trailer only when it is requested and the item has trailers; otherwise it
        // falls back to the full Vod.
        @Override
        public void onVideoSwitch(Vod item, boolean isTrailerEnabled) {
            if (isTrailerEnabled && item.isTrailersEnabled()) {
                switchOnVideo(new VodTrailer(item));
            } else {
                switchOnVideo(item);
            }
        }

        @Override
        public void onChannelsProgramsLoaded(Vod channel, List<Programme> channelPrograms) {

        }
    };

    private final TordanorVideo.VideoListener onTordanorPreparedListener = new TordanorVideo.VideoListener() {
        @Override
        public void onPrepared() {
            // Reapplies an earlier pause, so a video restored while paused stops as soon as it is
            // prepared.
            if (isPause)tordanorVideo.pause();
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


    public VodPlayFragment() {
        Log.d("VodPlayFragment", "VodPlayFragment()" + this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casts to the concrete activity, so this fragment attaches only to
            // VodPlayActivityMobile; a failed cast is rethrown as ClassCastException.
            videoSwitcherLogic = (VodPlayActivityMobile) context;
        } catch (Exception ignored) {
            throw new ClassCastException("should be VideoSwitcherLogic ");
        }
        // This registration lets the activity's onRefresh reach switchOnVideo. The activity holds
        // a single listener, so the fragment that attached last receives the switches.
        videoSwitcherLogic.setLogicListener(videoSwitchListener);

        try {
            fullScreenVideoSettable = (FullScreenVideoSettable) context;
        } catch (Exception ignored) {
            throw new ClassCastException("should be FullScreenVideoSettable ");
        }
        Log.d("VodPlayFragment", "onAttach  context" + context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("VodPlayFragment", "onCreate savedInstSt" + savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vod_play_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Wires the video view to the control and schedules the first auto-hide.
        tordanorVideo = view.findViewById(R.id.tordanor_video);
        tordanorVideo.addTordanorVideoViewListener(onTordanorPreparedListener);

        mediaPlayerControl = view.findViewById(R.id.media_screen_player_control);

        Activity activity = getActivity();
        tordanorVideo.setAppTordanor((AppTordanor) activity.getApplicationContext());
        mediaPlayerControl.setTordanorVideoView(tordanorVideo);
        mediaPlayerControl.setListener(onPlayControl);
        mediaPlayerControl.postDelayed(hideControlRunnable, PLAYER_CONTROL_HIDE_DELAY);
        mediaPlayerControl.requestFocus();

        vodName = mediaPlayerControl.getInfoLayout().findViewById(R.id.media_screen_info_video_name);

        Log.d("VodPlayFragment", "onViewCreated new video & control " + tordanorVideo);

        if (savedInstanceState != null) {
            isPause = savedInstanceState.getBoolean(KEY_IS_PAUSE, false);
        }

        view.setOnTouchListener(touchListener);

        Vod needbeVideo;
        // If the fragment instance survived with only its view rebuilt, currentVod and the
        // position from onPause are reused; otherwise the Vod and position come from the bundle.
        if (currentVod == null && savedInstanceState != null) {
            needbeVideo = savedInstanceState.getParcelable(KEY_CURRENT_VOD);
            currentPosition = savedInstanceState.getLong(KEY_CURRENT_POSITION, 0L);
        } else {
            needbeVideo = currentVod;
        }

        if (needbeVideo != null) {
            // Cleared so that the equality check in switchOnVideo does not skip loading into the
            // newly created video view.
            currentVod = null;
            switchOnVideo(needbeVideo, currentPosition);
        }
        Log.d("VodPlayFragment", "onViewCreated savedInstSt" + savedInstanceState + "\n currentvod= " + currentVod + " isPause " + isPause);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When nothing is playing, the controls are shown without scheduling the auto-hide, so
        // they stay up.
        if (!tordanorVideo.isPlaying()) showMediaPlayerControl(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is captured before pausing, so a later view rebuild or saved state can
        // resume from it.
        currentPosition = tordanorVideo.getCurrentPosition();
        Log.d("VodPlayFragment", "onPause() currentVod = " + currentVod + "\nvideo = " + currentVod + "\ncurrentPosition " + currentPosition);
        tordanorVideo.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("VodPlayFragment", "onStop() currentVod = " + currentVod + "\nvideo = " + currentVod + "\ncurrentPosition " + currentPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CURRENT_VOD, currentVod);

        // Refreshed only while playing; otherwise the value from onPause or from the last switch
        // is kept.
        if (tordanorVideo.isPlaying()) currentPosition = tordanorVideo.getCurrentPosition();
        outState.putLong(KEY_CURRENT_POSITION, currentPosition);
        outState.putBoolean(KEY_IS_PAUSE, isPause);

        Log.d("VodPlayFragment", "onSaveInstanceState currentVod = " + currentVod + "\nvideo = " + currentVod + "\ncurrentPosition " + currentPosition);
    }

   /**
    * Starts a different Vod from position 0.
    */
   private boolean switchOnVideo(Vod catchUp) {
       return switchOnVideo(catchUp, 0);
   }

    /**
     * Does nothing when the requested Vod equals the current one, so repeated refreshes of the
     * same item do not restart playback. It returns whether a switch happened.
     */
    private boolean switchOnVideo(Vod video, long currentPosition) {
        boolean isNewVideo = false;
        if (currentVod == null || !currentVod.equals(video)) {
            isNewVideo = true;
            Log.d("VodPlayFragment", "currentVod = " + currentVod + "\nvideo = " + video + "\ncurrentPosition " + currentPosition + "\ngetActivity" + getActivity());
            currentVod = video;
            this.currentPosition = currentPosition;

            // Set before switchOnMediaObject so that the new media receives the resume position.
            tordanorVideo.setBeginPosition(this.currentPosition);
            tordanorVideo.switchOnMediaObject(video);
            if(vodName != null) vodName.setText(video.getName());
        }
        return isNewVideo;
    }

    /**
     * Focus is cleared first so that it does not remain on a hidden view.
     */
    private void hideMediaPlayerControl() {
        mediaPlayerControl.clearFocus();
        mediaPlayerControl.setVisibility(View.GONE);
    }

    /**
     * The flag means "schedule the auto-hide". Pending hides are removed first, so each touch
     * restarts the full countdown instead of an older one hiding the controls early.
     */
    private void showMediaPlayerControl(boolean hide) {
        mediaPlayerControl.removeCallbacks(hideControlRunnable);
        mediaPlayerControl.setVisibility(View.VISIBLE);
        if (hide) {
            mediaPlayerControl.postDelayed(hideControlRunnable, PLAYER_CONTROL_HIDE_DELAY);
        }
    }

}
