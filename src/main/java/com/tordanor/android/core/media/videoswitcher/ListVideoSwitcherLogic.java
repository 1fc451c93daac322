/*
 * Keeps the current item of a list and moves it one place back or forward, telling the listener
 * only about real moves. The position is found with indexOf on every call, so it relies on the
 * elements' equals and on the first match. If the current item is not in the list, indexOf gives
 * -1, so "down" moves to the first item and "up" does nothing.
 */
package com.tordanor.android.core.media.videoswitcher;

import com.tordanor.android.core.data.BaseNamedEntity;

import java.util.List;

/**
 * Steps through a fixed list of videos for a player screen: up is the previous one, down the
 * next; nothing happens past either end.
 */
public class ListVideoSwitcherLogic<E extends BaseNamedEntity> implements VideoSwitcherLogic<E> {
    private final List<E> videos;
    private E currentVideo;
    private VideoSwitchListener<E> listener;

    public ListVideoSwitcherLogic(List<E> videos, E currentVideo) {
        this.videos = videos;
        this.currentVideo = currentVideo;
    }

    @Override
    public void setLogicListener(VideoSwitchListener<E> listener) {
        this.listener = listener;
    }

    @Override
    public E getCurrentVideo() {
        return currentVideo;
    }

    @Override
    public void switchVideoUp() {
        switchTo(videos.indexOf(currentVideo) - 1);
    }

    @Override
    public void switchVideoDown() {
        switchTo(videos.indexOf(currentVideo) + 1);
    }

    private void switchTo(int index) {
        if (index >= 0 && index < videos.size()) {
            currentVideo = videos.get(index);
            if (listener != null) {
                listener.onVideoSwitch(currentVideo);
            }
        }
    }

    @Override
    public String getNameVideoUp() {
        return getName(videos.indexOf(currentVideo) - 1);
    }

    @Override
    public String getNameVideoDown() {
        return getName(videos.indexOf(currentVideo) + 1);
    }

    private String getName(int index) {
        // An index past either end gives null instead of a name.
        return index >= 0 && index < videos.size() ? videos.get(index).getName() : null;
    }
}
