package com.tordanor.android.mobile.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tordanor.android.mobile.utils.UtilsMobile;

/**
 * Base of every touch screen. The saved black or white theme is set before the window is built.
 */
public abstract class FundActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(UtilsMobile.getAppTheme(this).getThemeResId());
        super.onCreate(savedInstanceState);
    }

    /**
     * True for the start screens (splash, terms, guest) that come before the main screen.
     */
    public abstract boolean isSplash();
}
