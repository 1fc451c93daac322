package com.tordanor.android.core.mvp.catchup;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public interface CatchUpListView extends GlobView {
    /**
     * @param channels the channels with catch-ups; never empty
     */
    void setChannels(List<TVChannel> channels);

    /**
     * @param catchUps the channel's catch-ups by day (midnight of the day), each day's in start
     *                 order
     */
    void setCatchUps(HashMap<Date, ArrayList<CatchupHelper>> catchUps, long channelId);

    void onEmptyChannelsResponse();

    void onEmptyCatchUpsResponse(long channelId);

    void catchUpListPresenterCreate();
}
