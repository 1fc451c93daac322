/*
 * Both overloads send one EPG request covering all given channels, with their EPG ids joined by
 * commas. The first blocks and returns the map; the second reports through the callback.
 */
package com.tordanor.android.core.network;

import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The programmes of the given channels in a time range, keyed by the channels' EPG ids.
 */
class EpgReq {

    static Map<String, List<Programme>> getEpg(Api api, List<TVChannel> tvChannels, long dateFrom, long dateTo,
                                               OnResponseListener listener) throws IOException, TordanorServerException {
        return RequestEngine.syncRequest(api.getEpg(epgIds(tvChannels), dateFrom, dateTo), listener);
    }

    static void getEpg(Api api, List<TVChannel> tvChannels, long dateFrom, long dateTo,
                       RetrofitMigrationCallback<Map<String, List<Programme>>> cb) {
        RequestEngine.asyncRequest(api.getEpg(epgIds(tvChannels), dateFrom, dateTo), cb);
    }

    private static String epgIds(List<TVChannel> tvChannels) {
        StringBuilder ids = new StringBuilder();
        for (TVChannel channel : tvChannels) {
            if (channel.getEpgId() != null) {
                // Channels without an EPG id are skipped, and a comma goes only before the second
                // and later ids. For example, ids 12, none and 34 give "12,34".
                ids.append(ids.length() == 0 ? "" : ",").append(channel.getEpgId());
            }
        }
        return ids.toString();
    }
}
