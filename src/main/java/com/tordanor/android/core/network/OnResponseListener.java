package com.tordanor.android.core.network;

/**
 * Told when a response says that the account has unread announcements.
 */
public interface OnResponseListener {

    void onAnnouncement();
}
