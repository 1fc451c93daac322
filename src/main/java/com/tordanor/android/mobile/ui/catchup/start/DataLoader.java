package com.tordanor.android.mobile.ui.catchup.start;

/**
 * Asks its listener to load the data of one channel (the catch-ups of a channel tapped for the
 * first time).
 */
public interface DataLoader {
    void setOnLoadListener(OnLoadListener onLoadListener);

    void removeOnLoadListener();

    interface OnLoadListener {
        void OnLoadEvent(long channelId);
    }
}
