/*
 * Provides static helpers for a media client app, and most of them read or write one private
 * SharedPreferences file named by PREFS_FILE. That file holds account fields, device identity,
 * player choice, location, and the last selected category, channel, VOD and catch-up item, while
 * the full UserAccount is also serialized to userAccount.bin. Device identity comes from the eth0
 * hardware address, an MD5 of Build fields, a MAC built from a hash code, or a random UUID,
 * selected by the stored serial-algorithm flag. Other helpers check reachability by HTTP connect,
 * ping or interface scan, rewrite M3U8 playlists on a background thread, and turn announcement
 * text into HTML. The remaining helpers search programme, channel and VOD lists or adjust views.
 * Each getter returns a fixed default until its matching save method has run.
 */
package com.tordanor.android.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.HideKeyboardListener;
import com.tordanor.android.core.NotFullScreenActivityStartListener;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.DeviceModelInFo;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.OrderType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.RadioChannel;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.VodTrailer;
import com.tordanor.android.core.media.OnFixedM3U8Listener;
import com.tordanor.android.core.network.RequestEngine;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.jetbrains.annotations.Contract;

/**
 * All members are static and the class holds no fields of its own, so every piece of persistent
 * state lives in the PREFS_FILE preferences or in the app-private file userAccount.bin.
 */
public class UtilsCore {
    public static final String IMAGE_URL_SIZE_PART = "{{size}}";
    /**
     * Every save and get method here opens this one file through the application context, so all
     * keys share a single namespace and must stay distinct from each other.
     */
    public static final String PREFS_FILE = "Shared_Pref";
    public static final String ANIMATION_LOG = "anim";
    public static final String KEY_LOG = "KEY";
    /**
     * Matches the -1 defaults that the TV category, channel, radio channel and catch-up channel
     * getters return when nothing has been stored yet.
     */
    public static final long INVALID_ENTITY_ID = -1;

    /**
     * A catch-up name equal to this exact string is treated like an empty name by
     * isCatchUpNameNotEmptyOrNA.
     */
    private static final String CATCHUP_NA = "N/A";
    /**
     * These keys are package-private, so other classes in this package read the same values that
     * saveLoginCredentials and trySerialAlgorithm write.
     */
    static final String PREFS_IS_NEW_SERIAL_ALGORITHM = "PREFS_IS_NEW_SERIAL_ALGORITHM";
    private static final String PREFS_PLAYER_OPT = "Player_Option";
    static final String PREFS_DEVICE_MAC_ADDRESS = "Device_Gen_MacAddress";
    static final String PREFS_DEVICE_MAC_ADDRESS_TYPE = "PREFS_DEVICE_MAC_ADDRESS_TYPE";
    static final String PREFS_SERIAL_NUMBER_TYPE = "PREFS_SERIAL_NUMBER_TYPE";
    static final String PREFS_VERSION_SERIAL_NUMBER_TYPE = "PREFS_VERSION_SERIAL_NUMBER_TYPE";
    static final String PREFS_DEVICE_SERIAL = "Device_Gen_Serial";

    private static final String PREF_KEY_VERSION_MAGIC_DEVICES = "VersionMagicDevices";

    static final String MOVE_TO_MAIN_SCREEN = "Move_To_Main_Screen";
    public static final String INTENT_PARAM_TOA_ANNOUNCEMENT = "TOA ANNOUNCEMENT";
    public static final String RUNNING_CONTEXT = "running_context";

    private static final String DEVICE_ID = "DEVICE_ID";
    /**
     * generateMacAddress puts these four hex characters in front of eight padded hex digits, which
     * gives the twelve characters that getMacAddress also requires.
     */
    private static final String FIRST_OCTETS_FOR_MAC_ADDRESS_GENERATED = "2000";
    /**
     * Format template for the ping command: %1$s receives the host and %2$s receives extra
     * options, and -c 1 sends a single packet.
     */
    private static final String HOST_PING_COMAND = "/system/bin/ping -c 1 %2$s %1$s ";
    private static final String WAIT_TIME = "-W 1000";
    /**
     * getWeatherUnit compares the trimmed country text to these three values exactly, with case
     * counting.
     */
    private static final String UNITES_STATES = "United States";
    private static final String US = "US";
    private static final String USA = "USA";
    private static final int WAIT_TIME_FOR_CHECK_SERVER_CONNECTION = 1 * 1000;

    public static final String STUB_SERIAL = "ATV400201405160654";
    public static final String STUB_MAC_ADDRESS = "ACDBDA25A039";

    static final String VERSION_TYPE_GET_THE_SERIAL_NUMBER_TYPE = "1.1 hardwareInfo to encryptMD5 or RandomGenerate";
    static final String GENERATE_QUASI_SERIAL_NUMBER = "generateQuasiSerialNumber";
    static final String GET_QUASI_SERIAL_NUMBER_FROM_HARDWARE = "getQuasiSerialNumberFromHardware";

    private static final String PREFS_USERACCOUNT_PIN_CODE = "User_account_screen_saver";
    private static final String PREFS_USERACCOUNT_EXPIRATION_TIME = "User_data_expiration_time";
    private static final String PREFS_USERACCOUNT_PACKAGE_NAME = "User_data_package_name";
    private static final String PREFS_USERACCOUNT_ISP = "User_account_screen_isp";
    private static final String PREFS_USERACCOUNT_DEVICE_MODEL = "User_data_device_model";
    private static final String PREFS_USERACCOUNT_REMOTE = "User_data_expiration_remote";

    /**
     * When nothing has been stored, the current-channel getters fall back to id -1, locked true
     * and a null name.
     */
    private static final String PREFS_CURRENT_TV_CATEGORY_ID = "Current_TV_Category_ID";
    private static final String PREFS_CURRENT_CHANNEL_ID = "Current_Channel_ID";
    private static final String PREFS_CURRENT_CHANNEL_IS_LOCKED = "Current_Channel_IS_LOCKED";
    private static final String PREFS_CURRENT_CHANNEL_NAME = "Current_Channel_Name";

    private static final String PREFS_CURRENT_RADIO_CHANNEL_ID = "Current_Radio_Channel_ID";

    private static final String PREFS_CURRENT_VOD_SEARCH = "User_current_vod_search";
    private static final String PREFS_CURRENT_VOD_CATEGORY = "User_current_vod_category";

    private static final String PREFS_CHOSEN_CATCH_UP_CHANNEL_ID = "PREFS_CHOSEN_CATCH_UP_CHANNEL_ID";
    private static final String PREFS_CHOSEN_CATCH_UP_VIDEO = "Chosen_Catch_Up_video";
    private static final String PREFS_CHOSEN_CATCH_UP_DATE = "Chosen_Catch_Up_date";

    private static final String PREFS_USERDATA_LOCATION_CITY = "User_data_location_city";
    private static final String PREFS_USERDATA_LOCATION_COUNTRY = "User_data_location_country";
    private static final String PREFS_USERDATA_LOCATION_LATITUDE = "User_data_location_latitude";
    private static final String PREFS_USERDATA_LOCATION_LONGITUDE = "User_data_location_longitude";
    private static final String PREFS_USERDATA_SCREEN_SAVER_TIME = "User_data_screen_saver";


    /**
     * Maps both null and "" to null, so callers only need to test for null; a string of spaces is
     * returned unchanged.
     */
    @Contract("null -> null")
    public static String setNullInsteadEmpty(String imgUrl) {
        return imgUrl == null ? null : (imgUrl.isEmpty() ? null : imgUrl);
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, and in that case the
     * method returns false instead of throwing.
     */
    private static boolean isNetworkConnectionAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static boolean isNetworkAvailable(Context appContext) {
        return isNetworkConnectionAvailable(appContext.getApplicationContext());
    }

    /**
     * From API 17, getRealSize reports the full panel including system bars. Earlier levels fall
     * back to getRectSize, so the result there can be smaller on the same hardware.
     */
    public static Point getDisplaySize(final Context context) {
        WindowManager windowManager;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            Rect rectangle = new Rect();
            display.getRectSize(rectangle);
            size.set(rectangle.width(), rectangle.height());
        }
        return size;
    }

    /**
     * Returns 1 (new algorithm) when the flag has never been written. trySerialAlgorithm and
     * saveLoginCredentials store 1 or 0, and getMacAddress treats only 1 as the new algorithm.
     */
    static int getUsedSerialAlgorithm(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);

        int isNewVersion = prefs.getInt(PREFS_IS_NEW_SERIAL_ALGORITHM, 1);
        return isNewVersion;
    }

    /**
     * apply writes to disk asynchronously, but it updates the in-memory preferences at once, so
     * getUsedSerialAlgorithm in the same process sees the new value right away.
     */
    static void trySerialAlgorithm(Context context, boolean useNewAlgorithm) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_IS_NEW_SERIAL_ALGORITHM, useNewAlgorithm ? 1 : 0);
        editor.apply();
    }

    /**
     * The stored int works as a tri-state: 1 means true, 0 means false, and -1 (key absent) means
     * undecided. When undecided, isDefPlayer picks the value and it is saved, so the hardware
     * check runs only once per install. For example, the first call on a matching device stores 1
     * and returns true, and later calls just read 1.
     */
    public static boolean getPlayerOpt(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);

        int isExoPlayer = prefs.getInt(PREFS_PLAYER_OPT, -1);
        // This starting value is only a placeholder, because every branch of the switch assigns
        // the result again.
        boolean useExoPlayer = true;
        switch (isExoPlayer) {
            case 1: {
                useExoPlayer = true;
                break;
            }
            case 0: {
                useExoPlayer = false;
                break;
            }
            default: {
                if (isDefPlayer()) {
                    useExoPlayer = true;
                    savePlayerOpt(context, useExoPlayer);
                } else {
                    useExoPlayer = false;
                    savePlayerOpt(context, useExoPlayer);
                }
            }
        }
        return useExoPlayer;
    }

    /**
     * Writes the same 1/0 int that getPlayerOpt reads, so calling this overrides the automatic
     * hardware default for good.
     */
    public static void savePlayerOpt(Context context, boolean useExoPlayer) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_PLAYER_OPT, useExoPlayer ? 1 : 0);
        editor.apply();
    }

    /**
     * Any value other than TOUCHSCREEN_NOTOUCH counts as touch, TOUCHSCREEN_UNDEFINED included.
     * The debug log rebuilds the description string on every call.
     */
    public static boolean isTouchScreenConfiguration(Context context) {
        final Configuration configuration = context.getResources().getConfiguration();
        Log.d("UtilsCore", " configuration.touchscreen = " + UtilsCore.getTouchScreenConfiguration(context));
        return configuration.touchscreen != Configuration.TOUCHSCREEN_NOTOUCH;
    }

    /**
     * Produces readable text for logging only. Touchscreen values not listed here, such as stylus,
     * fall through to the last "not defined" text.
     */
    public static String getTouchScreenConfiguration(Context context) {
        final Configuration configuration = context.getResources().getConfiguration();
        return configuration.touchscreen == Configuration.TOUCHSCREEN_NOTOUCH ? "Configuration.TOUCHSCREEN_NOTOUCH" : (configuration.touchscreen == Configuration.TOUCHSCREEN_UNDEFINED ? "Configuration.TOUCHSCREEN_UNDEFINED" : (configuration.touchscreen == Configuration.TOUCHSCREEN_FINGER ? "Configuration.TOUCHSCREEN_FINGER" : "configuration.touchscreen not defined"));
    }

    /**
     * Only NAVIGATION_DPAD counts, so a trackball or wheel device returns false even though it
     * also has directional input.
     */
    public static boolean isDPadMethodNavigationConfiguration(Context context) {
        final Configuration configuration = context.getResources().getConfiguration();
        Log.d("UtilsCore", " configuration.navigation = " + UtilsCore.getNavigationMethodConfiguration(context));
        return configuration.navigation == Configuration.NAVIGATION_DPAD;
    }

    public static String getNavigationMethodConfiguration(Context context) {
        final Configuration configuration = context.getResources().getConfiguration();
        return (configuration.navigation == Configuration.NAVIGATION_DPAD ? "Configuration.NAVIGATION_DPAD" : (configuration.navigation == Configuration.NAVIGATION_NONAV ? "Configuration.NAVIGATION_NONAV" : (configuration.navigation == Configuration.NAVIGATION_TRACKBALL ? "Configuration.NAVIGATION_TRACKBALL" : (configuration.navigation == Configuration.NAVIGATION_UNDEFINED ? "Configuration.NAVIGATION_UNDEFINED" : (configuration.navigation == Configuration.NAVIGATION_WHEEL ? "Configuration.NAVIGATION_WHEEL" : " configuration.navigation not defined")))));
    }

    /**
     * Caches device model info under a version number. When the stored version equals
     * MagicDevicesUtils.VERSION_NUMBER, the saved fields are reused. Otherwise the method reads
     * Build again, lets MagicDevicesUtils.loadIssues fill the issue set and saves everything with
     * the current version. Raising VERSION_NUMBER therefore forces one recomputation on each
     * device. The returned set is null when the cached branch finds no stored set.
     */
    @Nullable
    public static Set<String> getDevicesIssues(Context context) {
        DeviceModelInFo build = null;
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);

        // When the key is missing, the fallback VERSION_NUMBER_IS_ABSENT is compared with
        // VERSION_NUMBER instead.
        int versionNumber = prefs.getInt(PREF_KEY_VERSION_MAGIC_DEVICES, MagicDevicesUtils.VERSION_NUMBER_IS_ABSENT);
        if (MagicDevicesUtils.VERSION_NUMBER == versionNumber) {
            build = getDeviceModelInfo(prefs);
        } else {
            build = getHardwareModelInfo();
            MagicDevicesUtils.loadIssues(build);
            saveDeviceModelInfo(build, prefs);

        }
        Log.d("UtilsCore", "ApplicationTordanor DeviceModelInFo= " + build.toString());

        return build.issuesSet;
    }


    /**
     * Public entry point that resolves the shared preferences file and then hands off to the
     * private overload.
     */
    public static void saveDeviceModelInfo(DeviceModelInFo build, Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);

        saveDeviceModelInfo(build, prefs);
    }

    /**
     * Writes the model fields, the issue set and the current version number in one editor commit,
     * so the cache check in getDevicesIssues never sees a version without its fields.
     */
    private static void saveDeviceModelInfo(DeviceModelInFo build, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("PREFS_KEY_Build_BOARD", build.buildBOARD);
        editor.putString("PREFS_KEY_Build_BRAND", build.buildBRAND);
        editor.putString("PREFS_KEY_Build_DEVICE", build.buildDEVICE);
        editor.putString("PREFS_KEY_Build_HARDWARE", build.buildHARDWARE);
        editor.putString("PREFS_KEY_Build_MANUFACTURER", build.buildMANUFACTURER);
        editor.putString("PREFS_KEY_Build_MODEL", build.buildMODEL);
        editor.putString("PREFS_KEY_Build_PRODUCT", build.buildPRODUCT);
        // getDeviceModelInfo reads this same key literal, so the two must be changed together.
        editor.putStringSet("PREFS_KEY_Build_ISSUSSUES", build.issuesSet);
        editor.putInt(PREF_KEY_VERSION_MAGIC_DEVICES, MagicDevicesUtils.VERSION_NUMBER);
        editor.apply();
    }

    public static DeviceModelInFo getDeviceModelInfo(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);

        return getDeviceModelInfo(prefs);
    }

    /**
     * Missing string fields come back as "FIELD_ABSENT", the same marker getHardwareModelInfo uses
     * for null Build fields. A missing issue set stays null.
     */
    private static DeviceModelInFo getDeviceModelInfo(SharedPreferences prefs) {
        DeviceModelInFo build = new DeviceModelInFo();
        build.issuesSet = prefs.getStringSet("PREFS_KEY_Build_ISSUSSUES", null);
        build.buildBOARD = prefs.getString("PREFS_KEY_Build_BOARD", "FIELD_ABSENT");
        build.buildBRAND = prefs.getString("PREFS_KEY_Build_BRAND", "FIELD_ABSENT");
        build.buildDEVICE = prefs.getString("PREFS_KEY_Build_DEVICE", "FIELD_ABSENT");
        build.buildHARDWARE = prefs.getString("PREFS_KEY_Build_HARDWARE", "FIELD_ABSENT");
        build.buildMANUFACTURER = prefs.getString("PREFS_KEY_Build_MANUFACTURER", "FIELD_ABSENT");
        build.buildMODEL = prefs.getString("PREFS_KEY_Build_MODEL", "FIELD_ABSENT");
        build.buildPRODUCT = prefs.getString("PREFS_KEY_Build_PRODUCT", "FIELD_ABSENT");
        return build;
    }

    /**
     * The serial number and MAC address are upper-cased before storing, so both getters must
     * return non-null values. The algorithm flag goes under the key that getUsedSerialAlgorithm
     * reads, so it reflects this login from now on.
     */
    static void saveLoginCredentials(Context context, LoginData loginData) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(PREFS_DEVICE_SERIAL, loginData.getSerialNumber().toUpperCase());
        editor.putString(PREFS_DEVICE_MAC_ADDRESS, loginData.getMacAddress().toUpperCase());
        editor.putString(PREFS_DEVICE_MAC_ADDRESS_TYPE, loginData.getMacAddressType());
        editor.putString(PREFS_SERIAL_NUMBER_TYPE, loginData.getSerialNumberType());
        editor.putString(PREFS_VERSION_SERIAL_NUMBER_TYPE, loginData.getVersionSerialNumberType());
        editor.putInt(PREFS_IS_NEW_SERIAL_ALGORITHM, loginData.getAlgorithmUsed());
        editor.apply();
    }

    /**
     * Stores the PIN, the expiration time in epoch milliseconds and the package name as separate
     * preferences for cheap reads, then serializes the whole object for getUserAccout.
     * getExpirationTime must not be null.
     */
    public static void saveAccount(Context context, UserAccount account) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_USERACCOUNT_PIN_CODE, account.getSubscriberPin());
        editor.putLong(PREFS_USERACCOUNT_EXPIRATION_TIME, account.getExpirationTime().getTime());
        editor.putString(PREFS_USERACCOUNT_PACKAGE_NAME, account.getPackageName());
        editor.apply();

        saveObject(context, account);
    }

    /**
     * A null category stores -1, the same value getCurrentTVCategoryID returns when the key is
     * absent, so callers cannot tell the two cases apart.
     */
    public static void saveCurrentTVCategoryID(Context context, Category category) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (category != null) {
            editor.putLong(PREFS_CURRENT_TV_CATEGORY_ID, category.getId());
        } else {
            editor.putLong(PREFS_CURRENT_TV_CATEGORY_ID, -1);
        }
        editor.apply();
    }

    public static long getCurrentTVCategoryID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        return prefs.getLong(PREFS_CURRENT_TV_CATEGORY_ID, -1);
    }

    /**
     * The channel must be non-null. Only its id, locked flag and name are kept, which is the data
     * getCurrentChannelSimpleModel rebuilds.
     */
    public static void saveCurrentChannelSimpleModel(Context context, MediaObject channel) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFS_CURRENT_CHANNEL_ID, channel.getMediaId());
        editor.putBoolean(PREFS_CURRENT_CHANNEL_IS_LOCKED, channel.isLocked());
        editor.putString(PREFS_CURRENT_CHANNEL_NAME, channel.getName());
        editor.apply();
    }

    /**
     * With nothing stored, the model comes back as locked, id -1 and a null name, so a missing
     * channel is treated as locked.
     */
    public static Channel.SimpleChannelModel getCurrentChannelSimpleModel(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        return new Channel.SimpleChannelModel(prefs.getBoolean(PREFS_CURRENT_CHANNEL_IS_LOCKED, true), prefs.getLong(PREFS_CURRENT_CHANNEL_ID, -1), prefs.getString(PREFS_CURRENT_CHANNEL_NAME, null));
    }

    /**
     * Overwrites userAccount.bin in private mode on each call. Any failure, including a
     * non-serializable account, is logged and sent to Crashlytics without telling the caller.
     */
    private static void saveObject(Context context, UserAccount account) {
        try {
            ObjectOutputStream
                    oos = new ObjectOutputStream(context.getApplicationContext().openFileOutput("userAccount.bin", Context.MODE_PRIVATE));
            oos.writeObject(account);
            oos.flush();
            oos.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("Serialization:", "" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * try-with-resources closes the stream on every path. A missing file, a class mismatch or any
     * read failure is logged and yields null, so callers must handle null.
     */
    @Nullable
    public static UserAccount getUserAccout(Context context) {
        UserAccount object = null;
        try (ObjectInputStream in = new ObjectInputStream(context.getApplicationContext().openFileInput("userAccount.bin"))) {
            object = (UserAccount) in.readObject();
        } catch (Exception e) {
            Log.e("Serialization: ", "" + e.getMessage());
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns "" when no account has been saved yet.
     */
    public static String getPinCode(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        return prefs.getString(PREFS_USERACCOUNT_PIN_CODE, "");
    }

    /**
     * Builds one line per field as a label followed by its value, and null values become "". The
     * output starts with a newline. The ABI line depends on the API level: below 21 it uses
     * CPU_ABI, otherwise SUPPORTED_ABIS in Arrays.toString form, such as "[arm64-v8a,
     * armeabi-v7a]". getQuasiSerialFromHardware hashes this text, so changing any label, order or
     * field changes the identifier derived for the same device.
     */
    @SuppressLint("HardwareIds")
    @NonNull
    public static String getHardwareInfo(String androidID, String eth0MacAddress) {
        StringBuilder strBuf = new StringBuilder();
        strBuf.append("\n").append("Build.BOARD").append(android.os.Build.BOARD == null ? "" : android.os.Build.BOARD);
        strBuf.append("\n").append("Build.BRAND").append(android.os.Build.BRAND == null ? "" : android.os.Build.BRAND);
        strBuf.append("\n").append("Build.DEVICE").append(android.os.Build.DEVICE == null ? "" : android.os.Build.DEVICE);
        strBuf.append("\n").append("Build.DISPLAY").append(android.os.Build.DISPLAY == null ? "" : android.os.Build.DISPLAY);
        strBuf.append("\n").append("Build.HARDWARE").append(android.os.Build.HARDWARE == null ? "" : android.os.Build.HARDWARE);
        strBuf.append("\n").append("Build.MANUFACTURER").append(android.os.Build.MANUFACTURER == null ? "" : android.os.Build.MANUFACTURER);
        strBuf.append("\n").append("Build.MODEL").append(android.os.Build.MODEL == null ? "" : android.os.Build.MODEL);
        strBuf.append("\n").append("Build.PRODUCT").append(android.os.Build.PRODUCT == null ? "" : android.os.Build.PRODUCT);
        strBuf.append("\n").append("Build.SERIAL").append(android.os.Build.SERIAL == null ? "" : android.os.Build.SERIAL);
        strBuf.append("\n").append("Build.TYPE").append(android.os.Build.TYPE == null ? "" : android.os.Build.TYPE);
        strBuf.append("\n").append("Build.USER").append(android.os.Build.USER == null ? "" : android.os.Build.USER);
        strBuf.append("\n").append("androidID").append(androidID == null ? "" : androidID);
        strBuf.append("\n").append("eth0MacAddress").append(eth0MacAddress == null ? "" : eth0MacAddress);
        if (Build.VERSION.SDK_INT < 21) {
            strBuf.append("\n").append("Build.CPU_ABI").append(android.os.Build.CPU_ABI == null ? "" : android.os.Build.CPU_ABI);
        } else {
            strBuf.append("\n").append("Build.SUPPORTED_ABIS").append(android.os.Build.SUPPORTED_ABIS == null ? "" : Arrays.toString(android.os.Build.SUPPORTED_ABIS));
        }

        return strBuf.toString();
    }

    /**
     * Copies only the Build fields kept in DeviceModelInFo and writes "FIELD_ABSENT" for nulls.
     * issuesSet is left unset so that MagicDevicesUtils.loadIssues can fill it.
     */
    private static DeviceModelInFo getHardwareModelInfo() {

        DeviceModelInFo strBuf = new DeviceModelInFo();

        strBuf.buildBOARD = android.os.Build.BOARD != null ? android.os.Build.BOARD : "FIELD_ABSENT";
        strBuf.buildBRAND = android.os.Build.BRAND != null ? android.os.Build.BRAND : "FIELD_ABSENT";

        strBuf.buildDEVICE = android.os.Build.DEVICE != null ? android.os.Build.DEVICE : "FIELD_ABSENT";
        strBuf.buildHARDWARE = android.os.Build.HARDWARE != null ? android.os.Build.HARDWARE : "FIELD_ABSENT";
        strBuf.buildMANUFACTURER = android.os.Build.MANUFACTURER != null ? android.os.Build.MANUFACTURER : "FIELD_ABSENT";
        strBuf.buildMODEL = android.os.Build.MODEL != null ? android.os.Build.MODEL : "FIELD_ABSENT";
        strBuf.buildPRODUCT = android.os.Build.PRODUCT != null ? android.os.Build.PRODUCT : "FIELD_ABSENT";

        return strBuf;
    }

    /**
     * Algorithm value 1 gives lowercase hex and any other value gives uppercase. After removing
     * ':' and '-', the method returns null for any result that is not exactly 12 characters, and
     * also when eth0 is absent. A normal 6-byte address gives 12 hex characters and passes.
     */
    @Nullable
    static String getMacAddress(int serialAlgorithm) {
        String res = getEth0MacAddress(serialAlgorithm != 1);
        if (res != null) {
            res = res.replaceAll(":", "");
            res = res.replaceAll("-", "");
        }

        if (res != null && res.length() != 12) {
            res = null;
        }
        return res;
    }

    /**
     * Each byte is masked with 0xFF so that negative bytes do not sign-extend; without it,
     * (byte)0xFF would print as ffffffff. Single hex digits are zero-padded and the output is
     * lowercase, so {0x0A, (byte)0xFF} becomes "0aff". An empty array gives "" and a null array
     * gives null.
     */
    @Contract("null -> null")
    private static String getHexNumberFromByteArray(byte[] macAsByteArray) {
        String res = null;
        if (macAsByteArray != null) {
            StringBuilder res1 = new StringBuilder();
            for (byte b : macAsByteArray) {
                int hv = b & 0xFF;
                String hv1 = Integer.toHexString(hv);
                if (hv1.length() < 2) {
                    res1.append(0);
                }
                res1.append(hv1);
            }
            res = res1.toString();
        }

        return res;
    }

    /**
     * Looks only at the interface named eth0, so devices on Wi-Fi alone return null. A missing
     * hardware address also leads to null, and a SocketException is reported and yields null. Only
     * the old algorithm upper-cases the result.
     */
    @Nullable
    private static String getEth0MacAddress(boolean useOldAlgorithm) {
        try {
            NetworkInterface ni = NetworkInterface.getByName("eth0");
            if (ni != null) {
                Log.d("NetworkInterface", " NI  getName()= " + ni.getName());
                Log.d("NetworkInterface", " NI  ni.nextElement().getDisplayName()= " + ni.getDisplayName());

                byte[] asArray = ni.getHardwareAddress();
                Log.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress() byte[]= " + Arrays.toString(asArray));

                String res = getHexNumberFromByteArray(asArray);
                if (useOldAlgorithm && res != null) {
                    res = res.toUpperCase();
                }
                Log.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress()= " + res);

                return res;
            }
        } catch (SocketException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Logs the name, display name and hex hardware address of the network interfaces for
     * diagnostics, and returns nothing.
     */
    private static void showNetInterfaceFromDevice() {
        try {
            Enumeration<NetworkInterface> ni = NetworkInterface.getNetworkInterfaces();
            NetworkInterface ni1 = ni.nextElement();
            byte[] asArray = ni1.getHardwareAddress();
            String res = getHexNumberFromByteArray(asArray);
            Log.d("NetworkInterface", " NI getName()= " + ni1.getName());
            Log.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress()" + " array= " + Arrays.toString(asArray));
            Log.d("NetworkInterface", " NI ni.nextElement().getDisplayName()= " + ni1.getDisplayName());
            Log.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress()= " + res);

            while (ni.hasMoreElements()) {
                NetworkInterface ni2 = ni.nextElement();
                asArray = ni2.getHardwareAddress();
                res = getHexNumberFromByteArray(asArray);
                Log.d("NetworkInterface", " NI getName()= " + ni2.getName());
                Log.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress()" + " array= " + Arrays.toString(asArray));
                Log.d("NetworkInterface", " NI  ni.nextElement().getDisplayName()= " + ni2.getDisplayName());
                Log.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress()= " + res);
            }

        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the secure ANDROID_ID setting unchanged; the annotation lets callers expect null.
     */
    @Nullable
    public static String getAndroidId(Context context) {
        String androidID;
        androidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return androidID;
    }

    /**
     * Left-pads the hex form of the hash to 8 digits and adds the fixed prefix, giving 12
     * characters. For example, 255 becomes "ff", then "000000ff", then "2000000000ff". A negative
     * hash already gives 8 digits in two's complement, so -1 becomes "2000ffffffff"; the result
     * never exceeds 12 characters.
     */
    static String generateMacAddress(int serialNumberHashCode) {
        StringBuilder addres = new StringBuilder(Integer.toHexString(serialNumberHashCode));
        while (addres.length() < 8) {
            addres.insert(0, 0);
        }
        addres.insert(0, FIRST_OCTETS_FOR_MAC_ADDRESS_GENERATED);
        return addres.toString();
    }

    /**
     * Returns a new random 36-character UUID with hyphens on every call, so callers must save it
     * to keep the same serial number.
     */
    static String generateQuasiSerialNumber() {
        String uudid = UUID.randomUUID().toString();
        return uudid;
    }

    /**
     * Returns the upper-case 32-character MD5 hex of the getHardwareInfo text.
     */
    @Nullable
    static String getQuasiSerialFromHardware(String androidID, String eth0MacAddress) {
        String res = null;
        String serialNumber = getHardwareInfo(androidID, eth0MacAddress);
        if (serialNumber.length() >= 5) {
            res = encryptMD5(serialNumber);
        }
        return res;
    }

    /**
     * MD5 gives 16 bytes, which become 32 hex characters, and these are upper-cased here.
     */
    @NonNull
    static String encryptMD5(String serialNumber) {
        return encrypt(serialNumber, "MD5").toUpperCase();
    }

    /**
     * Lets encodeCredentials keep lowercase output. This variant and encryptSHA1 differ only in
     * the digest they request.
     */
    private static String encryptMD5(String serialNumber, boolean needToUseUPPERCASE) {
        String res = encrypt(serialNumber, "MD5");
        if (needToUseUPPERCASE) {
            res = res.toUpperCase();
        }
        return res;
    }

    private static String encryptSHA1(String serialNumber, boolean needToUseUPPERCASE) {
        String res = encrypt(serialNumber, "SHA1");
        if (needToUseUPPERCASE) {
            res = res.toUpperCase();
        }
        return res;
    }

    /**
     * Hashes the UTF-8 bytes of the input with the named MessageDigest and returns lowercase hex:
     * 40 characters for "SHA1", 32 for "MD5". If the algorithm is unavailable, it logs the error
     * and returns null.
     */
    private static String encrypt(String serialNumber, String type) {
        String res = null;
        try {
            MessageDigest Digest = MessageDigest.getInstance(type);
            Digest.reset();
            Digest.update(serialNumber.getBytes(Charset.forName("UTF-8")));
            byte[] Digestbytes = Digest.digest();

            res = getHexNumberFromByteArray(Digestbytes);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return res;
    }

    /**
     * A null country gives IMPERIAL. Otherwise the trimmed text must exactly match one of the
     * three US spellings to get IMPERIAL, so " US " gives IMPERIAL while "usa" or "U.S." gives
     * METRIC.
     */
    public static WeatherUnit getWeatherUnit(String country) {
        if (country == null) return WeatherUnit.IMPERIAL;
        country = country.trim();
        return !country.equals(UNITES_STATES)
                && !country.equals(US)
                && !country.equals(USA)
                ? WeatherUnit.METRIC
                : WeatherUnit.IMPERIAL;
    }

    /**
     * Splits the location on commas: part 0 is the city, part 1 the country, and parts 2 and 3 are
     * key=value pieces whose value after '=' becomes latitude and longitude, or "0" when there is
     * no '='. For example, "Paris,France,lat=48.8,lon=2.3" stores Paris, France, "48.8" and "2.3".
     * Pieces are not trimmed, so spaces after commas are kept.
     */
    static void saveUserData(Context context, UserData userData) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String[] split = userData.getLocation().split(",");

        editor.putString(PREFS_USERDATA_LOCATION_CITY, split.length > 0 ? split[0] : "");
        editor.putString(PREFS_USERDATA_LOCATION_COUNTRY, split.length > 1 ? split[1] : "");
        editor.putString(PREFS_USERDATA_LOCATION_LATITUDE, split.length > 2 ? split[2].contains("=") ? split[2].split("=")[1] : "0" : "0");
        editor.putString(PREFS_USERDATA_LOCATION_LONGITUDE, split.length > 3 ? split[3].contains("=") ? split[3].split("=")[1] : "0" : "0");
        editor.putLong(PREFS_USERDATA_SCREEN_SAVER_TIME, userData.getScreensaver());
        editor.apply();
    }

    /**
     * Before saveUserData runs, the city and country getters return "" and the coordinate getters
     * return "0".
     */
    public static String getCountry(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        return prefs.getString(PREFS_USERDATA_LOCATION_COUNTRY, "");
    }

    public static String getLatitude(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        return prefs.getString(PREFS_USERDATA_LOCATION_LATITUDE, "0");
    }

    public static String getLongitude(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        return prefs.getString(PREFS_USERDATA_LOCATION_LONGITUDE, "0");
    }

    public static String getCity(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        return prefs.getString(PREFS_USERDATA_LOCATION_CITY, "");
    }

    /**
     * Returns 0 when no account has been saved. The value is epoch milliseconds, as written by
     * saveAccount.
     */
    @NonNull
    public static Long getPrefsUserAccountExpirationTime(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        return prefs.getLong(PREFS_USERACCOUNT_EXPIRATION_TIME, 0);
    }

    public static String getPrefsUserAccountPackageName(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        return prefs.getString(PREFS_USERACCOUNT_PACKAGE_NAME, "");
    }

    /**
     * Returns -1 when saveUserData has never stored a screensaver value.
     */
    public static long getScreenSaverTime(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        return prefs.getLong(PREFS_USERDATA_SCREEN_SAVER_TIME, -1);
    }

    /**
     * Any HTTP status code counts as reachable, including 404 or 500; only -1 (a response that is
     * not valid HTTP) or an IOException gives false. The call blocks on the network, so it cannot
     * run on the main thread.
     */
    public static boolean isServerConnection(URL url) {
        try {
            Log.d("UtilsCore", "connection  url == " + url);
            HttpURLConnection urlc = (HttpURLConnection) (url.openConnection());
            urlc.connect();
            if (urlc.getResponseCode() != -1) {
                Log.d("UtilsCore", "connection urlc.getResponseCode() == " + urlc.getResponseCode());
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("UtilsCore", " connection server error");
            Crashlytics.logException(e);
            return false;
        }
        return false;
    }

    public static boolean isSuccessfulServerPing(String ip) {
        Runtime runtime = Runtime.getRuntime();
        try {
            String command = String.format(HOST_PING_COMAND, ip, "");
            Log.d("UtilsCore", "command == " + command);
            Process ipProcess = runtime.exec(command);
            int exitVa = ipProcess.waitFor();
            Log.d("UtilsCore", "exitVa == " + exitVa + ip);
            return (exitVa == 0);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            Log.d("UtilsCore", " ping server error");
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            Log.d("UtilsCore", " ping server error");
            return false;
        }
    }

    private static String getUrlPath(String url) {
        int lastSlahIndex = url.lastIndexOf("/");
        String path = "";
        if (lastSlahIndex > 0) {
            path = url.substring(0, lastSlahIndex);
        }
        path = path + "/";
        return path;
    }

    /**
     * Returns the first non-loopback address of the requested family, in interface enumeration
     * order. IPv6 results are upper-cased with the %zone suffix removed, so "fe80::1%wlan0"
     * becomes "FE80::1". Returns "" when nothing matches or any exception occurs.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        } // for now eat exceptions
        return "";
    }

    /**
     * Changes the channels in place and returns the same list. Last-ordered channels get
     * Integer.MAX_VALUE minus 1, 2 and so on, in list order, and other non-Default channels get
     * Integer.MIN_VALUE plus 1, 2 and so on. An ascending sort by number then puts the first group
     * before and the last group after all normal numbers. Inside the Last group, an earlier entry
     * gets the larger number: [Last A, Last B] gives A = MAX-1 and B = MAX-2, so B sorts ahead of
     * A.
     */
    public static <T extends Channel> List<T> fixFirstLastChannelNumbers(List<T> channelList) {
        int lastCount = 0;
        int firstCount = 0;

        for (T channel : channelList) {
            if (channel.getOrderType() != OrderType.Default) {
                if (channel.getOrderType() == OrderType.Last) {
                    lastCount = lastCount + 1;
                    channel.setChannelNumber(Integer.MAX_VALUE - lastCount);
                } else {
                    firstCount = firstCount + 1;
                    channel.setChannelNumber(Integer.MIN_VALUE + firstCount);
                }
            }
        }
        return channelList;
    }

    /**
     * URLEncoder does form encoding. These replacements turn '+' into %20 and undo the escaping of
     * ! ' ( ) ~, so "a b(1)" becomes "a%20b(1)". If UTF-8 were unsupported, the raw string would
     * be returned.
     */
    private static String encodeURIComponent(String s) {
        String result;

        try {
            result = URLEncoder.encode(s, "UTF-8")
                    .replaceAll("\\+", "%20")
                    .replaceAll("\\%21", "!")
                    .replaceAll("\\%27", "'")
                    .replaceAll("\\%28", "(")
                    .replaceAll("\\%29", ")")
                    .replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
            result = s;
        }

        return result;
    }

    private static String encodeURI(String m3u8Url) {
        String enc = encodeURIComponent(m3u8Url);

        return enc.replaceAll("%3A", ":")
                .replaceAll("%2F", "/")
                .replaceAll("%3F", "?")
                .replaceAll("%3D", "=")
                .replaceAll("%26", "&");
    }

    /**
     * Starts a new thread on each call, which reads the playlist, writes it to the app-private
     * file fileName and then calls onFixed or onError. Both callbacks run on that background
     * thread, so a listener that touches views has to switch to the UI thread itself. onFixed
     * receives the encoded URL string.
     */
    public static void loadM3U8ToFileAndFixUrls(final Context context, final String url, final String fileName, final OnFixedM3U8Listener onFixedM3U8Listener) {
        new Thread() {
            @Override
            public void run() {
    /* открываем выходной файл */
                FileOutputStream fout = null;
                OutputStreamWriter outputStreamWriter = null;
                BufferedReader in = null;
                String enc = "";
    /* Создаем строку, в которую будем класть каждую считанную строку */
                String line;

                try {
                    fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                    outputStreamWriter = new OutputStreamWriter(fout);

                    // getUrlPath returns at least "/", which becomes the prefix added to every
                    // line of the rewritten playlist.
                    String urlPath = getUrlPath(url);
                    if (urlPath.isEmpty()) {
                        onFixedM3U8Listener.onError();
                        return;
                    }

    /* Сначала пробуем закодированный адрес, при ошибке - исходный */
                    try {
                        enc = encodeURI(url);
                        Log.d("M3U8 ", " " + new URL(url) + " " + url + " enc " + enc);
                        in = new BufferedReader(new InputStreamReader(new URL(enc).openStream()));
                    } catch (IOException e) {
                        in = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
                    }

                    /* Построчно считываем плейлист и записываем в файл,
                     * дописывая путь к строкам, которые не являются тегами */
                    while ((line = in.readLine()) != null) {
                        if (!line.startsWith("#")) {
                            String text = urlPath + line;
                            outputStreamWriter.write(text + "\n");
                            Log.d("M3U8", "line " + text);
                        } else {
                            outputStreamWriter.write(line + "\n");
                        }
                    }
                    in.close();
                    Log.d("M3U8", context.getFilesDir().getPath() + " "
                            + context.getObbDir() + " " + context.getPackageCodePath() + " "
                            + fout.getFD().toString() + " " + fout.getChannel());

                    // Closing the writer flushes its buffer into fout before onFixed runs, so the
                    // file is complete when the listener reads it. The finally block closes the
                    // streams again, which has no effect on streams already closed.
                    outputStreamWriter.close();
                    onFixedM3U8Listener.onFixed(enc);

                } catch (IOException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    onFixedM3U8Listener.onError();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (fout != null) {
                            fout.close();
                        }
                        if (outputStreamWriter != null) {
                            outputStreamWriter.close();
                        }

                    } catch (IOException e)
                    {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    /**
     * Converts the HTML from formAnnouncementMessageHtmlString into a Spanned. From API 24 it
     * passes FROM_HTML_MODE_LEGACY, and older levels use the one-argument call, which behaves the
     * same way.
     */
    public static Spanned formAnnouncementMessage(String messageToA, Map<String, String> tokens) {
        String msg = formAnnouncementMessageHtmlString(messageToA, tokens);
        final Spanned formedMessage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            formedMessage = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY);
        } else {
            formedMessage = Html.fromHtml(msg);
        }
        return formedMessage;
    }

    /**
     * Changes the caller's map: the $expirationDate value is reformatted in place first. Each key
     * is then replaced literally (not as a regex) by its value wrapped in <u>…</u>, without HTML
     * escaping, and a null value becomes "null". When one key is a prefix of another, such as "$a"
     * and "$ab", the result depends on map iteration order. Newlines then become <br>.
     */
    static String formAnnouncementMessageHtmlString(String messageToA, Map<String, String> tokens) {
        Log.d("ANN", " tokens " + tokens.size());
        String htmlUnderLineTag = "<u>%1$s</u>";
        String newLineTag = "<br>";
        String msg = messageToA;

        String dateToken = "$expirationDate";
        String date = tokens.get(dateToken);
        if (date != null) {
            date = DateFormatUtils.reformatAnnouncementDateToken(date);
            tokens.put(dateToken, date);
        }

        for (String key : tokens.keySet()) {
            String value = tokens.get(key);
            value = String.format(Locale.getDefault(), htmlUnderLineTag, value);
            msg = msg.replace(key, value);
        }

        StringBuilder builder = new StringBuilder();
        // split drops trailing empty strings, so "a\n" gives just "a". An empty message gives
        // [""], which becomes "<br>" and is trimmed back to "".
        String[] split = msg.split("\n");
        for (String aSplit : split) {
            builder.append(aSplit).append(newLineTag);
        }
        //remove last new line sign
        builder.delete(builder.length() - newLineTag.length(), builder.length());

        return builder.toString();
    }

    /**
     * Expects the cookie in the form "JSESSIONID=<id>" and takes the id as the rest of the string
     * after that prefix. It hashes serial number + MAC + id, and the last character of the id,
     * read as a hex digit, picks the digest. An id ending in 'A' (10, even) gives 40 lowercase
     * SHA-1 characters, and one ending in '7' gives 32 MD5 characters. A last character that is
     * not hex throws NumberFormatException.
     */
    static String encodeCredentials(Context context, AppTordanor appTordanor) {
        String cookie = RequestEngine.getInstance(appTordanor).getCookieStr();
        String sessionIdValue = cookie.substring("JSESSIONID=".length());

        LoginData loginData = LogInUtil.getLoginData(context);
        String credentials = loginData.getSerialNumber()
                + loginData.getMacAddress()
                + sessionIdValue;

        String lastHexDigit = sessionIdValue.substring(sessionIdValue.length() - 1);
        int radix = 16;//hex
        int hashFunctionNumber = Integer.parseInt(lastHexDigit, radix);

        String res;
        if (hashFunctionNumber % 2 == 0) {// even numbers
            res = encryptSHA1(credentials, false);
        } else { // odd numbers
            res = encryptMD5(credentials, false);
        }
        return res;
    }

    /**
     * True only for one specific HARDWARE value, minus one MODEL value. getPlayerOpt calls this
     * only when no player choice has been stored yet.
     */
    private static boolean isDefPlayer() {
        Log.d("DEVICE", android.os.Build.DEVICE);
        return android.os.Build.HARDWARE.equals("amlogic") && !Build.MODEL.equals("S812");
    }

    public static String parseLink(String link, Context context, AppTordanor appTordanor) {
        int index;
        String res = link;
        if (res.startsWith("ak:")) {
            String start = "hdnts=";

            index = res.indexOf(start);

            String startStr = res.substring("ak:".length(), index + start.length());
            String endStr = res.substring(index + start.length(), res.length());
            String credentials = encodeCredentials(context, appTordanor);

            String encode = "data=" + credentials + "~";

            res = startStr + encode + endStr;
        }
        return res;
    }

    /**
     * Checks the thresholds from highest to lowest and returns the first bucket the density
     * reaches. So 2.625 gives "xhdpi", 1.33 gives "mdpi" and 0.75 gives "ldpi".
     */
    @NonNull
    public static String getDensityName(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        float xxxhdpi = 4.0f;
        float xxhdpi = 3.0f;
        float xhdpi = 2.0f;
        float hdpi = 1.5f;
        float mdpi = 1.0f;

        if (density >= xxxhdpi) {
            return "xxxhdpi";
        }
        if (density >= xxhdpi) {
            return "xxhdpi";
        }
        if (density >= xhdpi) {
            return "xhdpi";
        }
        if (density >= hdpi) {
            return "hdpi";
        }
        if (density >= mdpi) {
            return "mdpi";
        }
        return "ldpi";
    }

    /**
     * Gives a text for logging. getMetrics reports the app display area, which can be smaller than
     * getDisplaySize on API 17 and later.
     */
    public static String getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return " width " + dm.widthPixels + " height " + dm.heightPixels;
    }

    /**
     * The keyCode argument, not event.getKeyCode(), decides the key. Only an ACTION_UP of ENTER or
     * DPAD_CENTER gives true, so a key-down or a long-press repeat gives false.
     */
    public static boolean isOKButtonKeyUp(long keyCode, KeyEvent event) {
        boolean res = false;
        if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            res = true;
        }
        return res;
    }

    /**
     * Creates a new Gson on every call. A null input gives null, and malformed JSON throws
     * JsonSyntaxException to the caller.
     */
    static <T> T parseJson(String json, Class<T> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(json, clazz);
    }

    public static List<PackageInfo> getPackageList(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        return packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
    }

    /**
     * Returns null, after printing the stack trace, when no package has the given name.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Drops the first two hex digits of the ARGB int to get RRGGBB, so 0xFF00FF00 becomes
     * "ff00ff00" and then "00ff00". This needs a color whose hex form has all 8 digits, as opaque
     * colors do. The text is padded with spaces inside and outside the font tag.
     */
    static String formHtmlColoredString(String text, @ColorInt int color) {
        String hexColor = Integer.toHexString(color).substring(2);
        String colorFormat = " <font color=\"#" + hexColor + "\"> %s </font> ";
        return String.format(colorFormat, text);
    }

    /**
     * A null listener is ignored, so callers need not check for one.
     */
    public static void reportNotFullScreenActivityStart(NotFullScreenActivityStartListener listener) {
        if (listener != null) {
            listener.onNotFullScreenActivityStart();
        }
    }

    /**
     * Linear search that returns the first entity with the given id, or null. It works for any
     * BaseEntity list, not only categories.
     */
    @Nullable
    public static BaseEntity findElementById(List<? extends BaseEntity> listOfTvCategories, long categoryID) {
        for (BaseEntity entity : listOfTvCategories) {
            if (entity.getId() == categoryID) return entity;
        }

        return null;
    }

    /**
     * From API 20 it uses isInteractive, and on older levels the deprecated isScreenOn.
     */
    public static boolean isScreenInteractive(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? pm.isInteractive() : pm.isScreenOn();
    }

    /**
     * True while the keyguard is showing or input is restricted by it.
     */
    public static boolean isScreenLocked(Context context) {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return myKM.inKeyguardRestrictedInputMode();
    }

    /**
     * Returns the first programme whose start is at or before now and whose stop is after now.
     * When now equals a programme's stop, that programme does not match, so adjacent programmes
     * never both match. With overlapping entries, list order decides. A null list gives null.
     */
    @Nullable
    @Contract("null -> null")
    public static Programme getCurrentProgramme(@Nullable List<Programme> channelsProgrammes) {
        Date date = new Date();
        if (channelsProgrammes != null) {
            for (Programme programme : channelsProgrammes) {
                if ((date.after(programme.getStart()) &&
                        date.before(programme.getStop())) ||
                        date.equals(programme.getStart()))
                    return programme;
            }
        }
        return null;
    }

    /**
     * Same rule as getCurrentProgramme, but for a given time. If timeMs equals one programme's
     * stop and the next one's start, the next programme is returned.
     */
    @Nullable
    @Contract("null, _ -> null")
    public static Programme getCurrentProgrammeForTime(@Nullable List<Programme> channelsProgrammes, long timeMs) {
        Date date = new Date(timeMs);
        if (channelsProgrammes != null) {
            for (Programme programme : channelsProgrammes) {
                if ((date.after(programme.getStart()) &&
                        date.before(programme.getStop())) ||
                        date.equals(programme.getStart()))
                    return programme;
            }
        }
        return null;
    }

    public static void saveCurrentVodSearch(Context context, String text) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_CURRENT_VOD_SEARCH, text);
        editor.apply();
    }

    public static String getCurrentVodSearch(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE).getString(PREFS_CURRENT_VOD_SEARCH, "");
    }

    public static void saveCurrentVodCategory(Context context, long textID) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFS_CURRENT_VOD_CATEGORY, textID);
        editor.apply();
    }

    /**
     * The default here is 0, not the -1 that the other id getters use, so callers must test for 0
     * when no VOD category has been stored.
     */
    public static long getCurrentVodCategory(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE).getLong(PREFS_CURRENT_VOD_CATEGORY, 0);
    }

    /**
     * Replaces the content of the same Content object with VodTrailer wrappers, stored as Vod, and
     * returns that changed argument.
     */
    public static Content<Vod> createTrailerContent(Content<Vod> baseVodContentList) {
        ArrayList<Vod> trailerList = createVodTrailerList(baseVodContentList.getContent());
        baseVodContentList.setContent(trailerList);
        return baseVodContentList;
    }

    /**
     * Reverses createVodTrailerList by taking each wrapped Vod out through getVod, keeping the
     * order.
     */
    public static ArrayList<Vod> createVodFormTrailerList(List<VodTrailer> trailerList) {
        ArrayList<Vod> vodArrayList = new ArrayList<>(trailerList.size());
        for (VodTrailer trailer : trailerList) {
            vodArrayList.add(trailer.getVod());
        }
        return vodArrayList;
    }

    /**
     * Builds the same wrappers as createTrailerList, but in a list typed as Vod so that
     * createTrailerContent can store it back into Content<Vod>.
     */
    private static ArrayList<Vod> createVodTrailerList(List<Vod> baseVodContentList) {
        ArrayList<Vod> trailerList = new ArrayList<>(baseVodContentList.size());
        for (Vod vod : baseVodContentList) {
            trailerList.add(new VodTrailer(vod));
        }
        return trailerList;
    }

    public static ArrayList<VodTrailer> createTrailerList(List<Vod> baseVodContentList) {
        ArrayList<VodTrailer> trailerList = new ArrayList<>(baseVodContentList.size());
        for (Vod vod : baseVodContentList) {
            trailerList.add(new VodTrailer(vod));
        }
        return trailerList;
    }

    /**
     * Returns the first Vod with the given id, or null when there is none.
     */
    public static Vod findVod(List<? extends Vod> vodList, long vodId) {
        Vod chosenVod = null;
        for (Vod vod : vodList) {
            if (vod.getId() == vodId) {
                chosenVod = vod;
                break;
            }
        }
        return chosenVod;
    }

    /**
     * Measures every adapter item with UNSPECIFIED specs and returns {widest width, sum of heights
     * + dividers between items}. For example, heights 40, 50 and 40 with divider 2 give 134. An
     * empty adapter gives {0, 0}.
     */
    public static int[] measureVerticalListContentSize(ViewGroup mainViewGroup, ListAdapter listAdapter, int dividerHeigth) {
        int maxWidth = 0;
        int totalHeight = 0;

        View view = null;
        int itemType = 0;

        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            int positionType = listAdapter.getItemViewType(i);
            // The previous view is passed back as convertView only while consecutive items share a
            // view type. Clearing it on a type change keeps the adapter from being given a view of
            // the wrong type to rebind.
            if (positionType != itemType) {
                itemType = positionType;
                view = null;
            }

            view = listAdapter.getView(i, view, mainViewGroup);
            view.measure(width, height);

            int newViewGroupWidth = view.getMeasuredWidth();
            if (newViewGroupWidth > maxWidth) {
                maxWidth = newViewGroupWidth;
            }

            int newViewGroupHeight = view.getMeasuredHeight();
            totalHeight += newViewGroupHeight;

            if (i < count - 1) {
                totalHeight += dividerHeigth;
            }
        }
        int[] sizePair = new int[2];
        sizePair[0] = maxWidth;
        sizePair[1] = totalHeight;

        return sizePair;
    }

    public static void savePlayedCatchUpChannel(Context context, long channelID) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFS_CHOSEN_CATCH_UP_CHANNEL_ID, channelID);
        editor.apply();
    }

    public static long getPlayedCatchUpChannel(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE).getLong(PREFS_CHOSEN_CATCH_UP_CHANNEL_ID, -1);
    }

    /**
     * A null catch-up stores a null string, which SharedPreferences treats as removing the key, so
     * getPlayedCatchUpVideo then returns null.
     */
    public static void savePlayedCatchUpVideo(Context context, @Nullable CatchupHelper catchup) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (catchup != null) {
            editor.putString(PREFS_CHOSEN_CATCH_UP_VIDEO, catchup.customSerialize());
        } else {
            editor.putString(PREFS_CHOSEN_CATCH_UP_VIDEO, null);
        }
        editor.apply();
    }

    /**
     * 0 stands for "no date", and getPlayedCatchUpDate turns 0 back into null. A date exactly at
     * the epoch cannot be told apart from no date.
     */
    public static void savePlayedCatchUpDate(Context context, @Nullable Date date) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (date != null) {
            editor.putLong(PREFS_CHOSEN_CATCH_UP_DATE, date.getTime());
        } else {
            editor.putLong(PREFS_CHOSEN_CATCH_UP_DATE, 0);
        }
        editor.apply();
    }


    /**
     * An absent or empty string gives null. Otherwise CatchupHelper.create parses the text that
     * customSerialize produced.
     */
    public static CatchupHelper getPlayedCatchUpVideo(Context context) {
        String catchupStr = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE).getString(PREFS_CHOSEN_CATCH_UP_VIDEO, null);
        CatchupHelper catchupHelper = null;
        if (catchupStr != null && !catchupStr.isEmpty()) {
            catchupHelper = CatchupHelper.create(catchupStr);
        }
        return catchupHelper;
    }

    public static Date getPlayedCatchUpDate(Context context) {
        long time = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE).getLong(PREFS_CHOSEN_CATCH_UP_DATE, 0);

        Date date = null;
        if (time != 0) {
            date = new Date(time);
        }

        return date;
    }

    /**
     * Groups catch-ups by the calendar day of their start date, as given by
     * DateFormatUtils.getDatePartAsDate. Each list keeps the input order. The map is a HashMap, so
     * days come back in no set order and callers must sort the keys themselves.
     */
    public static HashMap<Date, ArrayList<CatchupHelper>> formCatchUpMapFormList(List<CatchupHelper> catchUps) {
        HashMap<Date, ArrayList<CatchupHelper>> catchUpMap = new HashMap<>();
        for (CatchupHelper catchup : catchUps) {
            Date datePart = DateFormatUtils.getDatePartAsDate(catchup.getStartDate().getTime());
            ArrayList<CatchupHelper> catchupList = catchUpMap.get(datePart);
            if (catchupList == null) {
                catchupList = new ArrayList<>();
                catchUpMap.put(datePart, catchupList);
            }
            catchupList.add(catchup);
        }
        return catchUpMap;
    }

    /**
     * The "N/A" check is exact and case-sensitive, so "n/a" counts as a real name.
     */
    public static boolean isCatchUpNameNotEmptyOrNA(CatchupHelper nextCatchUp) {
        return nextCatchUp.getName() != null && !nextCatchUp.getName().isEmpty() && !nextCatchUp.getName().equals(CATCHUP_NA);
    }

    /**
     * Hides the soft keyboard for the view's window, then notifies the view's context if that
     * context itself implements HideKeyboardListener. A wrapper context around the activity does
     * not match.
     */
    public static void hideKeyboard(View view) {
        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        if (context instanceof HideKeyboardListener) {
            ((HideKeyboardListener) context).onKeyboardHide();
        }
    }

    public static void saveCurrentRadioChannelID(Context context, RadioChannel radioChannel) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The radio channel must be non-null, because only its id is stored, and
        // getCurrentRadioChannelID returns -1 when nothing is saved.
        editor.putLong(PREFS_CURRENT_RADIO_CHANNEL_ID, radioChannel.getId());
        editor.apply();
    }

    public static long getCurrentRadioChannelID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        return prefs.getLong(PREFS_CURRENT_RADIO_CHANNEL_ID, -1);
    }

    /**
     * Returns true from API 21 (LOLLIPOP) onward.
     */
    public static boolean isSdkMoreThan16() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP finishes the activities above an existing main
     * activity and hands it this intent through onNewIntent instead of creating a new one. The
     * caller's class name goes in the RUNNING_CONTEXT extra.
     */
    public static void moveToMainScreen(Context context, AppTordanor appTordanor) {
        Intent i = new Intent(context, appTordanor.getMainActivityClass());
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra(RUNNING_CONTEXT, context.getClass().getName());
        context.startActivity(i);
    }

    /**
     * The receiving activity reads the announcement under INTENT_PARAM_TOA_ANNOUNCEMENT and the
     * flag under MOVE_TO_MAIN_SCREEN, so those key constants must match on both sides.
     */
    public static void showTermsOfAgreementScreen(Context context, AppTordanor appTordanor, AnnouncementList toAMessage, boolean moveToMainScreen) {
        Intent intent = new Intent(context, appTordanor.getToAActivityClass());
        intent.putExtra(UtilsCore.INTENT_PARAM_TOA_ANNOUNCEMENT, toAMessage);
        intent.putExtra(UtilsCore.MOVE_TO_MAIN_SCREEN, moveToMainScreen);
        context.startActivity(intent);

    }

    /**
     * A disabled view stops being clickable and is drawn at half opacity, but it stays enabled and
     * focusable. A null view is ignored.
     */
    public static void disableOrEnableView(boolean disable, View btn) {
        if (btn != null) {
            if (disable) {
                btn.setClickable(false);
                btn.setAlpha(0.5f);
            } else {
                btn.setClickable(true);
                btn.setAlpha(1);
            }
        }
    }

    /**
     * Sets the JVM-wide default zone, which changes all later Date formatting in the process. An
     * unknown id makes TimeZone.getTimeZone return GMT. A null name sets the current default
     * again, so nothing changes.
     */
    public static void setAppUserTimezone(String newTimeZoneName) {
        if (newTimeZoneName !=null){
            TimeZone timeZone = TimeZone.getTimeZone(newTimeZoneName);
            TimeZone.setDefault(timeZone);
        }
        else {
            TimeZone.setDefault(TimeZone.getDefault());
        }
    }

}
