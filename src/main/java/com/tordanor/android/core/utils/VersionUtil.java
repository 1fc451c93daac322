/*
 * Checks whether the server's API version is supported, and offers a dialog that sends the user to
 * the app's store page. checkApiVersion stores the listener and, when online, requests the
 * version. The callback then parses the major number and calls the listener's success or toOld.
 * Server-reported internal errors, network failures and being offline are shown through
 * ErrorHandler, and the listener is not called in those cases. showUpdateDialog is static and
 * works only with the activity it is given.
 */
package com.tordanor.android.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.R;
import com.tordanor.android.core.data.ApiVersion;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;

import retrofit2.Response;

public class VersionUtil {
    /**
     * Highest server major version this client accepts. A larger major number triggers toOld.
     */
    private final static int COMPABLE_SERVER_API_VERSION = 3;
    private AppTordanor appTordanor;
    private Context context;
    private VersionResultListener versionResult;
    private final RetrofitMigrationCallback<ApiVersion> versionRetrofitCallback = new RetrofitMigrationCallback<ApiVersion>() {
        @Nullable
        @Override
        public OnResponseListener getOnResponseListener() {
            return null;
        }
        @Override
        public void success(ApiVersion responseData, Response response) {
            // An internal error reported in the response body shows a relogin error, and the
            // listener is not called.
            if (ErrorHandler.internalErrorCheck(responseData)) {
                ErrorHandler.showErrorWithRelogin(appTordanor, context, null, response, null, true);
            } else {
                String version = responseData.getApiVersion();
                Log.d("V", " success version " + version);
                // The major number is the text before the first '.'. For example, "3.7" gives 3,
                // which is not above 3, so success is called. "4.0" gives 4, which is greater than
                // 3, so toOld is called.
                String tmp = version.substring(0, version.indexOf('.'));
                int mayorVersion = Integer.valueOf(tmp);
                if (mayorVersion > COMPABLE_SERVER_API_VERSION) {
                    Log.d("V", " success version toOld " + version);
                    versionResult.toOld();
                } else {
                    Log.d("V", " success version ");
                    versionResult.success();
                }
            }
        }

        @Override
        public void failure(@Nullable Throwable throwable, @Nullable Response response) {
            ErrorHandler.showNetworkError(appTordanor, context, throwable, response);
        }
    };

    public VersionUtil(AppTordanor appTordanor, Context context) {
        this.appTordanor = appTordanor;
        this.context = context;
    }

    public void checkApiVersion(VersionResultListener versionResult) {
        // The listener is stored before the network check. Offline, only an error is shown and the
        // listener is never called.
        this.versionResult = versionResult;
        if (UtilsCore.isNetworkAvailable(context)) {
            RequestEngine.getInstance(appTordanor).getApiVersion(versionRetrofitCallback);
        } else {
            ErrorHandler.showSimpleError(appTordanor, context, context.getString(R.string.error_text_no_network_connection));
        }
    }

    public static void showUpdateDialog(final AppTordanor appTordanor, final Activity activity, final String applicationId) {
        // A finishing activity gets no dialog.
        if (!activity.isFinishing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog);
            alertDialogBuilder.setTitle("It is necessary to update the application");
            alertDialogBuilder.setPositiveButton("Update",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The app tries the market: URI first and falls back to the web store
                            // page if no app handles it. If that also fails, a simple error is
                            // shown. The dialog is dismissed before the first launch attempt, so
                            // it is already closed by the time either fallback runs.
                            try {
                                dialog.dismiss();
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId)));
                            } catch (ActivityNotFoundException anfe) {
                                try {
                                    String url = "https://play.google.com/store/apps/details?id=" + applicationId;
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    activity.startActivity(i);
                                    dialog.dismiss();
                                } catch (ActivityNotFoundException anfeWeb) {
                                    ErrorHandler.showSimpleError(appTordanor, activity, activity.getString(R.string.error_can_not_find_google_play));
                                }
                            }
                        }
                    });

            alertDialogBuilder.setNegativeButton("Close",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing the dialog also finishes the activity, so the user cannot
                            // continue without updating.
                            dialog.dismiss();
                            activity.finish();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * success means the server major version is at most 3; toOld means it is higher.
     */
    public interface VersionResultListener {
        void success();
        void toOld();
    }
}
