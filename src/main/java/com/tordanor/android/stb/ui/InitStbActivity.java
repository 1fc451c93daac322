/*
 * Starts the app: prepares the database, then asks VersionUtil to check the API version. On
 * success it logs in; if the version is too old it shows the update dialog instead. Login uses
 * credentials from intent extras when the right keys are present, and otherwise the no-argument
 * LogInUtil.logIn().
 */
package com.tordanor.android.stb.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.db.DBHelper;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.core.utils.VersionUtil;
import com.tordanor.android.stb.R;

public class InitStbActivity extends FundStbActivity {
    private VersionUtil.VersionResultListener versionResultListener = new VersionUtil.VersionResultListener() {
        @Override
        public void success() {
            doLogin();
        }

        @Override
        public void toOld() {
            VersionUtil.showUpdateDialog((AppTordanor) getApplication(), InitStbActivity.this, ((AppTordanor) getApplication()).getApplicationID());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_stb);
        Log.d("Init", "InitStbActivity onCreate");
        Log.i("SCREEN ", " Density - " + UtilsCore.getDensityName(this) + " Size " + UtilsCore.getScreenSize(this));
        // The database is prepared before the version check begins, so any login started from the
        // callback comes after it.
        DBHelper dbHelper = new DBHelper(getApplicationContext());
        dbHelper.prepare();

        VersionUtil versionUtil = new VersionUtil((AppTordanor) getApplication(), this);
        versionUtil.checkApiVersion(versionResultListener);
    }

    private void doLogin() {
        // && binds tighter than ||, so login uses the extras when both the user and password keys
        // exist, or when the link-code key exists. An intent with only the user key falls through
        // to logIn().
        if ((getIntent().getExtras() != null
                && (getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_USR")
                && getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_PSW")
                || getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_LINK_CODE")))) {
            String usr = getIntent().getStringExtra("KEY_ENTERED_AUTH_USR");
            String psw = getIntent().getStringExtra("KEY_ENTERED_AUTH_PSW");
            String linkCode = getIntent().getStringExtra("KEY_ENTERED_AUTH_LINK_CODE");
            // The regenerate path is taken only when this flag is explicitly true; missing
            // credential values reach either call as null.
            boolean isSerialNumberGenerate = getIntent().getBooleanExtra("KEY_IS_SERIAL_NUMBER_GENERATE", false);
            LogInUtil logInUtil = new LogInUtil((AppTordanor) getApplication(), this);
            if (isSerialNumberGenerate) {
                logInUtil.loginWithSerialNumberRegenerate(linkCode, usr, psw);
            } else {
                logInUtil.login(linkCode, usr, psw);
            }
        } else {
            LogInUtil logInUtil = new LogInUtil((AppTordanor) getApplication(), this);
            logInUtil.logIn();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Init", "InitStbActivity onStart");
    }

    /**
     * Starts this activity from any context without extra flags or extras, so doLogin takes the
     * logIn() path.
     */
    public static void startInit(Context context) {
        Intent intent = new Intent(context, InitStbActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isSplash() {
        return true;
    }
}
