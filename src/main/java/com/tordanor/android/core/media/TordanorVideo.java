/*
 * Stacks a DefPlayerView, a black shutter view and a centred progress spinner, in that order from
 * bottom to top. switchOnMediaObject stops playback, records the media and decides its lock
 * through the PIN logic; if it is unlocked, it asks RequestEngine for a stream URL by media type.
 * The answer passes through UtilsCore.parseLink and playLink, possibly via a rewritten local HLS
 * file, before it plays. The player reports back through TordanorVideoListener to toggle the
 * shutter and spinner, apply a pending start position, and relay prepared and ended events to
 * VideoListeners. The media and locked fields are checked by every asynchronous answer, so a late
 * answer for a replaced or relocked media is dropped.
 */
package com.tordanor.android.core.media;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.MediaType;
import com.tordanor.android.core.media.defplayer.DefPlayerView;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenter;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogic;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The player the front-ends hold: it fetches a media object's stream URL, plays it in a
 * DefPlayerView, and keeps locked media behind the parental PIN. A shutter covers the picture
 * until it plays.
 */
public class TordanorVideo extends FrameLayout implements TordanorVideoListener, PinCodeLogic.PinCodeClient {
    /**
     * This is the name of the app-private file that receives the rewritten playlist; each HLS load
     * overwrites the same file.
     */
    static final String FIXED_PLAYLIST_FILE_NAME = "fixed_playlist.m3u8";

    private DefPlayerView playerView;
    private View shutter;
    private ProgressBar progressBar;
    /**
     * Listeners are called in the order they were added, and none is ever removed.
     */
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private AppTordanor appTordanor;
    @Nullable
    private AnnouncePresenter announcePresenter;
    @Nullable
    private PinCodeLogic pinCodeLogic;
    private MediaObject media;
    private boolean locked;
    private long beginPosition;

    /**
     * A single listener is shared by all URL requests; without an AnnouncePresenter the
     * announcement flag is ignored.
     */
    private final OnResponseListener onResponseListener = new OnResponseListener() {
        @Override
        public void onAnnouncement() {
            if (announcePresenter != null) {
                announcePresenter.getAnnouncements(appTordanor);
            }
        }
    };

    public TordanorVideo(Context context) {
        super(context);
        initComponent(context);
    }

    public TordanorVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public TordanorVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    private void initComponent(Context context) {
        playerView = new DefPlayerView(context);
        playerView.setTordanorVideoListener(this);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shutter = new View(context);
        shutter.setBackgroundColor(Color.BLACK);
        addView(shutter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setAppTordanor(AppTordanor appTordanor) {
        this.appTordanor = appTordanor;
    }

    /**
     * Told when a stream URL answer says there are announcements.
     */
    public void setAnnouncePresenter(AnnouncePresenter announcePresenter) {
        this.announcePresenter = announcePresenter;
    }

    public void addTordanorVideoViewListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    /**
     * Where the next media starts, once prepared; used up by it.
     */
    public void setBeginPosition(long beginPosition) {
        this.beginPosition = beginPosition;
    }

    /**
     * Stops what plays and turns to the given media: it is played at once, or after the PIN when
     * it is locked.
     */
    public void switchOnMediaObject(MediaObject mediaObject) {
        stopPlayer();
        media = mediaObject;
        playerView.setMedia(mediaObject);
        if (pinCodeLogic != null) {
            // When a PinCodeLogic is set, it takes precedence over PinCodeUtils; a locked result
            // leaves the URL unfetched until onPinPassed.
            locked = pinCodeLogic.pinCodeOnMedia(mediaObject);
        } else {
            locked = PinCodeUtils.pinCodeCheck(mediaObject);
        }
        if (!locked) {
            loadUrl(mediaObject);
        }
    }

    private void loadUrl(final MediaObject requested) {
        onShowShutter(true);
        onShowProgress(true);
        RetrofitMigrationCallback<String> urlCallback = new RetrofitMigrationCallback<String>() {
            @Nullable
            @Override
            public OnResponseListener getOnResponseListener() {
                return onResponseListener;
            }

            @Override
            public void success(String url, Response response) {
                // The requested media is compared by reference with the current one, so if the
                // user switched media or it became locked while the request was in flight, the URL
                // is thrown away.
                if (requested == media && !locked) {
                    playLink(UtilsCore.parseLink(url, getContext(), appTordanor));
                }
            }

            @Override
            public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                // Only the spinner is hidden on failure; the shutter stays over the picture.
                onShowProgress(false);
                ErrorHandler.showNetworkError(appTordanor, getContext(), throwable, response);
            }
        };
        RequestEngine requestEngine = RequestEngine.getInstance(appTordanor);
        // Vod and Trailer are chosen by media type; everything else goes by statistic type, with
        // radio going to its own endpoint and every other case to the channel URL.
        if (requested.getMediaType() == MediaType.Vod) {
            requestEngine.getVodURL(requested.getMediaId(), urlCallback);
        } else if (requested.getMediaType() == MediaType.Trailer) {
            requestEngine.getVodTrailerURL(requested.getMediaId(), urlCallback);
        } else if (requested.getMediaStatisticType() == MediaStatisticsType.RADIO) {
            requestEngine.getRadioChannelURL(requested.getMediaId(), urlCallback);
        } else {
            requestEngine.getChannelURL(requested.getMediaId(), urlCallback);
        }
    }

    /**
     * With the default player chosen (UtilsCore.getPlayerOpt), an HLS playlist is first saved
     * with its entries made absolute, and that copy is played; if it can't be fetched, the link
     * itself is.
     */
    private void playLink(final String link) {
        if (UtilsCore.getPlayerOpt(getContext()) && link.contains(".m3u8")) {
            // The media is captured now so that the answer, which arrives on a worker thread, can
            // be matched with whatever is current by then.
            final MediaObject requested = media;
            UtilsCore.loadM3U8ToFileAndFixUrls(getContext(), link, FIXED_PLAYLIST_FILE_NAME, new OnFixedM3U8Listener() {
                @Override
                public void onFixed(String encodedUrl) {
                    // The encodedUrl argument goes unused; the absolute path of the local
                    // rewritten file is played instead.
                    playOnUiThread(requested, getContext().getFileStreamPath(FIXED_PLAYLIST_FILE_NAME).getAbsolutePath());
                }

                @Override
                public void onError() {
                    playOnUiThread(requested, link);
                }
            });
        } else {
            play(link);
        }
    }

    private void playOnUiThread(final MediaObject requested, final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                // Posting moves playback onto the view's UI thread. The check repeats the one in
                // the URL callback because the media may have changed during the download; after
                // switchOnLink both values are null, so the check passes unless other media was
                // chosen in the meantime.
                if (requested == media && !locked) {
                    play(url);
                }
            }
        });
    }

    private void play(String url) {
        playerView.play(url);
        for (VideoListener listener : videoListeners) {
            listener.onStartVideo();
        }
    }

    /**
     * Stops what plays and plays a stream whose link is already known (a catch-up recording's
     * video URL), so no URL is asked for.
     */
    public void switchOnLink(String link) {
        stopPlayer();
        media = null;
        // Clearing media and locked lets the check in playOnUiThread pass and makes onPinPassed do
        // nothing.
        locked = false;
        playerView.setMedia(null);
        playLink(UtilsCore.parseLink(link, getContext(), appTordanor));
    }

    /**
     * Plays the current stream again from its start.
     */
    public void restartPlaying() {
        if (!locked) {
            // Nothing happens while the media is locked; otherwise listeners hear a start, just as
            // after a fresh play.
            playerView.play();
            for (VideoListener listener : videoListeners) {
                listener.onStartVideo();
            }
        }
    }

    public void start() {
        if (!locked) {
            playerView.start();
            for (VideoListener listener : videoListeners) {
                listener.onStartVideo();
            }
        }
    }

    public void pause() {
        // Pause is passed on even while the media is locked, unlike start and restart.
        playerView.pause();
        for (VideoListener listener : videoListeners) {
            listener.onPauseVideo();
        }
    }

    /**
     * The listeners are told first, while the position of what stops can still be read.
     */
    public void stopPlayer() {
        for (VideoListener listener : videoListeners) {
            listener.onStopVideo();
        }
        playerView.stop();
        // The shutter is raised again and stays up until the player next reports that it should
        // hide.
        onShowShutter(true);
    }

    public void seekTo(int milliSeconds) {
        playerView.seekTo(milliSeconds);
    }

    public boolean isPlaying() {
        return playerView.isPlaying();
    }

    public long getCurrentPosition() {
        return playerView.getPlayBackPosition();
    }

    public long getDuration() {
        return playerView.getMediaDuration();
    }

    @Override
    public void onShowShutter(boolean show) {
        shutter.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onShowProgress(boolean show) {
        progressBar.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onPlayerPrepared() {
        if (beginPosition > 0) {
            // The position is cast to int for seekTo, and it is zeroed afterwards so that a later
            // prepare, such as one after a restart, begins from the start.
            playerView.seekTo((int) beginPosition);
            beginPosition = 0;
        }
        for (VideoListener listener : videoListeners) {
            listener.onPrepared();
        }
    }

    @Override
    public void onEnded() {
        for (VideoListener listener : videoListeners) {
            listener.onEnded();
        }
    }

    /**
     * A locked media stops and stays behind the shutter.
     */
    @Override
    public void setLocked(boolean needLock) {
        // Unlocking does not start playback by itself; that happens through onPinPassed.
        locked = needLock;
        if (needLock) {
            playerView.stop();
            onShowShutter(true);
        }
    }

    /**
     * The right PIN was entered: the media waiting for it is played.
     */
    @Override
    public void onPinPassed() {
        if (media != null) {
            // A fresh URL is requested rather than reusing an earlier one.
            loadUrl(media);
        }
    }

    @Override
    public void setPinLogicListener(PinCodeLogic pinCodeLogic) {
        this.pinCodeLogic = pinCodeLogic;
    }

    /**
     * What the player does, for the screens around it.
     */
    public interface VideoListener {
        void onStartVideo();

        void onPauseVideo();

        void onStopVideo();

        void onPrepared();

        void onEnded();
    }
}
