package com.tordanor.android.core.data;

/**
 * Picture resolution of a channel or vod. Channel and Vod parcel it by ordinal, so the order of
 * the constants must not change.
 */
public enum VodResolution {
    SD, HD, FHD, UHD
}
