/*
 * Pairs a catch-up's playback details with the stored channel it belongs to, so that each row of
 * the watched catch-up list can be shown together with its channel. Both fields stay null until
 * they are set.
 */
package com.tordanor.android.core.db.catchup;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.db.channels.DBChannelModel;

/**
 * A watched catch-up with its channel, as DBCatchUpUtils.getLastWatchedCatchUp lists them.
 */
public class DBChannelCatchUpModel {
    private CatchupHelper catchupHelper;
    private DBChannelModel channel;

    public CatchupHelper getCatchupHelper() {
        return catchupHelper;
    }

    public void setCatchupHelper(CatchupHelper catchupHelper) {
        this.catchupHelper = catchupHelper;
    }

    public DBChannelModel getChannel() {
        return channel;
    }

    public void setChannel(DBChannelModel channel) {
        this.channel = channel;
    }
}
