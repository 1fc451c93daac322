package com.tordanor.android.stb.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tordanor.android.stb.utils.UtilsStb;

/**
 * Base of every stb screen. The stb theme is set before the window is built.
 */
public abstract class FundStbActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UtilsStb.refreshTheme(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * True for the start screens (splash, guest) that come before the main screen.
     */
    public abstract boolean isSplash();
}
