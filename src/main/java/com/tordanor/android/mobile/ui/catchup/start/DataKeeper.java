package com.tordanor.android.mobile.ui.catchup.start;

/**
 * Takes the data loaded for one channel; null means the channel has none.
 */
public interface DataKeeper<T> {
    void addMediaData(T data, long id);
}
