/*
 * Turns a failed request or login into something the user sees. Every public show method ends in
 * startErrorActivity or showSimpleError. startErrorActivity packs an error code, a message and
 * what the user typed into intent extras under the INTENT_PARAM keys. getMessage picks the text
 * from the throwable, then from the HTTP status, then falls back to a generic string.
 */
package com.tordanor.android.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.R;
import com.tordanor.android.core.data.ApiVersion;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;

import java.io.IOException;

import retrofit2.Response;

/**
 * Shows errors: a failed login opens the front-end's error screen (AppTordanor
 * getErrorActivityClass) with the extras it reads; other failures show a simple message.
 */
public class ErrorHandler {
    /**
     * GuestActivity reads these extras by the same literal strings, so a changed key here must
     * change there too.
     */
    public static final String INTENT_PARAM_ERROR_MESSAGE = "error_message";
    /**
     * The login's error code (EC..) when the server sent one, else the HTTP status.
     */
    public static final String INTENT_PARAM_WRONG_RESPONSE_CODE = "wrong_response_code";
    /**
     * At most one of these three is set per intent, chosen by the LoginData subclass.
     */
    public static final String INTENT_PARAM_WRONG_CODE = "INTENT_PARAM_WRONG_CODE";
    public static final String INTENT_PARAM_WRONG_USR = "INTENT_PARAM_WRONG_USR";
    public static final String INTENT_PARAM_SECURITY_CODE = "INTENT_PARAM_SECURITY_CODE";

    private static final int HTTP_UNAUTHORIZED = 401;

    /**
     * The error screen for a login that failed; loginData, when given, says what the user entered.
     */
    public static void showErrorWithLogin(AppTordanor appTordanor, Context context, @Nullable Throwable throwable,
                                          @Nullable Response response, @Nullable LoginData loginData) {
        // Without clearTask the error screen is stacked on the current one, so Back returns to it.
        startErrorActivity(appTordanor, context, throwable, response, loginData, false);
    }

    /**
     * Like showErrorWithLogin; with clearTask the error screen replaces the screens under it, so
     * the user goes on only through a new login.
     */
    public static void showErrorWithRelogin(AppTordanor appTordanor, Context context, @Nullable Throwable throwable,
                                            @Nullable Response response, @Nullable LoginData loginData, boolean clearTask) {
        startErrorActivity(appTordanor, context, throwable, response, loginData, clearTask);
    }

    /**
     * A request that failed: a lost session (401) needs a new login, anything else is told.
     */
    public static void showNetworkError(AppTordanor appTordanor, Context context, @Nullable Throwable throwable, @Nullable Response response) {
        // A null response, as after a transport failure, always takes the simple-error path; only
        // status 401 clears the task.
        if (response != null && response.code() == HTTP_UNAUTHORIZED) {
            // No LoginData is passed, so none of the wrong-input extras is set.
            showErrorWithRelogin(appTordanor, context, throwable, response, null, true);
        } else {
            showSimpleError(appTordanor, context, getMessage(context, throwable, response));
        }
    }

    public static void showThrowableError(AppTordanor appTordanor, Context context, Throwable throwable) {
        // The response is passed as null, so a throwable with no message falls to the generic
        // text, not to a status code.
        showSimpleError(appTordanor, context, getMessage(context, throwable, null));
    }

    public static void showSimpleError(AppTordanor appTordanor, Context context) {
        showSimpleError(appTordanor, context, context.getString(R.string.error_text_common));
    }

    /**
     * A dialog over an activity, a toast from any other context; the text has the error colour.
     */
    public static void showSimpleError(AppTordanor appTordanor, Context context, String message) {
        SpannableString text = new SpannableString(message);
        // The span runs from 0 to the full length and is exclusive at both ends, so text later
        // inserted at either edge is not coloured.
        text.setSpan(new ForegroundColorSpan(appTordanor.getErrorTextColor()), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A dialog needs a live activity window; a finishing activity, or an application or
        // service context, gets a Toast instead.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setMessage(text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True when the answer holds no usable "major.minor" version.
     */
    public static boolean internalErrorCheck(@Nullable ApiVersion apiVersion) {
        // The whole string must be digits, a dot and anything after it: "2.1" and "10.beta" pass,
        // while "", "v2.1" and "2" count as an error.
        return apiVersion == null || apiVersion.getApiVersion() == null
                || !apiVersion.getApiVersion().matches("\\d+\\..*");
    }

    private static void startErrorActivity(AppTordanor appTordanor, Context context, @Nullable Throwable throwable,
                                           @Nullable Response response, @Nullable LoginData loginData, boolean clearTask) {
        Intent intent = new Intent(context, appTordanor.getErrorActivityClass());
        String errorCode = null;
        // Retrofit's body() is null for an unsuccessful status, so an EC code can only come from a
        // successful login answer that carries one.
        if (response != null && response.body() instanceof LoginResponseData) {
            errorCode = ((LoginResponseData) response.body()).getErrorCode();
        }
        // Failing an EC code, the HTTP status becomes the code as text, e.g. "401"; with no
        // response at all the extra is null.
        if (errorCode == null && response != null) {
            errorCode = String.valueOf(response.code());
        }
        intent.putExtra(INTENT_PARAM_WRONG_RESPONSE_CODE, errorCode);
        // A throwable's text wins even when a response exists; with no throwable the fixed
        // login-failed text is used, whatever the status.
        intent.putExtra(INTENT_PARAM_ERROR_MESSAGE, throwable != null
                ? getMessage(context, throwable, null) : context.getString(R.string.error_text_login));
        // The subclass of loginData decides which single extra tells the screen what was typed;
        // null or any other subclass adds none.
        if (loginData instanceof LoginData.LoginDataWithCode) {
            intent.putExtra(INTENT_PARAM_WRONG_CODE, ((LoginData.LoginDataWithCode) loginData).getLinkCode());
        } else if (loginData instanceof LoginData.LoginDataWithUsrPsw) {
            intent.putExtra(INTENT_PARAM_WRONG_USR, ((LoginData.LoginDataWithUsrPsw) loginData).getUserName());
        } else if (loginData instanceof LoginData.LoginDataWithSecurityCode) {
            intent.putExtra(INTENT_PARAM_SECURITY_CODE, ((LoginData.LoginDataWithSecurityCode) loginData).getSecurityCode());
        }
        if (clearTask) {
            // NEW_TASK with CLEAR_TASK removes every activity of the task before the error screen
            // starts, so Back cannot lead into the old session.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (!(context instanceof Activity)) {
            // An activity started from a non-activity context needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String getMessage(Context context, @Nullable Throwable throwable, @Nullable Response response) {
        // IOException is checked first, so the no-connection text replaces the exception's own
        // message.
        if (throwable instanceof IOException) {
            return context.getString(R.string.error_text_no_network_connection);
        }
        if (throwable != null && throwable.getMessage() != null) {
            return throwable.getMessage();
        }
        if (response != null) {
            // For example, status 503 gives error_text_server_code with "503" filled in.
            return context.getString(R.string.error_text_server_code, String.valueOf(response.code()));
        }
        return context.getString(R.string.error_text_common);
    }
}
