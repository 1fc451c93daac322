package com.tordanor.android.core.data;

/**
 * Known faults of particular device models.
 */
public enum Issues {
    /** A set-top box that reports a finger touch screen it does not have. */
    BoxHasTouchScreenFinger
}
