/*
 * Shows the screen a set-top box stays on while it is not logged in. onCreate reads error details
 * from intent extras and picks which panels appear: error text, device MAC, serial and version, a
 * link-code or username/password form, and a security-code form. Each form submits through a new
 * LogInUtil. A background task checks whether the server can be reached and shows a notice if it
 * cannot. The visibility of pinLayout and usrpswLayout is shared state: sendCode uses it to choose
 * which fields to submit, and onBackPressed uses it to decide whether Back closes a form or leaves
 * the screen.
 */
package com.tordanor.android.stb.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.MagicDevicesUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;

import java.net.URL;

/**
 * The string fields are filled from intent extras in onCreate and read by the show helpers. The
 * view fields stay null until onCreate binds them, so the listeners below rely on onCreate having
 * run first.
 */
public class GuestStbActivity extends FundStbActivity {
    public static final int PERMISSION_RESULT = 200;
    public static final String TAG_LOGIN = "LOGIN";
    /**
     * Codes compared with the wrong_response_code extra in onCreate to decide which panels are
     * shown.
     */
    public static final String RESULT_CODE_202 = "202";
    public static final String RESULT_CODE_204 = "204";
    public static final String RESULT_CODE_401 = "401";
    public static final String RESULT_CODE_403 = "403";
    /**
     * Raw error text from the error_message extra; showErrorText splits it on newlines.
     */
    private String message;
    /**
     * An empty string here still counts as present and selects the empty-code wording in
     * showWrongTypedCode.
     */
    private String wrongCode;
    private String wrongUsrPsw;
    private String ecCode;
    private String wrongSecurityCod;
    private EditText editCodeUsr, editCodePsw, editLinkCode;
    private View usrpswLayout;
    private View pinLayout;
    private View buttonsLayout;
    private View inputsLayout;
    private View tvNoServerConnection;
    private EditText securityCodeEdit;

    /**
     * Attached to the password and link-code fields. Only IME_ACTION_SEND submits; returning false
     * for other actions lets the field's default handling run.
     */
    TextView.OnEditorActionListener onEditorSubmitCode = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendCode();
                result = true;
            }
            return result;
        }
    };

    private View.OnClickListener submitCode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendCode();
        }
    };

    /**
     * The ping runs first. The URL check runs only if the ping fails, and either success yields
     * true. For example, a failed ping followed by a working URL connection gives true, so the
     * notice stays hidden.
     */
    private AsyncTask<Void, Void, Boolean> asyncTaskForCheckServerConnection = new AsyncTask<Void, Void, Boolean>() {
        @Override
        protected Boolean doInBackground(Void... params) {
            URL validUrl = RequestEngine.getInstance((AppTordanor) getApplication()).getWorkingUrl();
            String workingHost = RequestEngine.getInstance((AppTordanor) getApplication()).getWorkingHost();
            return (UtilsCore.isSuccessfulServerPing(workingHost) || UtilsCore.isServerConnection(validUrl));
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // This is the only place the notice is made visible; onCreate hides it before the task
            // starts.
            if (!aBoolean && tvNoServerConnection != null) {
                tvNoServerConnection.setVisibility(View.VISIBLE);
            }
        }
    };
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If no activity handles the settings action, the toast is shown instead of letting
            // startActivity throw.
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(GuestStbActivity.this, "Sorry, settings are not available", Toast.LENGTH_LONG).show();
            }
        }
    };
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts the application's init activity class again to retry login. This activity is
            // not finished here.
            final Intent intent = new Intent(GuestStbActivity.this, ((AppTordanor) getApplication()).getInitActivityClass());
            startActivity(intent);
        }
    };
    private View.OnClickListener pinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the choice buttons and shows only the link-code form. From then on sendCode
            // submits the link code, and Back returns to the buttons.
            buttonsLayout.setVisibility(View.GONE);
            inputsLayout.setVisibility(View.VISIBLE);
            pinLayout.setVisibility(View.VISIBLE);
            usrpswLayout.setVisibility(View.GONE);
            editLinkCode.requestFocus();

        }
    };

    View.OnClickListener usrPswClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buttonsLayout.setVisibility(View.GONE);
            inputsLayout.setVisibility(View.VISIBLE);
            pinLayout.setVisibility(View.GONE);
            usrpswLayout.setVisibility(View.VISIBLE);
            editCodeUsr.requestFocus();
        }
    };

    /**
     * Sends the typed security code through a new LogInUtil. An empty field is passed on as an
     * empty string.
     */
    View.OnClickListener onSecurityCodeSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogInUtil logInUtil = new LogInUtil((AppTordanor) getApplication(), GuestStbActivity.this);
            logInUtil.logInWithSecurityCod(securityCodeEdit.getText().toString());
        }
    };

    TextView.OnEditorActionListener onEditorSubmitSecurityCode = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                LogInUtil logInUtil = new LogInUtil((AppTordanor) getApplication(), GuestStbActivity.this);
                logInUtil.logInWithSecurityCod(securityCodeEdit.getText().toString());
                result = true;
            }
            return result;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Any of these extras may be absent, leaving its field null; the null checks below depend
        // on that.
        message = getIntent().getStringExtra("error_message");
        wrongCode = getIntent().getStringExtra("INTENT_PARAM_WRONG_CODE");
        wrongUsrPsw = getIntent().getStringExtra("INTENT_PARAM_WRONG_USR");
        ecCode = getIntent().getStringExtra("wrong_response_code");
        wrongSecurityCod = getIntent().getStringExtra("INTENT_PARAM_SECURITY_CODE");

        setContentView(R.layout.activity_guest_stb);

        final ImageView pinMainBtn = (ImageView) findViewById(R.id.guest_pin_btn);
        final ImageView usrpswMainBtn = (ImageView) findViewById(R.id.guest_usrpsw_btn);

        buttonsLayout = findViewById(R.id.guest_buttons_layout);
        inputsLayout = findViewById(R.id.guest_input);
        pinLayout = findViewById(R.id.guest_link_code_layout);
        usrpswLayout = findViewById(R.id.guest_link_usrpsw_layout);

        View additionalLayoutFor401 = findViewById(R.id.guest_additional);
        // The extra panel appears only for code 401 or the EC10 code; every other value, including
        // null, hides it.
        if (ecCode != null && (ecCode.equals(GuestStbActivity.RESULT_CODE_401) || ecCode.equals(LoginResponseData.ErrorCode.EC10.getCode()))) {
            additionalLayoutFor401.setVisibility(View.VISIBLE);
        } else {
            additionalLayoutFor401.setVisibility(View.GONE);
        }

        // Wrong-input text takes priority: the general error text is built only when none of the
        // three wrong-input extras is present.
        if (!showWrongTypedCode()) {
            showErrorText();
        }

        showMacAndSerial();

        editCodeUsr = (EditText) findViewById(R.id.guest_link_usr);
        editCodePsw = (EditText) findViewById(R.id.guest_link_psw);
        editLinkCode = (EditText) findViewById(R.id.guest_link_code);

        Button submitBtn = (Button) findViewById(R.id.guest_submit_btn);
        submitBtn.setOnClickListener(submitCode);
        editCodePsw.setOnEditorActionListener(onEditorSubmitCode);
        editLinkCode.setOnEditorActionListener(onEditorSubmitCode);

        tvNoServerConnection = findViewById(R.id.guest_no_network_connection);
        tvNoServerConnection.setVisibility(View.GONE);

        // Both choice buttons get listeners and become visible only when there is no security-code
        // error and ecCode is 204, 401, EC12 or EC10. Otherwise their visibility is whatever the
        // layout defines and they have no listeners.
        if (wrongSecurityCod == null && ecCode != null && (ecCode.equals(GuestStbActivity.RESULT_CODE_204)
                || ecCode.equals(LoginResponseData.ErrorCode.EC12.getCode())
                || ecCode.equals(GuestStbActivity.RESULT_CODE_401)
                || ecCode.equals(LoginResponseData.ErrorCode.EC10.getCode()))) {
            pinMainBtn.setVisibility(View.VISIBLE);
            usrpswMainBtn.setVisibility(View.VISIBLE);

            pinMainBtn.setOnClickListener(pinClickListener);
            usrpswMainBtn.setOnClickListener(usrPswClickListener);
        }

        // An AsyncTask instance runs only once, which matches the single onCreate of each activity
        // instance.
        asyncTaskForCheckServerConnection.execute();

        View refreshMainBtn = findViewById(R.id.guest_refresh_btn);
        if (refreshMainBtn != null) {
            refreshMainBtn.setOnClickListener(refreshClickListener);
            // The refresh button takes the initial focus when it is present.
            refreshMainBtn.requestFocus();
        }

        View securityCodeLayout = findViewById(R.id.stb_guest_security_code_input_layout);
        securityCodeEdit = (EditText) findViewById(R.id.stb_guest_security_code_edit);
        securityCodeEdit.setOnEditorActionListener(onEditorSubmitSecurityCode);
        View securityCodeSubmit = findViewById(R.id.stb_guest_security_code_submit_btn);
        securityCodeSubmit.setOnClickListener(onSecurityCodeSubmit);
        View securityBlockRefreshButton = findViewById(R.id.stb_guest_security_code_refresh);
        securityBlockRefreshButton.setOnClickListener(refreshClickListener);

        // The security-code block appears for a wrong security code or the EC15 code. The main
        // refresh button becomes INVISIBLE rather than GONE, so it keeps its space, and the block
        // has its own refresh button.
        if (wrongSecurityCod != null || (ecCode != null && ecCode.equals(LoginResponseData.ErrorCode.EC15.getCode()))) {
            securityCodeLayout.setVisibility(View.VISIBLE);
            if (refreshMainBtn != null) {
                refreshMainBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            securityCodeLayout.setVisibility(View.GONE);
            if (refreshMainBtn != null) {
                refreshMainBtn.setVisibility(View.VISIBLE);
            }
        }

        View settingsMainBtn = findViewById(R.id.guest_settings_btn);
        if (settingsMainBtn != null) {
            // Settings is hidden when the MagicDevicesUtils device check reports true; it still
            // gets the listener either way.
            settingsMainBtn.setVisibility((MagicDevicesUtils.isAmazonHideSettingsIssue()) ? View.GONE : View.VISIBLE);
            settingsMainBtn.setOnClickListener(settingsClickListener);
        }
        View backBtn = findViewById(R.id.guest_back_btn);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The on-screen back button closes an open form in the same way as the system
                    // Back key does.
                    switchToButtonsLayout();
                }
            });
        }
    }

    /**
     * The forms are closed with their container, so Back no longer finds one open.
     */
    private void switchToButtonsLayout() {
        buttonsLayout.setVisibility(View.VISIBLE);
        inputsLayout.setVisibility(View.GONE);
        pinLayout.setVisibility(View.GONE);
        usrpswLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the background check. After cancellation onPostExecute is not
        // called, so the notice is never touched after the activity is gone.
        asyncTaskForCheckServerConnection.cancel(true);
        asyncTaskForCheckServerConnection = null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // With a form open, Back only returns to the choice buttons. Otherwise the activity
        // closes, and RequestEngine is then asked to return to its base URL.
        if (pinLayout.getVisibility() == View.VISIBLE || usrpswLayout.getVisibility() == View.VISIBLE) {
            switchToButtonsLayout();
        } else {
            super.onBackPressed();
            RequestEngine.getInstance((AppTordanor) getApplication()).returnBaseUrl((AppTordanor) getApplication());

        }
    }

    private void showMacAndSerial() {
        TextView textMac = (TextView) findViewById(R.id.guest_mac);
        TextView textSerial = (TextView) findViewById(R.id.guest_serial);
        TextView textVersion = (TextView) findViewById(R.id.guest_app_version);
        if (textVersion != null) {
            String ver = getString(com.tordanor.android.core.R.string.error_version, ((AppTordanor) getApplication()).getApplicationVersion());
            textVersion.setText(ver);
        }

        // A missing MAC or serial is replaced by a placeholder string before both values are put
        // into their labelled formats.
        LoginData loginData = LogInUtil.getLoginData(getApplicationContext());

        String macAddress = loginData.getMacAddress();
        String serialNumber = loginData.getSerialNumber();
        if (macAddress == null) macAddress = getString(com.tordanor.android.core.R.string.error_null_mac_or_serial);
        if (serialNumber == null)
            serialNumber = getString(com.tordanor.android.core.R.string.error_null_mac_or_serial);

        macAddress = getString(com.tordanor.android.core.R.string.error_mac, macAddress);
        serialNumber = getString(com.tordanor.android.core.R.string.error_serial, serialNumber);
        textMac.setText(macAddress);
        textSerial.setText(serialNumber);
    }

    private void showErrorText() {
        TextView textError = (TextView) findViewById(R.id.guest_error_text);
        if (textError != null) {
            // Each line is parsed as HTML and followed by a newline and ecCode (empty when null).
            // For example, "A\nB" with ecCode "EC10" gives "A\nEC10B\nEC10".
            String[] messages = message.split("\n");
            SpannableStringBuilder htmlMessage = new SpannableStringBuilder();
            for (String message : messages) {
                Spanned spanned;
                // FROM_HTML_MODE_LEGACY is used on API 24 and later; older versions use the
                // single-argument call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(message);
                }
                htmlMessage.append(spanned);
                htmlMessage.append("\n").append((ecCode != null) ? ecCode : "");
            }
            textError.setText(htmlMessage);
        }
    }

    /**
     * Returns true when a wrong-input extra was shown. Only the first present extra is shown,
     * checked in this order: link code, then username/password, then security code.
     */
    private boolean showWrongTypedCode() {
        boolean result = true;
        TextView mWrongTypedCode = (TextView) findViewById(R.id.guest_wrong_typed_code);

        mWrongTypedCode.setText("");
        if (wrongCode != null) {
            String mErrorCode;
            if (!wrongCode.isEmpty()) {
                mErrorCode = getString(com.tordanor.android.core.R.string.error_wrong_code, wrongCode);
            } else {
                mErrorCode = getString(com.tordanor.android.core.R.string.error_wrong_code_empty);
            }
            mWrongTypedCode.setText(mErrorCode);
            mWrongTypedCode.setVisibility(View.VISIBLE);
        } else if (wrongUsrPsw != null) {
            String errorCode = getString(com.tordanor.android.core.R.string.error_wrong_username_password);
            mWrongTypedCode.setText(errorCode);
            mWrongTypedCode.setVisibility(View.VISIBLE);
        } else if (wrongSecurityCod != null) {
            String mErrorCode;
            if (!wrongSecurityCod.isEmpty()) {
                mErrorCode = getString(com.tordanor.android.core.R.string.error_wrong_code, wrongSecurityCod);
            } else {
                mErrorCode = getString(com.tordanor.android.core.R.string.error_wrong_code_empty);
            }
            mWrongTypedCode.setText(mErrorCode);
            mWrongTypedCode.setVisibility(View.VISIBLE);
        } else {
            mWrongTypedCode.setVisibility(View.GONE);
            result = false;
        }
        return result;
    }

    private void sendCode() {
        // Submits from whichever form is visible. A link code is sent with null user and password,
        // and user/password are sent with a null code. With neither form visible nothing happens.
        if (pinLayout.getVisibility() == View.VISIBLE) {
            LogInUtil login = new LogInUtil(((AppTordanor) getApplication()), this);
            login.login(editLinkCode.getText().toString(), null, null);
        } else if (usrpswLayout.getVisibility() == View.VISIBLE) {
            LogInUtil login = new LogInUtil(((AppTordanor) getApplication()), this);
            login.login(null, editCodeUsr.getText().toString(), editCodePsw.getText().toString());
        }
    }

    @Override
    public boolean isSplash() {
        return true;
    }
}
