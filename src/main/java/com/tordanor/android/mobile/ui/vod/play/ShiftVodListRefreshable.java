package com.tordanor.android.mobile.ui.vod.play;

import com.tordanor.android.core.data.Vod;

/**
 * The list of the VOD player screen: it finds the movie at a position of the played category or
 * search, loading its page when needed.
 */
public interface ShiftVodListRefreshable {
    void refreshData(int page, int positionInCategory);

    /**
     * The player screen: told the movie found, and when the list is ready to be asked.
     */
    interface VodListRefreshListener {
        void onRefresh(Vod vod);

        void onPrepare();
    }

    interface VodListRefreshableManager {
        void addRefreshable(ShiftVodListRefreshable shiftVodListRefreshable);
    }
}
