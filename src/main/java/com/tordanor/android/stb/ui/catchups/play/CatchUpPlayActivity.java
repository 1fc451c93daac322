package com.tordanor.android.stb.ui.catchups.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.ui.common.media.ListMediaPlayerActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Plays a channel's recorded programme full screen; previous and next step through the
 * channel's programmes in time order. The played channel, date and programme are saved, so the
 * catch-up screen comes back to them.
 */
public class CatchUpPlayActivity extends ListMediaPlayerActivity<CatchupHelper> {
    public static final String INTENT_PARAM_CHANNEL = "Selected_chanel_param_extra";

    private Channel channel;

    public static void moveToCatchUpPlayScreen(Context context, ArrayList<CatchupHelper> catchUps, CatchupHelper chosenCatchUp, Channel channel) {
        Intent intent = new Intent(context, CatchUpPlayActivity.class);
        intent.putParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST, catchUps);
        intent.putExtra(INTENT_PARAM_CHOSEN_VIDEO, chosenCatchUp);
        intent.putExtra(INTENT_PARAM_CHANNEL, channel);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        channel = getIntent().getParcelableExtra(INTENT_PARAM_CHANNEL);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected VideoSwitcherLogic<CatchupHelper> createSwitcherLogic() {
        // The list comes in the catch-up map's order; previous and next go by time.
        Collections.sort(videos);
        return super.createSwitcherLogic();
    }

    @Override
    protected void refreshInfo() {
        CatchupHelper catchUp = videoSwitcherLogic.getCurrentVideo();
        titleTv.setText(channel.getName());
        subtitleTv.setText(catchUp.getName());
        descriptionTv.setText(DateFormatUtils.formCatchUpTimeString(getApplicationContext(), catchUp));
    }

    @Override
    protected void switchOnVideo(CatchupHelper video) {
        tordanorVideo.switchOnLink(video.getVideoUrl());
        UtilsCore.savePlayedCatchUpChannel(this, channel.getId());
        UtilsCore.savePlayedCatchUpDate(this, DateFormatUtils.getDatePartAsDate(video.getStartDate().getTime()));
        UtilsCore.savePlayedCatchUpVideo(this, video);
        refreshInfo();
    }

    /**
     * Catch-ups have no trailers.
     */
    @Override
    protected void switchOnVideo(CatchupHelper video, boolean isTrailer) {
        switchOnVideo(video);
    }
}
