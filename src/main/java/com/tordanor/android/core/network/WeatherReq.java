package com.tordanor.android.core.network;

import com.tordanor.android.core.data.Weather;
import com.tordanor.android.core.utils.WeatherUnit;

import java.util.Locale;

/**
 * The current weather at a place, in the given units.
 */
class WeatherReq {

    static void weather(WeatherApi weatherApi, String lat, String lng, WeatherUnit weatherUnit,
                        RetrofitMigrationCallback<Weather> cb) {
        // OpenWeatherMap names its units "metric" and "imperial".
        String units = weatherUnit.name().toLowerCase(Locale.US);
        RequestEngine.asyncRequest(weatherApi.getWeather(lat, lng, units), cb);
    }
}
