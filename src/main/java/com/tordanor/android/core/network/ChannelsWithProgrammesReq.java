/*
 * The threaded overload loads a category's channels and passes them as a set to the blocking
 * overload. That overload sends one EPG request for all of them and attaches each channel's
 * programmes. The result is a TreeMap, so it iterates in ascending channel number.
 */
package com.tordanor.android.core.network;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * TV channels together with their programmes of a time range, keyed by channel number.
 */
class ChannelsWithProgrammesReq {

    /**
     * Loads the channels of a category and then their programmes on a background thread; the
     * callback gets the map there, or null when a request failed.
     */
    static void getChannelsMapWithProgrammes(final RequestEngine engine, final long categoryId, final long dateFrom,
                                             final long dateTo, @Nullable final SyncCallback<Map<Integer, TVChannel>> callback,
                                             final OnResponseListener listener) {
        // A new thread keeps both blocking requests off the caller's thread. The callback
        // therefore runs on this new thread, not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when either request fails, so the callback gets null for any failure.
                Map<Integer, TVChannel> result = null;
                try {
                    List<TVChannel> channels = engine.getTVChannelList(categoryId, MediaStatisticsType.TV, listener);
                    // The HashSet drops channels that TVChannel's equals and hashCode treat as
                    // duplicates before the programmes are requested.
                    result = getChannelsMapWithProgrammes(engine, new HashSet<>(channels), dateFrom, dateTo, listener);
                } catch (IOException | TordanorServerException e) {
                    Log.e(RequestEngine.NETWORK_TAG, "channels with programmes: " + e);
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }).start();
    }

    /**
     * Blocks while the programmes load; null when the request failed.
     */
    @Nullable
    static Map<Integer, TVChannel> getChannelsMapWithProgrammes(RequestEngine engine, Set<TVChannel> tvChannels,
                                                                long dateFrom, long dateTo, OnResponseListener listener) {
        Map<String, List<Programme>> epg;
        try {
            epg = engine.getEpg(new ArrayList<>(tvChannels), dateFrom, dateTo, listener);
        } catch (IOException | TordanorServerException e) {
            Log.e(RequestEngine.NETWORK_TAG, "programmes: " + e);
            return null;
        }
        Map<Integer, TVChannel> channelsByNumber = new TreeMap<>();
        for (TVChannel channel : tvChannels) {
            // A null answer, or a channel whose EPG id is missing from it, gives that channel an
            // empty list, so each channel is marked loaded.
            List<Programme> programmes = epg == null ? null : epg.get(channel.getEpgId());
            channel.setAllChildrenList(programmes != null ? programmes : new ArrayList<Programme>());
            channel.setChildItemsLoaded(true);
            // Channels with the same number overwrite one another; the set's iteration order
            // decides which one remains.
            channelsByNumber.put(channel.getChannelNumber(), channel);
        }
        return channelsByNumber;
    }
}
