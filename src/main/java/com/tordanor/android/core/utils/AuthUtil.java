package com.tordanor.android.core.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds the time-stamped auth code a touch device sends with its login:
 * "<seconds since epoch>-<uppercase hex MD5 of serial + MAC + those seconds>", so the server can
 * check both the device and how fresh the code is.
 */
public class AuthUtil {

    public static String getAuthCode(String serialNumber, String macAddress, long currentTimeMillis) {
        String seconds = String.valueOf(currentTimeMillis / 1000);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest((serialNumber + macAddress + seconds).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(seconds).append('-');
            for (byte b : hash) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
