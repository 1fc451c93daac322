/*
 * Connects the control views to one TordanorVideo and one MediaPlayerInterface. Each button first
 * acts on the control's own state (speed, play/pause buttons, video) and then notifies the
 * interface. While the view is attached, a posted runnable runs about once a second: in speed mode
 * it seeks by the speed step, and it always redraws time and progress. The video listener keeps
 * the buttons and time in step with playback started elsewhere and ends speed mode when the video
 * ends. The click handlers use the video and the interface directly, so setTordanorVideoView and
 * setListener have to run before any press.
 */
package com.tordanor.android.stb.ui.common.media;

import android.content.Context;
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
import com.tordanor.android.stb.R;

/**
 * The stb player's control bar: previous, rewind, play/pause, fast forward and next, the
 * position on a progress bar, and the names of the previous and next videos. Rewind and fast
 * forward enter a speed mode that seeks by speed x 10 s each second; each further press doubles
 * the speed, the other direction or setNormalSpeed ends it.
 */
public class MediaPlayerControl extends LinearLayout {
    /**
     * The period of refreshRunnable, which is also the time base of speed mode: each tick seeks
     * speed x SPEED_STEP_MS.
     */
    private static final int REFRESH_INTERVAL_MS = 1000;
    /**
     * Milliseconds seeked per unit of speed per tick. At speed 4, each second jumps 40 s.
     */
    private static final int SPEED_STEP_MS = 10000;
    /**
     * Cap on the size of speed. Repeated presses in one direction give 2, 4, 8, 16, 32, and then
     * stay at 32.
     */
    private static final int MAX_SPEED = 32;

    private ViewGroup infoLayout;
    private View playBtn;
    private View pauseBtn;
    private TextView prevNameTv;
    private TextView nextNameTv;
    private TextView positionTv;
    private TextView durationTv;
    private TextView speedTv;
    private SeekBar progressBar;

    private TordanorVideo tordanorVideoView;
    private MediaPlayerInterface mediaPlayerInterface;
    /**
     * 0 at normal speed, negative while rewinding, positive while fast forwarding.
     */
    private int speed;

    public interface MediaPlayerInterface {
        void onPrevBtn();

        void onPlayBtn();

        void onPauseBtn();

        void onNextBtn();

        void onRwBackBtn();

        void onFastForwardBtn();
    }

    /**
     * Reschedules itself on every run, even while no video is set, until onDetachedFromWindow
     * removes it.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (tordanorVideoView != null) {
                if (speed != 0) {
                    // The target is clamped to 0..duration. For example, at 5 s with speed -4 the
                    // target -35 s becomes 0.
                    long position = tordanorVideoView.getCurrentPosition() + (long) speed * SPEED_STEP_MS;
                    tordanorVideoView.seekTo((int) Math.max(0, Math.min(position, tordanorVideoView.getDuration())));
                }
                refreshTime();
            }
            postDelayed(this, REFRESH_INTERVAL_MS);
        }
    };

    private final TordanorVideo.VideoListener videoListener = new TordanorVideo.VideoListener() {
        @Override
        public void onStartVideo() {
            // Playback started or paused elsewhere, for example by the activity, still swaps the
            // play and pause buttons.
            showPlayButton(false);
        }

        @Override
        public void onPauseVideo() {
            showPlayButton(true);
        }

        @Override
        public void onPrepared() {
            refreshTime();
        }

        @Override
        public void onEnded() {
            // Leaves speed mode, so later ticks stop seeking at the end of the finished video.
            setNormalSpeed();
        }

        @Override
        public void onStopVideo() {
        }
    };

    public MediaPlayerControl(Context context) {
        super(context);
        initComponent(context);
    }

    public MediaPlayerControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public MediaPlayerControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    private void initComponent(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.stb_media_player_control, this);
        infoLayout = (ViewGroup) findViewById(R.id.stb_player_info_layout);
        playBtn = findViewById(R.id.stb_player_play);
        pauseBtn = findViewById(R.id.stb_player_pause);
        prevNameTv = (TextView) findViewById(R.id.stb_player_prev_name);
        nextNameTv = (TextView) findViewById(R.id.stb_player_next_name);
        positionTv = (TextView) findViewById(R.id.stb_player_position);
        durationTv = (TextView) findViewById(R.id.stb_player_duration);
        speedTv = (TextView) findViewById(R.id.stb_player_speed);
        progressBar = (SeekBar) findViewById(R.id.stb_player_progress);

        findViewById(R.id.stb_player_prev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speed mode ends first, so the next tick does not seek inside the video that
                // replaces this one.
                setNormalSpeed();
                mediaPlayerInterface.onPrevBtn();
            }
        });
        findViewById(R.id.stb_player_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setNormalSpeed();
                mediaPlayerInterface.onNextBtn();
            }
        });
        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setNormalSpeed();
                // Play and pause drive the video themselves and swap the buttons at once, without
                // waiting for the listener's callback.
                tordanorVideoView.start();
                showPlayButton(false);
                mediaPlayerInterface.onPlayBtn();
            }
        });
        pauseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setNormalSpeed();
                tordanorVideoView.pause();
                showPlayButton(true);
                mediaPlayerInterface.onPauseBtn();
            }
        });
        findViewById(R.id.stb_player_rw).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeSpeed runs first, so the interface is notified after speed has its new
                // value.
                changeSpeed(false);
                mediaPlayerInterface.onRwBackBtn();
            }
        });
        findViewById(R.id.stb_player_ff).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSpeed(true);
                mediaPlayerInterface.onFastForwardBtn();
            }
        });
    }

    public void setTordanorVideoView(TordanorVideo tordanorVideoView) {
        this.tordanorVideoView = tordanorVideoView;
        tordanorVideoView.addTordanorVideoViewListener(videoListener);
    }

    public void setListener(MediaPlayerInterface mediaPlayerInterface) {
        this.mediaPlayerInterface = mediaPlayerInterface;
    }

    /**
     * The place for the player's info overlay (title, description).
     */
    @Nullable
    public ViewGroup getInfoLayout() {
        return infoLayout;
    }

    public boolean isSpeedMode() {
        // Any non-zero speed, in either direction, counts as speed mode.
        return speed != 0;
    }

    public void setNormalSpeed() {
        speed = 0;
        // Hiding the label goes with speed 0, because the label shows only while the speed is
        // non-zero.
        speedTv.setVisibility(GONE);
    }

    public void setPreviousVideoName(String name) {
        prevNameTv.setText(name);
    }

    public void setNextVideoName(String name) {
        nextNameTv.setText(name);
    }

    /**
     * A press in the running direction doubles the speed (up to MAX_SPEED); the other direction
     * returns to normal speed.
     */
    private void changeSpeed(boolean forward) {
        // A press against the running direction stops speed mode instead of reversing it. For
        // example, at +8 a rewind gives 0, and a second rewind then gives -2.
        if (speed != 0 && (speed > 0) != forward) {
            setNormalSpeed();
            return;
        }
        // Speed mode starts at 2, never 1, and then doubles up to the cap.
        int newSpeed = speed == 0 ? 2 : Math.min(Math.abs(speed) * 2, MAX_SPEED);
        speed = forward ? newSpeed : -newSpeed;
        // The label gets the signed speed, so rewinding shows a negative number such as -4.
        speedTv.setText(getContext().getString(R.string.stb_player_speed, speed));
        speedTv.setVisibility(VISIBLE);
    }

    private void showPlayButton(boolean showPlay) {
        playBtn.setVisibility(showPlay ? VISIBLE : GONE);
        pauseBtn.setVisibility(showPlay ? GONE : VISIBLE);
    }

    private void refreshTime() {
        long duration = tordanorVideoView.getDuration();
        long position = tordanorVideoView.getCurrentPosition();
        positionTv.setText(DateFormatUtils.formProgrammeTimeString(position));
        durationTv.setText(DateFormatUtils.formProgrammeTimeString(duration));
        // A negative duration gives a maximum of 0. The int casts hold only up to
        // Integer.MAX_VALUE ms, about 24.8 days.
        progressBar.setMax((int) Math.max(duration, 0));
        progressBar.setProgress((int) position);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the refresh loop once per attach. Removing it on detach leaves one loop per
        // attach and stops updates to a detached view.
        post(refreshRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(refreshRunnable);
        super.onDetachedFromWindow();
    }
}
