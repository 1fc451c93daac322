package com.tordanor.android.core.media.videoswitcher;

import com.tordanor.android.core.data.Programme;

import java.util.List;

/**
 * Steps through a list of videos (channels, VOD, catch-ups): "up" is the previous one, "down" the
 * next. The listener is told which video to play.
 */
public interface VideoSwitcherLogic<T> {
    void setLogicListener(VideoSwitchListener<T> listener);

    T getCurrentVideo();

    void switchVideoUp();

    void switchVideoDown();

    String getNameVideoUp();

    String getNameVideoDown();

    interface VideoSwitchListener<T> {
        void onVideoSwitch(T video);

        void onVideoSwitch(T video, boolean isTrailer);

        void onChannelsProgramsLoaded(T video, List<Programme> programmeList);
    }
}
