package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A viewing statistic sent to the server. Jackson writes no bean without a property, so it
 * carries at least the id of the media watched.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Stat {
    private long mediaId;

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }
}
