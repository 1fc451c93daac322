/*
 * Starts from an intent carrying the VOD list and the chosen VOD. The title, subtitle and
 * description are refreshed each time the player switches to another VOD or to its trailer.
 */
package com.tordanor.android.stb.ui.vod.play;

import android.content.Context;
import android.content.Intent;

import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.VodTrailer;
import com.tordanor.android.stb.ui.common.media.ListMediaPlayerActivity;

import java.util.ArrayList;

/**
 * Plays a VOD full screen; previous and next step through the row it was chosen from. Each
 * VOD resumes where it was left while the screen lives.
 */
public class VodPlayActivity extends ListMediaPlayerActivity<Vod> {
    public static void moveToVodPlayScreen(Context context, ArrayList<Vod> vods, Vod chosenVod) {
        Intent intent = new Intent(context, VodPlayActivity.class);
        intent.putParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST, vods);
        intent.putExtra(INTENT_PARAM_CHOSEN_VIDEO, chosenVod);
        context.startActivity(intent);
    }

    @Override
    protected void refreshInfo() {
        Vod vod = videoSwitcherLogic.getCurrentVideo();
        titleTv.setText(vod.getName());
        // Year, two spaces, then the length; when the length is null nothing follows the spaces.
        subtitleTv.setText(vod.getYear() + "  " + (vod.getLength() != null ? vod.getLength() : ""));
        descriptionTv.setText(vod.getDescription());
    }

    @Override
    protected void switchOnVideo(Vod video) {
        tordanorVideo.switchOnMediaObject(video);
        refreshInfo();
    }

    @Override
    protected void switchOnVideo(Vod video, boolean isTrailer) {
        // A trailer plays by wrapping the VOD in a VodTrailer, while the info shown stays the
        // VOD's own.
        tordanorVideo.switchOnMediaObject(isTrailer ? new VodTrailer(video) : video);
        refreshInfo();
    }
}
