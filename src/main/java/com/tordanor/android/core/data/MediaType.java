package com.tordanor.android.core.data;

/**
 * What the player is given. Vod parcels it by ordinal, so the order of the constants must not
 * change.
 */
public enum MediaType {
    Chanel, Vod, Trailer
}
