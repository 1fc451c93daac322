/*
 * Shows one button that opens the catch-up list through CatchUpListActivity.moveToCatchUpScreen,
 * and gives it focus at once so a remote's OK key presses it.
 */
package com.tordanor.android.stb16.ui.main;

import android.os.Bundle;
import android.view.View;

import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.BaseActivity;
import com.tordanor.android.stb16.ui.catchup.preview.CatchUpListActivity;

/**
 * Home of the stb16 devices, reached after login or the terms: it leads to the catch-up list.
 */
public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_stb16);
        View catchUpButton = findViewById(R.id.stb16_main_catch_up_btn);
        catchUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CatchUpListActivity.moveToCatchUpScreen(MainActivity.this);
            }
        });
        catchUpButton.requestFocus();
    }

    /**
     * Nothing has to be stopped or restarted when the app leaves or comes back from the
     * background, so both BaseActivity hooks stay empty.
     */
    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNotFullScreenStarted) {
    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNotFullScreenStarted) {
    }
}
