package com.tordanor.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tordanor.android.BuildConfig;
import com.tordanor.android.R;
import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;

import static org.junit.Assert.assertNotNull;

/**
 * The application as the core sees it (use with @Config(application = CoreTestApp.class)) until
 * ApplicationTordanor compiles: the real server URL and certificate, and one screen class per
 * route so that tests can tell which screen a job opened.
 */
public class CoreTestApp extends Application implements AppTordanor {
    public static class Init extends Activity {
    }

    public static class Main extends Activity {
    }

    public static class ToA extends Activity {
    }

    public static class Error extends Activity {
    }

    public static class Announcements extends AnnounceActivity {
    }

    /**
     * The next screen the activity started, waiting up to 30 s for a network answer to start it.
     */
    public static Intent awaitStarted(Activity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        Intent intent;
        while ((intent = Shadows.shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull("no screen started", intent);
        return intent;
    }

    public static void cacheDevice(Context context, String serial, String mac) {
        context.getSharedPreferences("Shared_Pref", MODE_PRIVATE).edit()
                .putString("Device_Gen_Serial", serial).putString("Device_Gen_MacAddress", mac).commit();
    }

    @Override
    public InputStream getCertificate() {
        return getResources().openRawResource(R.raw.lets_encrypt_x3_cross_signed);
    }

    @Override
    public Class<? extends Activity> getErrorActivityClass() {
        return Error.class;
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return Main.class;
    }

    @Override
    public Class<? extends Activity> getToAActivityClass() {
        return ToA.class;
    }

    @Override
    public Class<? extends AnnounceActivity> getAnnouncementActivityClass() {
        return Announcements.class;
    }

    @Override
    public Class<? extends Activity> getInitActivityClass() {
        return Init.class;
    }

    @Override
    public String getServerUrl() {
        return BuildConfig.SERVER_URL + "/wbs/";
    }

    @Override
    public String getApplicationID() {
        return BuildConfig.APPLICATION_ID;
    }

    @Override
    public String getApplicationVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public boolean isLauncher() {
        return false;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public int getErrorTextColor() {
        return 0xFFFF0000;
    }
}
