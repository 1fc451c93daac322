/*
 * Startup screen that goes full screen, checks the server API version and then starts a login.
 * onCreate hides the system bars, sets the layout and hands versionResultListener to
 * VersionUtil.checkApiVersion. A passing check calls doLogin. A version that is too old shows the
 * update dialog, and no login happens on that path. doLogin picks one of three LogInUtil entry
 * points from the extras of the intent that launched the activity.
 */
package com.tordanor.android.stb16.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.core.utils.VersionUtil;
import com.tordanor.android.stb16.R;

public class InitStb16Activity extends AppCompatActivity {

    public static final String KEY_IS_SERIAL_NUMBER_GENERATE = "KEY_IS_SERIAL_NUMBER_GENERATE";
    /**
     * VersionUtil calls back through this listener. success continues to doLogin; toOld shows the
     * update dialog for this application's ID instead.
     */
    private VersionUtil.VersionResultListener versionResultListener = new VersionUtil.VersionResultListener() {
        @Override
        public void success() {
            doLogin();
        }

        @Override
        public void toOld() {
            VersionUtil.showUpdateDialog((AppTordanor) getApplication(), InitStb16Activity.this,
                    ((AppTordanor) getApplication()).getApplicationID());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreenDecorView();
        setContentView(R.layout.activity_init_stb16);
        Log.d("Init", "InitStb16Activity onCreate");
        Log.i("SCREEN ", " Density - " + UtilsCore.getDensityName(this) + " Size " + UtilsCore.getScreenSize(this));
        new VersionUtil((AppTordanor) getApplication(), this).checkApiVersion(versionResultListener);
    }

    private void doLogin() {
        // The credential path needs both the user and password keys, or the link code key. An
        // intent with only a user key falls through to the plain logIn() path. Values whose keys
        // are absent read back as null, so a link-code-only intent passes null usr and psw.
        if (getIntent().getExtras() != null && ((getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_USR")
                && getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_PSW"))
                || getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_LINK_CODE"))) {
            final String usr = getIntent().getStringExtra("KEY_ENTERED_AUTH_USR");
            final String psw = getIntent().getStringExtra("KEY_ENTERED_AUTH_PSW");
            final String linkCode = getIntent().getStringExtra("KEY_ENTERED_AUTH_LINK_CODE");
            // The flag defaults to false when absent, so the regenerate login runs only when the
            // launcher set it to true explicitly.
            final boolean isSerialNumberGenerate = getIntent().getBooleanExtra(KEY_IS_SERIAL_NUMBER_GENERATE, false);
            if (isSerialNumberGenerate) {
                new LogInUtil((AppTordanor) getApplication(), this).loginWithSerialNumberRegenerate(linkCode, usr, psw);
            } else {
                new LogInUtil((AppTordanor) getApplication(), this).login(linkCode, usr, psw);
            }
        } else {
            new LogInUtil((AppTordanor) getApplication(), this).logIn();
        }
    }


    @SuppressLint("InlinedApi")
    private void setFullScreenDecorView() {
        // Immersive sticky hides the status and navigation bars; a swipe shows them briefly before
        // they hide again. LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION lay content out as if the bars
        // were hidden, so the layout does not jump when they reappear.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Init", "InitStb16Activity onStart");
    }

    /**
     * The intent carries no extras, so doLogin always takes the plain logIn() path for activities
     * started this way.
     */
    public static void startInit(Context context) {
        Intent intent = new Intent(context, InitStb16Activity.class);
        context.startActivity(intent);
    }
}
