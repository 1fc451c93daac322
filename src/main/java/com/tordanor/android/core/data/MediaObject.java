package com.tordanor.android.core.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Something the player can play: a channel, a vod or a trailer.
 */
public interface MediaObject {

    long getMediaId();

    @Nullable
    MediaStatisticsType getMediaStatisticType();

    boolean isLocked();

    @NonNull
    MediaType getMediaType();

    String getName();
}
