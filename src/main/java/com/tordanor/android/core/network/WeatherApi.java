/*
 * A Retrofit interface with one GET, resolved against the base URL of the Retrofit instance that
 * implements it; coordinates and units go as query parameters.
 */
package com.tordanor.android.core.network;

import com.tordanor.android.core.data.Weather;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The current-weather call of OpenWeatherMap's API 2.5.
 */
public interface WeatherApi {

    @GET("weather")
    Call<Weather> getWeather(@Query("lat") String lat, @Query("lon") String lon, @Query("units") String units);
}
