package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The OpenWeatherMap reply for the subscriber's location. No field of it is read anywhere yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Weather {
}
