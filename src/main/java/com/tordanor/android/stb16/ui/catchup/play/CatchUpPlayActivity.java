package com.tordanor.android.stb16.ui.catchup.play;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.media.videoswitcher.ListVideoSwitcherLogic;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.MediaPlayerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays a channel's catch-up recordings full screen, started by the catch-up list with the
 * extras "video_list" (all the channel's recordings), "chosen_video" and
 * "Selected_chanel_param_extra". Prev and next step through the recordings in time order. The
 * played recording and its day are remembered, so the list selects them on return.
 */
public class CatchUpPlayActivity extends MediaPlayerActivity<CatchupHelper> {

    public static final String INTENT_PARAM_VIDEO_LIST = "video_list";
    public static final String INTENT_PARAM_SELECTED_CHANNEL = "Selected_chanel_param_extra";

    private TextView channelNameTv;
    private TextView videoNameTv;
    private TextView videoTimeTv;

    @Override
    protected VideoSwitcherLogic<CatchupHelper> createSwitcherLogic() {
        List<CatchupHelper> videos = getIntent().getParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST);
        if (videos == null) {
            videos = new ArrayList<>();
        }
        // The recordings in time order: up is the earlier one, down the later one.
        Collections.sort(videos);
        return new ListVideoSwitcherLogic<>(videos, chosenVideo);
    }

    @Override
    protected void switchOnVideo(CatchupHelper newVideo) {
        UtilsCore.savePlayedCatchUpVideo(this, newVideo);
        UtilsCore.savePlayedCatchUpDate(this, DateFormatUtils.getDatePartAsDate(newVideo.getStartDate().getTime()));
        tordanorVideo.switchOnLink(newVideo.getVideoUrl());
        refreshInfo();
    }

    @Override
    protected void inflateInfoLayout(ViewGroup infoLayout) {
        LayoutInflater.from(this).inflate(R.layout.stb16_catch_up_play_info, infoLayout);
        channelNameTv = (TextView) infoLayout.findViewById(R.id.stb16_catch_up_info_channel);
        videoNameTv = (TextView) infoLayout.findViewById(R.id.stb16_catch_up_info_name);
        videoTimeTv = (TextView) infoLayout.findViewById(R.id.stb16_catch_up_info_time);
        TVChannel channel = getIntent().getParcelableExtra(INTENT_PARAM_SELECTED_CHANNEL);
        if (channel != null) {
            channelNameTv.setText(channel.getName());
        }
    }

    @Override
    protected void refreshInfo() {
        CatchupHelper video = videoSwitcherLogic.getCurrentVideo();
        if (videoNameTv != null && video != null) {
            videoNameTv.setText(video.getName());
            videoTimeTv.setText(DateFormatUtils.formCatchUpTwoLineTimeString(this, video));
        }
    }
}
