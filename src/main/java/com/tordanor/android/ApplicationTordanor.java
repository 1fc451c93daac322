/*
 * Application entry point that picks the UI family for the device and sets up crash reporting at
 * startup. Every activity-class getter of the AppTordanor interface branches the same way: a D-pad
 * navigation configuration selects the set-top-box screens, and otherwise the mobile screens are
 * used. For the main, announcement and init screens, UtilsCore.isSdkMoreThan16 further chooses
 * between the stb and stb16 packages. onCreate applies the matching theme, starts Crashlytics and
 * tags reports with device identifiers from the stored login data, while the server address,
 * application id, version and flags come straight from BuildConfig.
 */
package com.tordanor.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.MagicDevicesUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.ui.GuestActivity;
import com.tordanor.android.mobile.ui.InitMobileActivity;
import com.tordanor.android.mobile.ui.ToAMobActivity;
import com.tordanor.android.mobile.ui.announcement.MobAnnounceActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.mobile.utils.UtilsMobile;
import com.tordanor.android.stb.ui.GuestStbActivity;
import com.tordanor.android.stb.ui.InitStbActivity;
import com.tordanor.android.stb.ui.announcement.STBAnnounceActivity;
import com.tordanor.android.stb.ui.main.MainStbActivity;
import com.tordanor.android.stb.utils.UtilsStb;
import com.tordanor.android.stb16.ui.InitStb16Activity;
import com.tordanor.android.stb16.ui.ToAStbActivity;
import com.tordanor.android.stb16.ui.announcement.STB16AnnounceActivity;
import com.tordanor.android.stb16.ui.main.MainActivity;
import com.tordanor.android.stb16.utils.UtilsStb16;
import com.squareup.leakcanary.RefWatcher;

import io.fabric.sdk.android.Fabric;

import java.io.InputStream;
import java.util.Set;

public class ApplicationTordanor extends Application implements AppTordanor {

    private RefWatcher refWatcher;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static void watchObject(Context context, Object object) {
    }

    public static void watchObject(Context context, Object object, String objectName) {
    }

    @Override
    public void onCreate() {
        // The theme is refreshed before super.onCreate() and uses the same branching as the
        // activity getters, so D-pad devices get the stb or stb16 theme and all others get the
        // mobile theme.
        if (UtilsCore.isDPadMethodNavigationConfiguration(this)) {
            if (UtilsCore.isSdkMoreThan16()) {
                UtilsStb.refreshTheme(this);
            } else {
                UtilsStb16.refreshTheme(this);
            }

        } else {
            UtilsMobile.refreshTheme(this);
        }
        super.onCreate();

        // The Crashlytics core is disabled whenever BuildConfig.DEBUG is true, so only non-debug
        // builds send reports.
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
                .disabled(BuildConfig.DEBUG)
                .build();
        Fabric.with(this, new Crashlytics.Builder().core(crashlyticsCore).build());

        // Each setString below attaches a key-value pair to later crash reports; the hardware
        // string combines the Android ID with the MAC address taken from the login data.
        LoginData loginData = LogInUtil.getLoginData(this);
        String hardWare = UtilsCore.getHardwareInfo(UtilsCore.getAndroidId(this), loginData.getMacAddress());

        Crashlytics.setString("MAC", loginData.getMacAddress());
        Crashlytics.setString("MACType", loginData.getMacAddressType());
        Crashlytics.setString("Serial", loginData.getSerialNumber());
        Crashlytics.setString("SerialType", loginData.getSerialNumberType());
        Crashlytics.setString("VersionSerialType", loginData.getVersionSerialNumberType());
        Crashlytics.setString("HardWare", hardWare);
        Log.i("Hardware", hardWare);
        Crashlytics.setString("isTouchScreenConfiguration ", String.valueOf(UtilsCore.isTouchScreenConfiguration(this)));
        Crashlytics.setString("TouchScreenConfiguration ", UtilsCore.getTouchScreenConfiguration(this));
        Crashlytics.setString("isDPadMethodNavigationConfiguration", String.valueOf(UtilsCore.isDPadMethodNavigationConfiguration(this)));
        Crashlytics.setString("NavigationMethodConfiguration ", UtilsCore.getNavigationMethodConfiguration(this));
        Crashlytics.setString("MagicDevicesVersion ", String.valueOf(MagicDevicesUtils.VERSION_NUMBER));

        // A null or empty issue set is reported as "none found"; the same set, null included, is
        // then passed on to MagicDevicesUtils.handleIssues.
        Set<String> devicesIssues = UtilsCore.getDevicesIssues(this);
        Crashlytics.setString("DeviceIssues ",
                devicesIssues == null || devicesIssues.isEmpty() ? "none found" : devicesIssues.toString());
        MagicDevicesUtils.handleIssues(this, devicesIssues);
    }

    @Override
    public InputStream getCertificate() {
        // Opens the bundled raw certificate resource as a new stream on each call; the caller owns
        // the stream and has to close it.
        return getApplicationContext().getResources().openRawResource(R.raw.lets_encrypt_x3_cross_signed);
    }

    @Override
    public Class<? extends Activity> getErrorActivityClass() {
        if (UtilsCore.isDPadMethodNavigationConfiguration(this)) {
            return GuestStbActivity.class;
        }
        return GuestActivity.class;
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        if (UtilsCore.isDPadMethodNavigationConfiguration(this)) {
            return UtilsCore.isSdkMoreThan16() ? MainStbActivity.class : MainActivity.class;
        }
        return MainActivityMobile.class;
    }

    @Override
    public Class<? extends Activity> getToAActivityClass() {
        if (UtilsCore.isDPadMethodNavigationConfiguration(this)) {
            return ToAStbActivity.class;
        }
        return ToAMobActivity.class;
    }

    @Override
    public Class<? extends AnnounceActivity> getAnnouncementActivityClass() {
        if (UtilsCore.isDPadMethodNavigationConfiguration(this)) {
            return UtilsCore.isSdkMoreThan16() ? STBAnnounceActivity.class : STB16AnnounceActivity.class;
        }
        return MobAnnounceActivity.class;
    }

    @Override
    public Class<? extends Activity> getInitActivityClass() {
        if (UtilsCore.isDPadMethodNavigationConfiguration(this)) {
            return UtilsCore.isSdkMoreThan16() ? InitStbActivity.class : InitStb16Activity.class;
        }
        return InitMobileActivity.class;
    }

    @Override
    public String getServerUrl() {
        // The service path is appended to the build-time base address, so a base without a
        // trailing slash ends up as base + "/wbs/".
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
        return BuildConfig.STB_LAUNCHER;
    }

    @Override
    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    @Override
    public int getErrorTextColor() {
        if (UtilsCore.isDPadMethodNavigationConfiguration(this)) {
            return UtilsCore.isSdkMoreThan16() ? UtilsStb.getHighlightedTextColor(this) : UtilsStb16.getHighlightedTextColor(this);
        } else {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getColor(R.color.error_message_text_color) : getResources().getColor(R.color.error_message_text_color);
        }
    }
}
