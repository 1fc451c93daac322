/*
 * Thin wrappers that build the channel Calls on Api and run them through RequestEngine. The
 * overloads taking an OnResponseListener block, return the list, and throw IOException or
 * TordanorServerException. Those taking a RetrofitMigrationCallback return at once and report
 * through the callback. The category and type are passed to the request unchanged.
 */
package com.tordanor.android.core.network;

import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.RadioChannel;
import com.tordanor.android.core.data.TVChannel;

import java.io.IOException;
import java.util.List;

/**
 * The channel lists of a TV or radio category.
 */
class ChannelReq {

    static List<RadioChannel> getRadioChannelList(Api api, long categoryId, MediaStatisticsType type,
                                                  OnResponseListener listener) throws IOException, TordanorServerException {
        return RequestEngine.syncRequest(api.getRadioChannels(categoryId, type), listener);
    }

    static List<TVChannel> getTVChannelList(Api api, long categoryId, MediaStatisticsType type,
                                            OnResponseListener listener) throws IOException, TordanorServerException {
        return RequestEngine.syncRequest(api.getTVChannels(categoryId, type), listener);
    }

    static void getRadioChannelList(Api api, long categoryId, MediaStatisticsType type,
                                    RetrofitMigrationCallback<List<RadioChannel>> cb) {
        RequestEngine.asyncRequest(api.getRadioChannels(categoryId, type), cb);
    }

    static void getTVChannelList(Api api, long categoryId, MediaStatisticsType type,
                                 RetrofitMigrationCallback<List<TVChannel>> cb) {
        RequestEngine.asyncRequest(api.getTVChannels(categoryId, type), cb);
    }

    /**
     * Only the asynchronous form exists for the channel ids.
     */
    static void getTVChannelListIds(Api api, RetrofitMigrationCallback<List<BaseEntity>> cb) {
        RequestEngine.asyncRequest(api.getTVChannelIds(), cb);
    }
}
