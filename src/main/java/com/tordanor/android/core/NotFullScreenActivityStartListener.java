package com.tordanor.android.core;

/**
 * A screen that wants to know when an activity that does not cover it (a dialog-like one) is
 * started over it, so that going to the background is not taken for leaving the app.
 */
public interface NotFullScreenActivityStartListener {
    void onNotFullScreenActivityStart();
}
