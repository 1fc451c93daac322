/*
 * Thin wrappers that turn each VOD query of Api into a Call and hand it to RequestEngine. The
 * asynchronous methods answer through a RetrofitMigrationCallback. The synchronous ones return the
 * parsed page to the caller and throw IOException or TordanorServerException when the request
 * fails. Their OnResponseListener is passed on to syncRequest.
 */
package com.tordanor.android.core.network;

import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;

import java.io.IOException;
import java.util.List;

/**
 * VOD lists: popular, the pages of a category or of a search, and the ids of all VOD.
 */
class VodReq {

    static void getPopularVod(Api api, long categoryId, RetrofitMigrationCallback<List<Vod>> cb) {
        RequestEngine.asyncRequest(api.getPopularVod(categoryId), cb);
    }

    static void getVod(Api api, long categoryId, int pageNum, int vodsOnPageCount, RetrofitMigrationCallback<Content<Vod>> cb) {
        RequestEngine.asyncRequest(api.getVod(categoryId, pageNum, vodsOnPageCount), cb);
    }

    static void getVodIds(Api api, RetrofitMigrationCallback<List<BaseEntity>> cb) {
        RequestEngine.asyncRequest(api.getVodIds(), cb);
    }

    /**
     * Shares its name with the category overload below; Java picks between them by the second
     * argument, a String search text here and a long category id there.
     */
    static Content<Vod> getVod(Api api, String search, int pageNum, int vodsOnPageCount,
                               OnResponseListener listener) throws IOException, TordanorServerException {
        return RequestEngine.syncRequest(api.searchVod(search, pageNum, vodsOnPageCount), listener);
    }

    /**
     * The blocking twin of the asynchronous category getVod above, with the same page number and
     * page size.
     */
    static Content<Vod> getVod(Api api, long categoryId, int pageNum, int vodsOnPageCount,
                               OnResponseListener listener) throws IOException, TordanorServerException {
        return RequestEngine.syncRequest(api.getVod(categoryId, pageNum, vodsOnPageCount), listener);
    }
}
