/*
 * setTordanorVideoView subscribes videoListener, whose callbacks swap play and pause and drive
 * refreshTime. setListener gives all six buttons the shared buttonListener. Clicks and onEnded
 * call into the host interface, so setListener is expected before playback can end. refreshTime
 * re-posts itself through this view's handler while the video plays, and stop and end remove it.
 * infoLayout is an optional slot in the inflated layout, for the host to fill with its own views.
 */
package com.tordanor.android.stb16.ui.common.media;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb16.R;

/**
 * The player's control bar: prev, rewind, play/pause, fast-forward and next, with the progress
 * and times of the video. It plays, pauses and seeks the video itself and tells the listener of
 * each button; the end of the video asks the listener to hide it.
 */
public class MediaPlayerControl extends LinearLayout {

    /**
     * Each time-and-progress refresh is one second apart while the video plays.
     */
    private static final long REFRESH_INTERVAL_MS = 1000;
    /**
     * How far one rewind or fast-forward press moves.
     */
    private static final int SEEK_STEP_MS = 30000;

    private View prevBtn;
    private View rwBackBtn;
    private View playBtn;
    private View pauseBtn;
    private View fastForwardBtn;
    private View nextBtn;
    private SeekBar progressBar;
    private TextView currentTimeTv;
    private TextView lengthTv;
    /**
     * Null when the inflated layout has no view with that id, and getInfoLayout passes that null
     * on.
     */
    @Nullable
    private ViewGroup infoLayout;

    private TordanorVideo tordanorVideoView;
    private MediaPlayerInterface mediaPlayerInterface;

    public MediaPlayerControl(Context context) {
        super(context);
        initComponent();
    }

    public MediaPlayerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    private void initComponent() {
        setOrientation(VERTICAL);
        // Passing this as the root attaches the layout's views directly into this LinearLayout,
        // stacked vertically.
        LayoutInflater.from(getContext()).inflate(R.layout.stb16_media_player_control, this);
        prevBtn = findViewById(R.id.stb16_media_player_prev_btn);
        rwBackBtn = findViewById(R.id.stb16_media_player_rw_btn);
        playBtn = findViewById(R.id.stb16_media_player_play_btn);
        pauseBtn = findViewById(R.id.stb16_media_player_pause_btn);
        fastForwardBtn = findViewById(R.id.stb16_media_player_ff_btn);
        nextBtn = findViewById(R.id.stb16_media_player_next_btn);
        progressBar = (SeekBar) findViewById(R.id.stb16_media_player_progress);
        currentTimeTv = (TextView) findViewById(R.id.stb16_media_player_current_time);
        lengthTv = (TextView) findViewById(R.id.stb16_media_player_length);
        infoLayout = (ViewGroup) findViewById(R.id.stb16_media_player_control_info);
    }

    public void setTordanorVideoView(TordanorVideo tordanorVideoView) {
        this.tordanorVideoView = tordanorVideoView;
        tordanorVideoView.addTordanorVideoViewListener(videoListener);
    }

    public void setListener(MediaPlayerInterface mediaPlayerInterface) {
        this.mediaPlayerInterface = mediaPlayerInterface;
        // The buttons get a click listener only here, so they do nothing until the host registers.
        prevBtn.setOnClickListener(buttonListener);
        rwBackBtn.setOnClickListener(buttonListener);
        playBtn.setOnClickListener(buttonListener);
        pauseBtn.setOnClickListener(buttonListener);
        fastForwardBtn.setOnClickListener(buttonListener);
        nextBtn.setOnClickListener(buttonListener);
    }

    @Nullable
    public ViewGroup getInfoLayout() {
        return infoLayout;
    }

    /**
     * Focus given to the control goes to whichever of play and pause shows.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // The result tells the framework whether focus was taken.
        return (pauseBtn.getVisibility() == VISIBLE ? pauseBtn : playBtn).requestFocus();
    }

    private final OnClickListener buttonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button is found by identity against the stored views.
            if (v == playBtn) {
                // The click does not swap play and pause. That swap happens in videoListener's
                // onStartVideo and onPauseVideo.
                tordanorVideoView.start();
                mediaPlayerInterface.onPlayBtn();
            } else if (v == pauseBtn) {
                tordanorVideoView.pause();
                mediaPlayerInterface.onPauseBtn();
            } else if (v == rwBackBtn) {
                seekBy(-SEEK_STEP_MS);
                mediaPlayerInterface.onRwBackBtn();
            } else if (v == fastForwardBtn) {
                seekBy(SEEK_STEP_MS);
                mediaPlayerInterface.onFastForwardBtn();
            } else if (v == prevBtn) {
                // Prev and next only tell the host; changing the video is up to it.
                mediaPlayerInterface.onPrevBtn();
            } else if (v == nextBtn) {
                mediaPlayerInterface.onNextBtn();
            }
        }
    };

    /**
     * Seeks within the video: not before its start, nor past its end once its length is known.
     */
    private void seekBy(int deltaMs) {
        // The lower bound is applied first. At 10 s, one rewind gives max(0, 10000 - 30000) = 0.
        long position = Math.max(0, tordanorVideoView.getCurrentPosition() + deltaMs);
        long duration = tordanorVideoView.getDuration();
        // A duration of 0 or less counts as unknown, and then only the lower bound holds. At 95 s
        // of 100 s, fast-forward gives 125000, which is capped to 100000.
        if (duration > 0) {
            position = Math.min(position, duration);
        }
        tordanorVideoView.seekTo((int) position);
        // Redraws at once, so the bar shows the new position without waiting for the next tick.
        refreshTime.run();
    }

    /**
     * Shows pause while the video plays and play while it doesn't; the focus follows.
     */
    private void showPlaying(boolean playing) {
        View shown = playing ? pauseBtn : playBtn;
        View hidden = playing ? playBtn : pauseBtn;
        // Focus is read before hiding, because a view set to GONE loses its focus.
        boolean hadFocus = hidden.hasFocus();
        shown.setVisibility(VISIBLE);
        hidden.setVisibility(GONE);
        if (hadFocus) {
            shown.requestFocus();
        }
    }

    /**
     * Draws the position and length; repeats every second while the video plays.
     */
    private final Runnable refreshTime = new Runnable() {
        @Override
        public void run() {
            // Any pending run is dropped first. Calls from seekBy and the callbacks therefore
            // never leave more than one refresh queued.
            removeCallbacks(this);
            long duration = tordanorVideoView.getDuration();
            long position = tordanorVideoView.getCurrentPosition();
            // An unknown, negative duration gives the bar a maximum of 0.
            progressBar.setMax((int) Math.max(0, duration));
            progressBar.setProgress((int) position);
            currentTimeTv.setText(DateFormatUtils.formProgrammeTimeString(position));
            lengthTv.setText(DateFormatUtils.formProgrammeTimeString(duration));
            // A paused or stopped video is not re-posted, which ends the loop.
            if (tordanorVideoView.isPlaying()) {
                postDelayed(this, REFRESH_INTERVAL_MS);
            }
        }
    };

    private final TordanorVideo.VideoListener videoListener = new TordanorVideo.VideoListener() {
        @Override
        public void onStartVideo() {
            showPlaying(true);
            refreshTime.run();
        }

        @Override
        public void onPauseVideo() {
            showPlaying(false);
            refreshTime.run();
        }

        @Override
        public void onStopVideo() {
            // Stop only ends the refresh loop and leaves the buttons as they are.
            removeCallbacks(refreshTime);
        }

        @Override
        public void onPrepared() {
            // Once prepared, the length can be drawn even before playback starts.
            refreshTime.run();
        }

        @Override
        public void onEnded() {
            // Refreshing ends first, then play is shown, then the host is asked to hide the bar.
            removeCallbacks(refreshTime);
            showPlaying(false);
            mediaPlayerInterface.hideControl();
        }
    };

    /**
     * What the buttons tell the host; play, pause and the seeks are already done on the video.
     */
    public interface MediaPlayerInterface {
        void onPauseBtn();

        void onPlayBtn();

        void onPrevBtn();

        void onNextBtn();

        void onFastForwardBtn();

        void onRwBackBtn();

        /**
         * Within this class, hideControl is called only from onEnded.
         */
        void hideControl();
    }
}
