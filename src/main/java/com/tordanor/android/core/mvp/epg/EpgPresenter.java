package com.tordanor.android.core.mvp.epg;

public interface EpgPresenter {
    void loadMediaItems(long categoryId);

    /**
     * Loads the programmes of this page, then of every page the list scrolls to.
     */
    void startPagination(int page);

    void onDestroy();
}
