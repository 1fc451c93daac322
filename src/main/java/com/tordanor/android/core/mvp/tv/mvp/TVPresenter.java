package com.tordanor.android.core.mvp.tv.mvp;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.TVChannel;

public interface TVPresenter {
    void onBind(TVView view);

    void loadCategories();

    void loadMediaItems(long categoryId);

    void loadMediaItemsForGird(long categoryId);

    void loadEpgForChannel(TVChannel channel);

    /**
     * Loads the programmes of this page of the last loaded channels, then of every page the list
     * scrolls to.
     */
    void startPagination(AppTordanor appTordanor, int page);

    void onDestroy();
}
