package com.tordanor.android.core.utils;

/**
 * Builds the time-stamped auth code a touch device sends with its login:
 * "<seconds since epoch>-<uppercase hex MD5 of serial + MAC + those seconds>", so the server can
 * check both the device and how fresh the code is.
 */
public class AuthUtil {

    public static String getAuthCode(String serialNumber, String macAddress, long currentTimeMillis) {
        String seconds = String.valueOf(currentTimeMillis / 1000);
        return seconds + "-" + UtilsCore.encryptMD5(serialNumber + macAddress + seconds);
    }
}
