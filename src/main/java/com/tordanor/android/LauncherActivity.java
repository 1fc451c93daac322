package com.tordanor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tordanor.android.core.AppTordanor;

/**
 * The launcher's entry: opens the splash of the device's front-end (AppTordanor.getInitActivityClass).
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, ((AppTordanor) getApplication()).getInitActivityClass()));
        finish();
    }
}
