package com.tordanor.android.core.media;

/**
 * Result of UtilsCore.loadM3U8ToFileAndFixUrls; both methods are called on its worker thread.
 */
public interface OnFixedM3U8Listener {
    void onFixed(String encodedUrl);

    void onError();
}
