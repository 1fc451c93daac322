package com.tordanor.android.stb.ui.vod.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.VodTrailer;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.media.ListVideoSwitcherLogic;
import com.tordanor.android.stb.ui.common.media.MediaPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays a VOD full screen; previous and next step through the row it was chosen from. Each
 * VOD resumes where it was left while the screen lives.
 */
public class VodPlayActivity extends MediaPlayerActivity<Vod> {
    public static final String INTENT_PARAM_VIDEO_LIST = "video_list";

    private ArrayList<Vod> vods;
    private final HashMap<Long, Long> positions = new HashMap<>();
    private TextView titleTv;
    private TextView subtitleTv;
    private TextView descriptionTv;

    public static void moveToVodPlayScreen(Context context, ArrayList<Vod> vods, Vod chosenVod) {
        Intent intent = new Intent(context, VodPlayActivity.class);
        intent.putParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST, vods);
        intent.putExtra(INTENT_PARAM_CHOSEN_VIDEO, chosenVod);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        vods = getIntent().getParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected VideoSwitcherLogic<Vod> createSwitcherLogic() {
        return new ListVideoSwitcherLogic<>(vods, chosenVideo);
    }

    @Override
    protected void inflateInfoLayout(ViewGroup infoLayout) {
        this.infoLayout = infoLayout;
        LayoutInflater.from(this).inflate(R.layout.stb_media_player_info, infoLayout);
        titleTv = (TextView) infoLayout.findViewById(R.id.stb_player_info_title);
        subtitleTv = (TextView) infoLayout.findViewById(R.id.stb_player_info_subtitle);
        descriptionTv = (TextView) infoLayout.findViewById(R.id.stb_player_info_description);
    }

    @Override
    protected void refreshInfo() {
        Vod vod = videoSwitcherLogic.getCurrentVideo();
        titleTv.setText(vod.getName());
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
        tordanorVideo.switchOnMediaObject(isTrailer ? new VodTrailer(video) : video);
        refreshInfo();
    }

    @Override
    public long getBeginPosition(Vod video) {
        Long position = positions.get(video.getId());
        return position != null ? position : 0;
    }

    @Override
    public void saveLatestPosition(Vod video, long position) {
        if (video != null) {
            positions.put(video.getId(), position);
        }
    }
}
