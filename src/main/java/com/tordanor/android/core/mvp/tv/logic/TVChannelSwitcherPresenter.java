package com.tordanor.android.core.mvp.tv.logic;

import android.support.annotation.Nullable;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;

import java.util.List;
import java.util.Map;

public interface TVChannelSwitcherPresenter {
    void bindView(TVChannelSwitchableView view);

    void bindActionDetector(TVSwitchChannelKeyAndTouchDetector detector);

    void unbindView();

    /**
     * Never null: without a chosen category it is the category of all channels (id 0).
     */
    Category getCurrentCategory();

    void setCurrentCategory(@Nullable Category category);

    /**
     * The channel switchOnCurrentChanel plays when it is in the list.
     */
    void setStartChannelId(long channelId);

    @Nullable
    TVChannel getChannelByID(long channelId);

    @Nullable
    TVChannel getCurrentChannel();

    void switchOnChannel(TVChannel channel, boolean withDescription);

    /**
     * The channel info has slid away.
     */
    void onAnimationFinished();

    void addEpgForChannelAndRefresh(Map<String, List<Programme>> epg);

    /**
     * The channels switching steps through, in their order.
     */
    void setChannelsMap(List<TVChannel> channels);

    void switchOnCurrentChanel();
}
