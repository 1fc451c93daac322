package com.tordanor.android.core.network;

import android.support.annotation.Nullable;

import retrofit2.Response;

/**
 * The answer to an asynchronous request. failure gets either the transport error or the
 * unsuccessful response, never both.
 */
public interface RetrofitMigrationCallback<T> {

    /**
     * Told when a successful response carries the "X-Announcement: true" header; may be null.
     */
    @Nullable
    OnResponseListener getOnResponseListener();

    void success(T data, Response response);

    void failure(@Nullable Throwable throwable, @Nullable Response response);
}
