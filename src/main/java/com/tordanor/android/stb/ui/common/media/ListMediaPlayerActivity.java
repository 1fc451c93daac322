/*
 * Supplies the list-based parts of MediaPlayerActivity: the video list from the intent, a
 * ListVideoSwitcherLogic over it, the info overlay's text views, and an in-memory resume map.
 * Positions are keyed by video id in a HashMap that belongs to this activity instance, so they are
 * lost when the activity is recreated.
 */
package com.tordanor.android.stb.ui.common.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.BaseNamedEntity;
import com.tordanor.android.core.media.videoswitcher.ListVideoSwitcherLogic;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.stb.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Player for a list of videos handed in by the intent: previous and next step through the list,
 * the info overlay shows a title, subtitle and description, and each video resumes where it was
 * left while the screen lives.
 */
public abstract class ListMediaPlayerActivity<E extends BaseNamedEntity> extends MediaPlayerActivity<E> {
    public static final String INTENT_PARAM_VIDEO_LIST = "video_list";

    protected ArrayList<E> videos;
    private final HashMap<Long, Long> positions = new HashMap<>();
    protected TextView titleTv;
    protected TextView subtitleTv;
    protected TextView descriptionTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so videos is already set if the parent's onCreate calls
        // back into createSwitcherLogic.
        videos = getIntent().getParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected VideoSwitcherLogic<E> createSwitcherLogic() {
        return new ListVideoSwitcherLogic<>(videos, chosenVideo);
    }

    @Override
    protected void inflateInfoLayout(ViewGroup infoLayout) {
        // Keeps the container in the inherited infoLayout field, fills it with the stb info
        // layout, and looks up its three text views.
        this.infoLayout = infoLayout;
        LayoutInflater.from(this).inflate(R.layout.stb_media_player_info, infoLayout);
        titleTv = (TextView) infoLayout.findViewById(R.id.stb_player_info_title);
        subtitleTv = (TextView) infoLayout.findViewById(R.id.stb_player_info_subtitle);
        descriptionTv = (TextView) infoLayout.findViewById(R.id.stb_player_info_description);
    }

    @Override
    public long getBeginPosition(E video) {
        Long position = positions.get(video.getId());
        // A video that was never saved starts at 0. Videos with the same id share one position.
        return position != null ? position : 0;
    }

    @Override
    public void saveLatestPosition(E video, long position) {
        // A null video is ignored. A later save for the same id replaces the earlier one.
        if (video != null) {
            positions.put(video.getId(), position);
        }
    }
}
