package com.tordanor.android.core.data;

/**
 * Where a channel goes in its list: at the top, at its number or at the bottom. Channel sorts
 * channels of different order types by ordinal and parcels it by ordinal, so the order of the
 * constants must not change.
 */
public enum OrderType {
    First, Default, Last
}
