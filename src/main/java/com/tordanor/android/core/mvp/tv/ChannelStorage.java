package com.tordanor.android.core.mvp.tv;

import android.support.annotation.Nullable;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The channels of a list screen, in their loaded order, seen through an optional search filter.
 * Positions are positions in the filtered list.
 */
public class ChannelStorage {
    private final List<TVChannel> allChannels = new ArrayList<>();
    private final List<TVChannel> channels = new ArrayList<>();
    @Nullable
    private String filter;

    public void setChannels(@Nullable List<TVChannel> newChannels) {
        allChannels.clear();
        if (newChannels != null) {
            allChannels.addAll(newChannels);
        }
        applyFilter();
    }

    /**
     * Keeps the channels whose name holds the text, or whose number starts with it; null shows
     * all channels.
     */
    public void setFilter(@Nullable String filter) {
        this.filter = filter;
        applyFilter();
    }

    private void applyFilter() {
        channels.clear();
        if (filter == null) {
            channels.addAll(allChannels);
            return;
        }
        String text = filter.toLowerCase(Locale.getDefault());
        for (TVChannel channel : allChannels) {
            String name = channel.getName() != null ? channel.getName().toLowerCase(Locale.getDefault()) : "";
            if (name.contains(text) || String.valueOf(channel.getChannelNumber()).startsWith(text)) {
                channels.add(channel);
            }
        }
    }

    public int getChannelsSize() {
        return channels.size();
    }

    public List<Channel> getChannels() {
        return new ArrayList<Channel>(channels);
    }

    public TVChannel getChannel(int position) {
        return channels.get(position);
    }

    /**
     * Gives each stored channel the programmes of the loaded channel with the same number.
     */
    public void updateChannels(Map<Integer, TVChannel> loadedChannels) {
        for (TVChannel channel : allChannels) {
            TVChannel loaded = loadedChannels.get(channel.getChannelNumber());
            if (loaded != null && loaded != channel) {
                channel.setAllChildrenList(loaded.getAllChildrenList());
                channel.setChildItemsLoaded(loaded.isChildItemsLoaded());
            }
        }
    }

    /**
     * @return the position of the channel, or -1 when it is not shown
     */
    public int findChannelById(long channelId) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId() == channelId) {
                return i;
            }
        }
        return -1;
    }

    @Nullable
    public TVChannel getChannelById(long channelId) {
        return (TVChannel) UtilsCore.findElementById(channels, channelId);
    }

    /**
     * @return the position of the channel, or -1 for null or a channel that is not shown
     */
    public int getAdapterPositionBtChannel(@Nullable Channel channel) {
        return channel != null ? channels.indexOf(channel) : -1;
    }
}
