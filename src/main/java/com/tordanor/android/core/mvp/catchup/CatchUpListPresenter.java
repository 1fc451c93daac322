package com.tordanor.android.core.mvp.catchup;

public interface CatchUpListPresenter {
    void getCatchUpChannels();

    void getCatchUps(long channelId);

    /**
     * Drops the view; answers that come later are not passed on.
     */
    void onDestroy();

    boolean hasCatchUpUListView();

    void setCatchUpListView(CatchUpListView view);
}
