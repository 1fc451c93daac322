/*
 * Startup screen that first asks VersionUtil to check the API version and, only when it reports
 * success, logs in through LogInUtil; a report that the installed version is too old shows the
 * update dialog instead and starts no login. Login uses the credentials or link code passed as
 * intent extras when they are present, and otherwise falls back to the no-argument logIn().
 */
package com.tordanor.android.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.core.utils.VersionUtil;
import com.tordanor.android.mobile.R;

public class InitMobileActivity extends FundActivity {

    /**
     * Only success() continues to doLogin(); toOld() shows the update dialog and goes no further.
     */
    private VersionUtil.VersionResultListener versionResultListener = new VersionUtil.VersionResultListener() {
        @Override
        public void success() {
            doLogin();
        }

        @Override
        public void toOld() {
            VersionUtil.showUpdateDialog(((AppTordanor) getApplication()), InitMobileActivity.this, ((AppTordanor) getApplication()).getApplicationID());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        Log.d("Init", "InitMobileActivity onCreate");

        Log.i("SCREEN ", " Density - " + UtilsCore.getDensityName(this) + " Size " + UtilsCore.getScreenSize(this));
        new VersionUtil(((AppTordanor) getApplication()), this).checkApiVersion(versionResultListener);
    }

    private void doLogin() {
        // Extras are used only when both user and password exist, or when a link code exists. For
        // example, a user name with no password and no link code falls through to the plain
        // logIn(). Keys that are absent read back as null below, so login() may receive null for
        // the missing parts.
        if (getIntent().getExtras() != null && (
                (getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_USR") && getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_PSW")) ||
                        getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_LINK_CODE"))) {

            String usr = getIntent().getStringExtra("KEY_ENTERED_AUTH_USR");
            String psw = getIntent().getStringExtra("KEY_ENTERED_AUTH_PSW");
            String linkCode = getIntent().getStringExtra("KEY_ENTERED_AUTH_LINK_CODE");
            // Defaults to false, so only an explicit true extra takes the serial-number regenerate
            // path.
            boolean isSerialNumberGenerate = getIntent().getBooleanExtra("KEY_IS_SERIAL_NUMBER_GENERATE", false);

            if (isSerialNumberGenerate) {
                new LogInUtil((AppTordanor) getApplication(), this).loginWithSerialNumberRegenerate(linkCode, usr, psw);
            } else {
                new LogInUtil((AppTordanor) getApplication(), this).login(linkCode, usr, psw);
            }
        } else {
            new LogInUtil((AppTordanor) getApplication(), this).logIn();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Init", "InitMobileActivity onStart");
    }

    @Override
    public boolean isSplash() {
        return false;
    }

    /**
     * Starts a fresh instance with no extras, so doLogin() takes the plain logIn() branch.
     */
    public static void startInit(Context context) {
        Intent intent = new Intent(context, InitMobileActivity.class);
        context.startActivity(intent);
    }

}
