/*
 * Wraps a VideoView inflated from a layout and drives it through play, start, pause, stop and seek
 * calls, forwarding shutter, progress, prepared and ended signals to a registered listener.
 * play(url) sets the URI and arms playWhenReady, and the prepared callback calls start() only if
 * that flag is still set, so stop() or setPlayWhenReady(false) in between suppresses autostart.
 * The listener must be set before play, stop, start or any prepared or completion callback, since
 * only the error path checks it for null.
 */
package com.tordanor.android.core.media.defplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.tordanor.android.core.R;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.media.PlayerView;
import com.tordanor.android.core.media.TordanorVideoListener;

/**
 * VideoView-based PlayerView that reports shutter, progress, prepared and ended events to a
 * TordanorVideoListener.
 */
public class DefPlayerView extends RelativeLayout implements PlayerView {
    public static final String TAG = "DefPlayerView";

    private VideoView videoView;
    private MediaObject media;
    private String url;
    private TordanorVideoListener tordanorVideoListener;

    /**
     * Set by play(url), cleared by stop(), read in onPrepared to decide whether preparing a URI
     * also starts playback.
     */
    private boolean playWhenReady;

    public DefPlayerView(Context context) {
        super(context);
        initComponent(context);
    }

    public DefPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public DefPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public DefPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    /**
     * Field initializers run before the constructor body, so onPreparedListener and
     * onCompletionListener are already non-null when registered here.
     */
    private void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.video_layout_defplayer, this);
        videoView = (VideoView) findViewById(R.id.def_player_video_view);
        checkVideoViewFocus();
        videoView.setOnPreparedListener(onPreparedListener);
        videoView.setOnCompletionListener(onCompletionListener);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                DefPlayerView.this.stop();
                if (tordanorVideoListener != null) {
                    tordanorVideoListener.onShowShutter(true);
                }
                Log.d("TordanorVideo", "DefPlayer OnErrorListener onError" + url);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener and onEnded for this failure.
                return true;
            }
        });
    }

    // The video surface must never take focus away from the surrounding UI.
    private void checkVideoViewFocus() {
        if (videoView.isFocusable()) {
            videoView.setFocusable(false);
            videoView.setFocusableInTouchMode(false);
            if (videoView.hasFocus()) {
                videoView.clearFocus();
            }
        }
    }

    public void setTordanorVideoListener(TordanorVideoListener listener) {
        this.tordanorVideoListener = listener;
    }

    @Override
    public long getPlayBackPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public long getMediaDuration() {
        return videoView.getDuration();
    }

    @Override
    public void play(String url) {
        Log.d("", "play " + url);

        this.url = url;
        playWhenReady = true;

        videoView.setVideoURI(Uri.parse(url));
        tordanorVideoListener.onShowShutter(false);
        // Progress shows while the URI prepares, except for TV channel media.
        tordanorVideoListener.onShowProgress(!isChannel());
        videoView.setVisibility(VISIBLE);
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Re-sets the URI from the last play(url) or setUrl, so playback restarts from preparation;
     * start() is the call that resumes after pause.
     */
    @Override
    public void play() {
        play(url);
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void stop() {
        playWhenReady = false;
        // A paused or preparing view is not stopped here; it is only hidden, with autostart
        // disarmed.
        if (videoView.isPlaying()) videoView.stopPlayback();
        videoView.setVisibility(INVISIBLE);
        tordanorVideoListener.onShowProgress(false);
    }

    @Override
    public void start() {
        // Runs from onPrepared when armed, or directly to resume after pause.
        tordanorVideoListener.onShowShutter(false);
        tordanorVideoListener.onShowProgress(false);
        videoView.start();
        videoView.setVisibility(VISIBLE);
    }

    @Override
    public void seekTo(int milliSeconds) {
        videoView.seekTo(milliSeconds);
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void setMedia(MediaObject media) {
        this.media = media;
    }

    @Override
    public MediaObject getMedia() {
        return media;
    }

    @Override
    public boolean isChannel() {
        // Null media never counts as a channel.
        return media != null && media.getMediaStatisticType() == MediaStatisticsType.TV;
    }

    MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            Log.d("TordanorVideo", "DefPlayer onPreparedListener onprepare" + url);
            if (playWhenReady)
                start();
            // Runs whether or not start() ran, so a caller that cleared playWhenReady can still
            // start later.
            tordanorVideoListener.onShowProgress(false);
            tordanorVideoListener.onPlayerPrepared();
        }
    };

    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            tordanorVideoListener.onShowShutter(true);
            tordanorVideoListener.onEnded();
        }
    };

    /**
     * Only the next prepared callback reads this, and play(url) resets it to true, so clearing it
     * before play has no effect.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }
}
