package com.tordanor.android.core.db.channels;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;

import java.util.Date;

/**
 * A channel as the history stores it, with the span it was watched when that is known.
 */
public class DBChannelModel {
    private final Channel channel;
    private Date watchedFrom;
    private Date watchedTo;

    public DBChannelModel(TVChannel channel) {
        this.channel = channel;
    }

    public DBChannelModel(TVChannel channel, Date watchedFrom, Date watchedTo) {
        this(channel);
        this.watchedFrom = watchedFrom;
        this.watchedTo = watchedTo;
    }

    public Channel getChannel() {
        return channel;
    }

    Date getWatchedFrom() {
        return watchedFrom;
    }

    Date getWatchedTo() {
        return watchedTo;
    }
}
