package com.tordanor.android.core.utils;

/**
 * Units of the weather request, with the value the weather service takes for them.
 */
public enum WeatherUnit {
    METRIC("metric"),
    IMPERIAL("imperial");

    private final String units;

    WeatherUnit(String units) {
        this.units = units;
    }

    public String getUnits() {
        return units;
    }
}
