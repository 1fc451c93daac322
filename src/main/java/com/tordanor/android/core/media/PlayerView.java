package com.tordanor.android.core.media;

import com.tordanor.android.core.data.MediaObject;

/**
 * A view that plays one stream URL for a media object.
 */
public interface PlayerView {
    long getPlayBackPosition();

    long getMediaDuration();

    void play(String url);

    void setUrl(String url);

    void play();

    void pause();

    void stop();

    void start();

    void seekTo(int milliSeconds);

    boolean isPlaying();

    void setMedia(MediaObject media);

    MediaObject getMedia();

    boolean isChannel();
}
