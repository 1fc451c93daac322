package com.tordanor.android.core.network.speedtest;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Measures the link to the middleware: a small answer for the latency, then a text of known size
 * whose download is timed.
 */
public interface SpeedTestApi {

    @GET("speedtest/latency")
    Call<ResponseBody> getLatency();

    @GET("speedtest/text")
    Call<ResponseBody> getTextForSpeed();
}
