/*
 * Estimates download speed with two requests made one after the other. measureSpeed times a
 * latency request; its success callback records the end time, discards the body, and starts a
 * timed text download. The speed callback subtracts the latency from the download time and reports
 * megabits per second to the listener. The timestamps and the isMeasuring flag are shared between
 * the two callbacks, and the flag blocks a new run until the current one ends.
 */
package com.tordanor.android.mobile.ui.main.speed;

import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

class MainSpeedMeasurer {
    /**
     * Written by measureSpeed and the latency callback, and read by the speed callback to work out
     * the latency.
     */
    private long startLatencyTime;
    private long endLatencyTime;
    private long startTextTime;
    /**
     * Set when a run starts and cleared on each path that ends it: latency failure, speed success
     * and speed failure.
     */
    private boolean isMeasuring;

    private AppTordanor app;
    private SpeedResultListener resultListener;

    MainSpeedMeasurer(AppTordanor app, @NonNull SpeedResultListener speedResultListener) {
        resultListener = speedResultListener;
        this.app = app;
    }

    void measureSpeed() {
        // A call made while a run is still in progress is ignored.
        if (!isMeasuring) {
            startLatencyTime = System.currentTimeMillis();
            isMeasuring = true;
            RequestEngine.getInstance(app).getLatency(latencyTimeCallback);
            Log.d("SPEED", "get Latency");
        }
    }

    private RetrofitMigrationCallback<ResponseBody> latencyTimeCallback = new RetrofitMigrationCallback<ResponseBody>() {
        @Override
        public void success(ResponseBody txtFile, Response response) {
            Log.d("SPEED", "get Latency success");
            // The end time is taken before the body is read.
            endLatencyTime = System.currentTimeMillis();
            if (txtFile != null) {
                try {
                    // The body is read only to use it up and then discarded; finally closes it
                    // even if the read throws.
                    txtFile.string();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    txtFile.close();
                }
            }
            // The download clock starts just before the second request is sent.
            startTextTime = System.currentTimeMillis();
            RequestEngine.getInstance(app).getTextForSpeed(speedTimeCallback);
        }

        @Override
        public void failure(Throwable throwable, Response response) {
            Log.d("SPEED", "get Latency failure");
            if (throwable != null) {
                Crashlytics.logException(throwable);
                throwable.printStackTrace();
                Log.d("SPEED", "get Latency failure" + throwable);
            }
            if (response != null) {
                System.err.print(response.message() + response.code());
            }
            // The run ends here with no result, and the second request is never sent.
            isMeasuring = false;
        }

        @Override
        public OnResponseListener getOnResponseListener() {
            return null;
        }
    };

    private RetrofitMigrationCallback<ResponseBody> speedTimeCallback = new RetrofitMigrationCallback<ResponseBody>() {
        @Override
        public void success(ResponseBody s, Response response) {
            long stopTextTime = System.currentTimeMillis();

            // Time between sending the latency request and its success callback.
            long latencyTime = endLatencyTime - startLatencyTime;

            String content = null;

            if (s != null) {
                try {
                    content = s.string();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    s.close();
                }
            }

            Log.d("SPEED", "endLatencyTime " + endLatencyTime + " startLatencyTime " + startLatencyTime);

            if (content == null) {
                System.err.print("Speed test content==null");
            } else {
                // Example: 1,000,000 characters take 2,500 ms after a 500 ms latency, so time is
                // 2,000 ms, megaBits is 8, timeSec is 2, and speed is 4 Mbit/s.
                long time = stopTextTime - startTextTime - latencyTime; // in mills
                float megaBits = ((float) content.length()) / 1000000 * 8;
                float timeSec = (float) time / 1000f;
                float speed = megaBits / timeSec;

                Log.d("SPEED", "speed " + speed + " content.length() " + content.length()
                        + " time " + time + " latencyTime " + latencyTime);

                // The listener is called only when the content was read; a null body or a failed
                // read ends the run without a result.
                resultListener.speedResult(speed);
            }
            isMeasuring = false;
        }

        @Override
        public void failure(Throwable throwable, Response response) {
            if (throwable != null) {
                throwable.printStackTrace();
            }
            if (response != null) {
                ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    try {
                        // The error body is printed and then closed in finally.
                        System.err.print(errorBody.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        errorBody.close();
                    }
                }
            }
            isMeasuring = false;
        }

        @Override
        public OnResponseListener getOnResponseListener() {
            return null;
        }

    };

    /**
     * Receives the estimate in megabits per second, worked out from characters × 8 / 1,000,000
     * over the download seconds.
     */
    interface SpeedResultListener {
        void speedResult(float speedMBits);
    }

}
