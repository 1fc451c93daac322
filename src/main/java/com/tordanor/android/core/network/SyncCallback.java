package com.tordanor.android.core.network;

import android.support.annotation.Nullable;

/**
 * The result of work run on a background thread; it is called on that thread.
 */
public interface SyncCallback<T> {

    /**
     * @param result null when a request failed
     */
    void onResult(@Nullable T result);
}
