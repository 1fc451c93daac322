package com.tordanor.android.core;

import android.app.Activity;

import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;

import java.io.InputStream;

/**
 * What the core needs from the application: the screens of the front-end in use, the server URL,
 * the trusted certificate and the build's settings.
 */
public interface AppTordanor {

    /**
     * A new stream on the certificate the main API trusts; the caller closes it.
     */
    InputStream getCertificate();

    Class<? extends Activity> getErrorActivityClass();

    Class<? extends Activity> getMainActivityClass();

    Class<? extends Activity> getToAActivityClass();

    Class<? extends AnnounceActivity> getAnnouncementActivityClass();

    Class<? extends Activity> getInitActivityClass();

    /**
     * The middleware's base URL, ending in "/".
     */
    String getServerUrl();

    String getApplicationID();

    String getApplicationVersion();

    boolean isLauncher();

    boolean isDebug();

    int getErrorTextColor();
}
