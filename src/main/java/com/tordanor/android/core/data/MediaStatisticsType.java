package com.tordanor.android.core.data;

/**
 * Kind of media, as the server names it in channel lists and statistics. Channel parcels it by
 * ordinal, so the order of the constants must not change.
 */
public enum MediaStatisticsType {
    TV, RADIO, VOD, CATCHUP
}
