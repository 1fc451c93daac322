/*
 * Matches the current device against a built-in table of device models with known issues, and
 * copies the issue set of a matching entry onto the current device's info. It also offers a brand
 * check for Amazon devices and a handler for issue sets that so far only logs non-empty sets.
 */
package com.tordanor.android.core.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.tordanor.android.core.data.DeviceModelInFo;
import com.tordanor.android.core.data.Issues;

import java.util.Set;

public class MagicDevicesUtils {
    public static final int VERSION_NUMBER = 1;
    static final int VERSION_NUMBER_IS_ABSENT = -1;
    static final String PREFS_KEY_BUILD_BOARD = "PREFS_KEY_Build_BOARD";
    static final String PREFS_KEY_BUILD_BRAND = "PREFS_KEY_Build_BRAND";
    static final String PREFS_KEY_BUILD_DEVICE = "PREFS_KEY_Build_DEVICE";
    static final String PREFS_KEY_BUILD_HARDWARE = "PREFS_KEY_Build_HARDWARE";
    static final String PREFS_KEY_BUILD_MANUFACTURER = "PREFS_KEY_Build_MANUFACTURER";
    static final String PREFS_KEY_BUILD_MODEL = "PREFS_KEY_Build_MODEL";
    static final String PREFS_KEY_BUILD_PRODUCT = "PREFS_KEY_Build_PRODUCT";
    static final String PREFS_KEY_BUILD_ISSUES = "PREFS_KEY_Build_ISSUSSUES";

    /**
     * Known devices and their issues; both listed entries carry BoxHasTouchScreenFinger. Matching
     * relies on DeviceModelInFo.equals.
     */
    private static final DeviceModelInFo[] allMagicDevices = {
            new DeviceModelInFo(
                    "bigfish", "HiSTBAndroidV5",
                    "A301_Hybroad", "bigfish", "Hisilicon", "A301", "A301_Hybroad", Issues.BoxHasTouchScreenFinger),
            new DeviceModelInFo(
                    "rk30sdk", "UGOOS",
                    "UT2", "rk30board", "UGOOS", "UGOOS-UT2", "UT2", Issues.BoxHasTouchScreenFinger),
    };

    /**
     * With several matches, the last one's set wins. With none, currentDevice keeps its own issue
     * set.
     */
    static void loadIssues(DeviceModelInFo currentDevice) {
        for (DeviceModelInFo issuesDevice : allMagicDevices) {
            if (issuesDevice.equals(currentDevice)) {
                currentDevice.issuesSet = issuesDevice.issuesSet;
            }
        }
    }

    /**
     * Exact, case-sensitive comparison of Build.BRAND with "Amazon".
     */
    public static boolean isAmazonHideSettingsIssue() {
        return Build.BRAND.equals("Amazon");
    }

    public static void handleIssues(Context context, Set<String> issues) {
        // A null or empty set returns at once; any other set is only written to the log.
        if (issues == null || issues.isEmpty()) {
            return;
        }
        Log.d("MagicDevicesUtils", "ApplicationTordanor Set<String> issues= " + issues);
    }
}
