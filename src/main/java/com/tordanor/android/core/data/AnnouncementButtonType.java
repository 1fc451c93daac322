package com.tordanor.android.core.data;

/**
 * Buttons an announcement offers: OK alone, or OK and Cancel.
 */
public enum AnnouncementButtonType {
    OK, OK_CANCEL
}
