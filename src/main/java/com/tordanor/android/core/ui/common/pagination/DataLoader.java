package com.tordanor.android.core.ui.common.pagination;

/**
 * A list view that reports the positions it needs data for; loadFinish tells it a requested page
 * has arrived.
 */
public interface DataLoader {
    void loadFinish();

    void addOnLoadListener(OnLoadListener onLoadListener);

    void removeOnLoadListener(OnLoadListener onLoadListener);

    interface OnLoadListener {
        void OnLoadEvent(int offset);
    }
}
