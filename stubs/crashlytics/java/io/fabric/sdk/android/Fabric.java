// Stand-in for Fabric (io.fabric.sdk.android.Fabric, not served by any registry): logs the kits it
// is started with and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    private static final String TAG = "Fabric";

    public static void with(Context context, Crashlytics... kits) {
        for (Crashlytics kit : kits) {
            Log.i(TAG, "started Crashlytics for " + context.getPackageName()
                    + (kit.getCore().isDisabled() ? " (disabled)" : "") + "; nothing is sent");
        }
    }
}
