package com.tordanor.android.core.ui.common.screensaver;

import android.app.Activity;

/**
 * Base of the screen saver and its warning: plain activities, so that they show over any
 * front-end's screens whatever theme those use.
 */
public abstract class BaseScreenSaverActivity extends Activity {
}
