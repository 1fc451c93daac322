/*
 * The touch login-error screen. onCreate reads ErrorHandler's extras and shows either a
 * wrong-input notice or the server's message, along with the version, MAC and serial. From the
 * error code it decides whether to offer the link-code and user/password choice or the
 * security-code form. The visibility of inputsLayout is the shared state: showInputForm and
 * switchToButtonsLayout change it, and sendCode and onBackPressed act on it. Each submit builds a
 * LogInUtil with this activity, and refresh starts the init screen again.
 */
package com.tordanor.android.mobile.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.mobile.R;

/**
 * The login-error screen of touch devices, started by ErrorHandler when login needs the user: the
 * error, the device's MAC and serial, a link-code or a user/password form (after 204, EC12, 401 or
 * EC10), a security-code form (after EC15 or a wrong security code), and refresh, which starts
 * the splash again.
 */
public class GuestActivity extends FundActivity {
    /**
     * Status codes as ErrorHandler writes them into wrong_response_code; they are compared with
     * ecCode alongside the EC10 and EC12 codes.
     */
    private static final String RESULT_CODE_204 = "204";
    private static final String RESULT_CODE_401 = "401";

    /**
     * Each is read once from the intent in onCreate and may be null when ErrorHandler did not set
     * that extra.
     */
    private String message;
    private String wrongCode;
    private String wrongUsrPsw;
    private String ecCode;
    private String wrongSecurityCod;
    /**
     * Holds the link-code and user/password choice buttons; inputsLayout holds the forms, and only
     * one of the two is meant to be visible.
     */
    private View buttonsLayout;
    private View inputsLayout;
    private EditText editLinkCode;
    private View usrPswLayout;
    private EditText editUsr;
    private EditText editPsw;
    private EditText securityCodeEdit;

    /**
     * Shared by the link-code and password fields; only the IME Send action submits, and any other
     * action returns false so default handling goes on.
     */
    private final TextView.OnEditorActionListener onEditorSubmitCode = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendCode();
                return true;
            }
            return false;
        }
    };

    private final TextView.OnEditorActionListener onEditorSubmitSecurityCode = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendSecurityCode();
                return true;
            }
            return false;
        }
    };

    private final View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts the app's init screen with no extras and does not finish this one.
            startActivity(new Intent(GuestActivity.this, ((AppTordanor) getApplication()).getInitActivityClass()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Literal keys that must match ErrorHandler's INTENT_PARAM constants.
        message = getIntent().getStringExtra("error_message");
        wrongCode = getIntent().getStringExtra("INTENT_PARAM_WRONG_CODE");
        wrongUsrPsw = getIntent().getStringExtra("INTENT_PARAM_WRONG_USR");
        ecCode = getIntent().getStringExtra("wrong_response_code");
        wrongSecurityCod = getIntent().getStringExtra("INTENT_PARAM_SECURITY_CODE");

        setContentView(R.layout.mob_activity_guest);

        buttonsLayout = findViewById(R.id.mob_guest_buttons_layout);
        inputsLayout = findViewById(R.id.mob_guest_input);
        editLinkCode = (EditText) findViewById(R.id.mob_guest_link_code);
        usrPswLayout = findViewById(R.id.mob_guest_usr_psw_layout);
        editUsr = (EditText) findViewById(R.id.mob_guest_usr);
        editPsw = (EditText) findViewById(R.id.mob_guest_psw);
        editLinkCode.setOnEditorActionListener(onEditorSubmitCode);
        // The user name field has no listener; Send from the password field submits user and
        // password together.
        editPsw.setOnEditorActionListener(onEditorSubmitCode);

        // The server's error text shows only when no wrong-input notice was shown.
        if (!showWrongTypedCode()) {
            showErrorText();
        }
        showMacAndSerial();

        // The choice buttons are made visible only when no security code was tried and the code is
        // 204, EC12, 401 or EC10; otherwise they keep the visibility the layout gives them.
        if (wrongSecurityCod == null && ecCode != null && (ecCode.equals(RESULT_CODE_204)
                || ecCode.equals(LoginResponseData.ErrorCode.EC12.getCode())
                || ecCode.equals(RESULT_CODE_401)
                || ecCode.equals(LoginResponseData.ErrorCode.EC10.getCode()))) {
            View linkCodeBtn = findViewById(R.id.mob_guest_link_code_btn);
            View usrPswBtn = findViewById(R.id.mob_guest_usr_psw_btn);
            linkCodeBtn.setVisibility(View.VISIBLE);
            usrPswBtn.setVisibility(View.VISIBLE);
            linkCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInputForm(true);
                }
            });
            usrPswBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInputForm(false);
                }
            });
        }
        // Submit goes through sendCode, which reads whichever form is open.
        findViewById(R.id.mob_guest_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findViewById(R.id.mob_guest_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToButtonsLayout();
            }
        });

        View refreshBtn = findViewById(R.id.mob_guest_refresh_btn);
        refreshBtn.setOnClickListener(refreshClickListener);

        securityCodeEdit = (EditText) findViewById(R.id.mob_guest_security_code_edit);
        securityCodeEdit.setOnEditorActionListener(onEditorSubmitSecurityCode);
        findViewById(R.id.mob_guest_security_code_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSecurityCode();
            }
        });
        findViewById(R.id.mob_guest_security_code_refresh).setOnClickListener(refreshClickListener);
        // The security-code form shows after a wrong security code or EC15; the form has its own
        // refresh button, so the plain one is then hidden.
        boolean askSecurityCode = wrongSecurityCod != null || LoginResponseData.ErrorCode.EC15.getCode().equals(ecCode);
        findViewById(R.id.mob_guest_security_code_layout).setVisibility(askSecurityCode ? View.VISIBLE : View.GONE);
        refreshBtn.setVisibility(askSecurityCode ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces the choice buttons with one form and focuses its first field; true opens the
     * link-code field, false the user and password fields.
     */
    private void showInputForm(boolean linkCode) {
        buttonsLayout.setVisibility(View.GONE);
        inputsLayout.setVisibility(View.VISIBLE);
        editLinkCode.setVisibility(linkCode ? View.VISIBLE : View.GONE);
        usrPswLayout.setVisibility(linkCode ? View.GONE : View.VISIBLE);
        (linkCode ? editLinkCode : editUsr).requestFocus();
    }

    private void switchToButtonsLayout() {
        buttonsLayout.setVisibility(View.VISIBLE);
        inputsLayout.setVisibility(View.GONE);
    }

    /**
     * Back first leaves an open form; otherwise it leaves the screen and the engine returns to its
     * base URL.
     */
    @Override
    public void onBackPressed() {
        // An open form acts as a sub-screen: Back closes it and stays on this activity.
        if (inputsLayout.getVisibility() == View.VISIBLE) {
            switchToButtonsLayout();
        } else {
            super.onBackPressed();
            // Runs after super.onBackPressed has left the screen, on the RequestEngine instance
            // for this application.
            RequestEngine.getInstance((AppTordanor) getApplication()).returnBaseUrl((AppTordanor) getApplication());
        }
    }

    /**
     * Also shows the app version; a null MAC or serial is replaced by the unknown-value string.
     */
    private void showMacAndSerial() {
        ((TextView) findViewById(R.id.mob_guest_app_version)).setText(
                getString(com.tordanor.android.core.R.string.error_version, ((AppTordanor) getApplication()).getApplicationVersion()));
        LoginData loginData = LogInUtil.getLoginData(getApplicationContext());
        String macAddress = loginData.getMacAddress();
        String serialNumber = loginData.getSerialNumber();
        String unknown = getString(com.tordanor.android.core.R.string.error_null_mac_or_serial);
        ((TextView) findViewById(R.id.mob_guest_mac)).setText(getString(com.tordanor.android.core.R.string.error_mac, macAddress != null ? macAddress : unknown));
        ((TextView) findViewById(R.id.mob_guest_serial)).setText(getString(com.tordanor.android.core.R.string.error_serial, serialNumber != null ? serialNumber : unknown));
    }

    /**
     * Each line of the message is read as HTML, followed by the response code.
     */
    private void showErrorText() {
        if (message == null) {
            return;
        }
        SpannableStringBuilder htmlMessage = new SpannableStringBuilder();
        // The message is split on newlines and each line is parsed as HTML on its own, so a tag
        // cannot span two lines.
        for (String line : message.split("\n")) {
            // On N and later the two-argument fromHtml with FROM_HTML_MODE_LEGACY is used, because
            // the one-argument form is deprecated there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                htmlMessage.append(Html.fromHtml(line, Html.FROM_HTML_MODE_LEGACY));
            } else {
                htmlMessage.append(Html.fromHtml(line));
            }
            htmlMessage.append("\n").append(ecCode != null ? ecCode : "");
        }
        ((TextView) findViewById(R.id.mob_guest_error_text)).setText(htmlMessage);
    }

    /**
     * A wrong link code, then wrong user/password, then wrong security code; false when none was
     * passed.
     */
    private boolean showWrongTypedCode() {
        TextView wrongTypedCode = (TextView) findViewById(R.id.mob_guest_wrong_typed_code);
        String text;
        // When several extras are set, the link code wins, then user/password, then the security
        // code.
        if (wrongCode != null) {
            // An empty entry gets the separate empty-code text instead of error_wrong_code with
            // nothing filled in.
            text = wrongCode.isEmpty() ? getString(com.tordanor.android.core.R.string.error_wrong_code_empty)
                    : getString(com.tordanor.android.core.R.string.error_wrong_code, wrongCode);
        } else if (wrongUsrPsw != null) {
            // The user name is not shown, only the generic wrong user/password text.
            text = getString(com.tordanor.android.core.R.string.error_wrong_username_password);
        } else if (wrongSecurityCod != null) {
            text = wrongSecurityCod.isEmpty() ? getString(com.tordanor.android.core.R.string.error_wrong_code_empty)
                    : getString(com.tordanor.android.core.R.string.error_wrong_code, wrongSecurityCod);
        } else {
            // Hidden when nothing typed was wrong; the false return lets onCreate show the
            // server's message instead.
            wrongTypedCode.setVisibility(View.GONE);
            return false;
        }
        wrongTypedCode.setText(text);
        wrongTypedCode.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Logs in with the link code or with user and password, whichever form is open.
     */
    private void sendCode() {
        // Nothing is sent unless one of the forms is open.
        if (inputsLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        LogInUtil login = new LogInUtil((AppTordanor) getApplication(), this);
        // The link-code field's visibility, set by showInputForm, tells which form is open; the
        // unused login arguments are passed as null.
        if (editLinkCode.getVisibility() == View.VISIBLE) {
            login.login(editLinkCode.getText().toString(), null, null);
        } else {
            login.login(null, editUsr.getText().toString(), editPsw.getText().toString());
        }
    }

    private void sendSecurityCode() {
        // The typed text goes to logInWithSecurityCod as it is, empty text included.
        new LogInUtil((AppTordanor) getApplication(), this).logInWithSecurityCod(securityCodeEdit.getText().toString());
    }

    @Override
    public boolean isSplash() {
        // Counts as a start screen that comes before the main screen.
        return true;
    }
}
