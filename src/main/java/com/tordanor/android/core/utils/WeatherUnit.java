package com.tordanor.android.core.utils;

/**
 * Units of the weather request.
 */
public enum WeatherUnit {
    METRIC, IMPERIAL
}
