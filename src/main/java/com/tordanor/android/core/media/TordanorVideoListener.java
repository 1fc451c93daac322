package com.tordanor.android.core.media;

/**
 * Events a PlayerView reports to the view that holds it.
 */
public interface TordanorVideoListener {
    void onShowShutter(boolean show);

    void onShowProgress(boolean show);

    void onPlayerPrepared();

    void onEnded();
}
