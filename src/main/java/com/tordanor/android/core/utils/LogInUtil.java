/*
 * Logs the device in to the server with an identity made of a serial number, a MAC address and an
 * auth code, taken from cached shared preferences or built from hardware. loginSimple builds this
 * identity into loginData and sends it through RequestEngine.doLogin. On success, loginResponse
 * saves the credentials and user data, notifies the observer, and then either requests the terms
 * of agreement or moves to the main screen. On a refusal, it calls trySerialAlgorithm and logs in
 * again while getUsedSerialAlgorithm is not 0; otherwise it hands over to the current
 * LoginStrategy, which posts a link code or a user name and password. Those posts report to
 * codeCallBack, which opens the init activity. loginData and loginStrategy are instance state read
 * by every callback, and each new login call replaces them.
 */
package com.tordanor.android.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.R;
import com.tordanor.android.core.TordanorLoginException;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.InfoHashDebug;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;

import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;

import retrofit2.Response;

public class LogInUtil {
    /**
     * MAC type recorded when the identity is built anew; getLoginData replaces it with
     * GENERATED_MAC_ADDRESS_TYPE when no hardware MAC is found.
     */
    static final String HARDWARE_NETWORK_MAC_ADDRESS_TYPE = "eth0";
    /**
     * Intent extra keys written by the startInit overloads. They hand the entered link code, user
     * name, password and serial-regenerate flag to the init activity.
     */
    public static final String KEY_ENTERED_AUTH_LINK_CODE = "KEY_ENTERED_AUTH_LINK_CODE";
    public static final String KEY_ENTERED_AUTH_USR = "KEY_ENTERED_AUTH_USR";
    public static final String KEY_ENTERED_AUTH_PSW = "KEY_ENTERED_AUTH_PSW";
    public static final String KEY_IS_SERIAL_NUMBER_GENERATE = "KEY_IS_SERIAL_NUMBER_GENERATE";
    private static final String HEADER_LOCATION = "Location";
    private static final Pattern MAC_ADDRESS_REPLACE_PATTERN = Pattern.compile("[:-]");
    private static final Pattern SERIAL_NUMBER_REPLACE_PATTERN = Pattern.compile("\\s*");
    private AppTordanor appTordanor;
    private LoginObserver loginObserver;
    private Context context;
    /**
     * Defaults to true, and only logIn(boolean) changes it. It decides whether a successful login
     * with no terms of agreement opens the main screen, and it is passed on to the terms screen.
     */
    private boolean moveToMainMenu = true;

    /**
     * Identity from the last getLoginData call. Strategies copy it when they are constructed, and
     * loginResponse saves it on success.
     */
    private LoginData loginData;
    /**
     * Set by logIn with a link code or user and password, or by logInWithSecurityCod. A plain
     * logIn() leaves it as it was, so a retry keeps the earlier strategy.
     */
    private LoginStrategy loginStrategy;
    /**
     * Callback for RequestEngine.doLogin. It is shared by every login path that goes through
     * loginSimple, including the automatic retry.
     */
    private final RetrofitMigrationCallback<UserData> loginResponse = new RetrofitMigrationCallback<UserData>() {
        @Nullable
        @Override
        @Contract(pure = true, value = " -> null")
        public OnResponseListener getOnResponseListener() {
            return null;
        }
        @Override
        public void success(UserData responseDate, Response response) {
            Log.d("TAG", "Success from InitActivity");
            // Credentials are saved before the observer is notified, so the observer already sees
            // the stored identity.
            UtilsCore.saveLoginCredentials(context, loginData);
            UtilsCore.saveUserData(context, responseDate);
            if (loginObserver != null) {
                loginObserver.onLoginSuccess();
            }
            // The terms check runs first and sends its own request when terms are pending,
            // returning true. The main screen opens only when no terms are pending and
            // moveToMainMenu is true. When terms are pending, toaResponse decides what follows.
            if (!termsOfAgreementCheckIfNeeded(responseDate) && moveToMainMenu) {
                UtilsCore.moveToMainScreen(context, appTordanor);
            }
        }

        @Override
        public void failure(Throwable throwable, Response response) {
            // A null response means no HTTP answer arrived, so the error is shown without response
            // details.
            if (response == null) {
                ErrorHandler.showErrorWithLogin(appTordanor, context, throwable, null, null);
            } else if (response.code() == 401 || (response.body() instanceof LoginResponseData
                    && (LoginResponseData.ErrorCode.EC10 == ((LoginResponseData) response.body()).getErrorCodeEnum()
                    || LoginResponseData.ErrorCode.EC12 == ((LoginResponseData) response.body()).getErrorCodeEnum()))) {
                // A refusal is HTTP 401, or a LoginResponseData body with error EC10 or EC12. For
                // example, if getUsedSerialAlgorithm returns 1, trySerialAlgorithm is called and
                // logIn() rebuilds loginData and sends again. If it returns 0, the strategy
                // fallback below runs instead.
                if (UtilsCore.getUsedSerialAlgorithm(context) != 0) {
                    UtilsCore.trySerialAlgorithm(context, false);
                    logIn();
                } else {
                    // With no strategy (a plain logIn()), only the relogin error is shown.
                    // Otherwise sendRequest posts the link code or the user and password; the
                    // security-code strategy does nothing here.
                    if (loginStrategy == null) {
                        ErrorHandler.showErrorWithRelogin(appTordanor, context, throwable, response, null, true);
                    } else {
                        loginStrategy.sendRequest();
                    }
                }
            } else {
                Log.d("TAG", "Error from InitActivity");
                ErrorHandler.showErrorWithLogin(appTordanor, context, throwable, response, null);
            }
        }
    };
    /**
     * Callback for the terms-of-agreement request sent by termsOfAgreementCheckIfNeeded. It
     * forwards the announcements and the moveToMainMenu choice to the terms screen.
     */
    private final RetrofitMigrationCallback<AnnouncementList> toaResponse = new RetrofitMigrationCallback<AnnouncementList>() {
        @Nullable
        @Override
        @Contract(pure = true, value = " -> null")
        public OnResponseListener getOnResponseListener() {
            return null;
        }
        @Override
        public void success(AnnouncementList responseData, Response response) {
            UtilsCore.showTermsOfAgreementScreen(context, appTordanor, responseData, moveToMainMenu);
        }

        @Override
        public void failure(Throwable throwable, Response response) {
            ErrorHandler.showNetworkError(appTordanor, context, throwable, response);
        }
    };

    /**
     * Shared result handler for the security-code, link-code and user/password posts. It reads
     * loginStrategy to decide between reopening init and showing an error with the entered data.
     */
    private final RetrofitMigrationCallback<LoginResponseData> codeCallBack = new RetrofitMigrationCallback<LoginResponseData>() {
        @Nullable
        @Override
        @Contract(pure = true, value = " -> null")
        public OnResponseListener getOnResponseListener() {
            return null;
        }
        @Override
        public void success(LoginResponseData responseData, Response response) {
            // The response status string is compared with the OK status value. A match opens the
            // init activity with no extras.
            if (LoginResponseData.ResponseStatus.OK.getStatusValue().equals(responseData.getStatus())) {
                startInit(context);
            } else {
                // For EC03 the strategy's startInit reopens the init activity with the entered
                // code or user and password, and with the serial-regenerate flag set. The
                // security-code strategy does nothing.
                if (LoginResponseData.ErrorCode.EC03 == responseData.getErrorCodeEnum()){
                    Log.d("LogInUtil", "old 204---ECO3 Device already assigned to another Subscriber");
                    if (loginStrategy == null) {
                        ErrorHandler.showSimpleError(appTordanor, context, "No login data!");
                    } else {
                        loginStrategy.startInit();
                    }
                } else if (loginStrategy != null) {
                    // The strategy's login data carries the entered link code, credentials or
                    // security code, so the relogin error can show them. Without a strategy, the
                    // bare loginData is used.
                    ErrorHandler.showErrorWithRelogin(appTordanor, context, null, response, loginStrategy.getLoginData(), true);
                } else {
                    ErrorHandler.showErrorWithRelogin(appTordanor, context, null, response, loginData, true);
                }
            }
        }

        @Override
        public void failure(Throwable error, Response response) {
            Log.e(RequestEngine.NETWORK_TAG, " Error on post code request! " + error);
            // A refused code (HTTP 401) shows the code that was sent, as a refusal in the answer does.
            ErrorHandler.showErrorWithRelogin(appTordanor, context, error, response,
                    loginStrategy != null ? loginStrategy.getLoginData() : loginData, true);

        }
    };

    /**
     * On success it asks UtilsCore to encode the credentials; a failure is only logged.
     */
    private RetrofitMigrationCallback<InfoHashDebug> sessionHash = new RetrofitMigrationCallback<InfoHashDebug>() {
        @Nullable
        @Override
        @Contract(pure = true, value = " -> null")
        public OnResponseListener getOnResponseListener() {
            return null;
        }
        @Override
        public void success(InfoHashDebug responseData, Response response) {
            UtilsCore.encodeCredentials(context, appTordanor);
        }

        @Override
        public void failure(@Nullable Throwable throwable, @Nullable Response response) {
            Log.e(RequestEngine.NETWORK_TAG, "Error on get hash");
            Log.e(RequestEngine.NETWORK_TAG, "Error on get hash" + response);
        }
    };

    /**
     * The observer stays null with this constructor, so successful logins notify no one.
     */
    public LogInUtil(AppTordanor appTordanor, Context context) {
        this.appTordanor = appTordanor;
        this.context = context;
    }

    public LogInUtil(AppTordanor appTordanor, Context context, LoginObserver loginObserver) {
        this(appTordanor, context);
        this.loginObserver = loginObserver;
    }

    public void logIn(boolean moveToMainMenu) {
        this.moveToMainMenu = moveToMainMenu;
        logIn();
    }

    /**
     * Passes true so getLoginData discards the cached serial, generates a new quasi-serial and
     * MAC, and saves them before sending.
     */
    public void loginWithSerialNumberRegenerate(@Nullable String linkCode, @Nullable String usr, @Nullable String psw) {
        logIn(linkCode, usr, psw, true);
    }

    public void login(@Nullable String linkCode, @Nullable String usr, @Nullable String psw) {
        logIn(linkCode, usr, psw, false);
    }

    public void logIn() {
        logIn(null, null, null, false);
    }

    /**
     * Unlike the other login paths, this one sends no doLogin and does no network check. It wraps
     * freshly built login data with the code and sets the strategy before posting, so codeCallBack
     * can show the code if it is refused.
     */
    public void logInWithSecurityCod(String securityCod) {
        loginData = getLoginData(context.getApplicationContext(), false);
        LoginData.LoginDataWithSecurityCode loginDataWithSecurityCode = new LoginData.LoginDataWithSecurityCode(loginData);
        loginDataWithSecurityCode.setSecurityCode(securityCod);
        loginStrategy = new LoginStrategySecurityCode(loginDataWithSecurityCode);
        RequestEngine.getInstance(appTordanor).postSecurityCode(loginDataWithSecurityCode, codeCallBack);
    }

    /**
     * The strategy is created only when loginSimple reports the device online, and only after
     * doLogin has been issued. A link code wins over user and password when both are given; with
     * neither, the previous strategy stays.
     */
    private void logIn(@Nullable String linkCode, @Nullable String usr, @Nullable String psw, boolean isSerialNumberGenerate) {
        if (loginSimple(isSerialNumberGenerate)) {
            if (linkCode != null) {
                loginStrategy = new LoginStrategyCode(linkCode);
            } else if (usr != null && psw != null) {
                loginStrategy = new LoginStrategyUsrPsw(usr, psw);
            }
        }
    }

    /**
     * Returns false only when offline. A TordanorLoginException still returns true, so a strategy
     * is still created.
     */
    private boolean loginSimple(boolean isSerialNumberGenerate) {
        if (UtilsCore.isNetworkAvailable(context)) {
            loginData = getLoginData(context.getApplicationContext(), isSerialNumberGenerate);
            try {
                // doLogin may throw TordanorLoginException; in that case only a simple error is
                // shown and the method still returns true.
                RequestEngine.getInstance(appTordanor).doLogin(loginData, loginResponse);
            } catch (TordanorLoginException e) {
                e.printStackTrace();
                ErrorHandler.showSimpleError(appTordanor, context, "No login data!");
            }
            return true;
        } else {
            ErrorHandler.showSimpleError(appTordanor, context, context.getString(R.string.error_text_no_network_connection));
            return false;
        }
    }

    private static final String GENERATED_MAC_ADDRESS_TYPE = "generatedFromSerial";

    /**
     * Reads the cached identity from the "Shared_Pref" preferences and rebuilds it when needed.
     * The algorithm number defaults to 1 when none is stored, and it is passed to getMacAddress
     * and recorded in the result.
     */
    private static LoginData getLoginData(Context context, boolean isSerialNumberIsGenerated) {
        LoginData loginData = new LoginData();

        SharedPreferences sharedPrefs = context.getApplicationContext().getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE);

        String macAddress = sharedPrefs.getString("Device_Gen_MacAddress", null);

        String serialNumber = sharedPrefs.getString("Device_Gen_Serial", null);

        String macAddressType = sharedPrefs.getString("PREFS_DEVICE_MAC_ADDRESS_TYPE", null);
        String serialNumberType = sharedPrefs.getString("PREFS_SERIAL_NUMBER_TYPE", null);
        String versionSerialNumberType = sharedPrefs.getString("PREFS_VERSION_SERIAL_NUMBER_TYPE", null);

        int alg = sharedPrefs.getInt("PREFS_IS_NEW_SERIAL_ALGORITHM", 1);

        // Clearing the serial forces the rebuild block below, because that block runs when either
        // the MAC or the serial is missing.
        if (isSerialNumberIsGenerated) {
            serialNumber = null;
        }
        // A cached identity from another version string is only logged here, not rebuilt.
        if (!"1.1 hardwareInfo to encryptMD5 or RandomGenerate".equals(versionSerialNumberType)) {
            Log.e("KEY", "User has old serial number algorithm");
        }
        // When both values are cached, the cached type strings are kept as read. Otherwise the MAC
        // type, version and serial type are all reset for the new values.
        if (macAddress == null || serialNumber == null) {
            // no cached MAC address or serial number: build them anew
            macAddressType = HARDWARE_NETWORK_MAC_ADDRESS_TYPE;
            versionSerialNumberType = "1.1 hardwareInfo to encryptMD5 or RandomGenerate";

            macAddress = UtilsCore.getMacAddress(alg);
            Log.d("MAC", "MAC " +macAddress);
            String ANDROID_ID = UtilsCore.getAndroidId(context);
            if (isSerialNumberIsGenerated) {
                // serial number is generated
                serialNumber = UtilsCore.generateQuasiSerialNumber();
                serialNumberType = "generateQuasiSerialNumber";
            } else {
                // normal serial number
                serialNumber = UtilsCore.getQuasiSerialFromHardware(ANDROID_ID, macAddress);
                serialNumberType = "getQuasiSerialNumberFromHardware";
                // If no serial can be derived from hardware, one is generated instead. The flag is
                // switched on, so the result is saved at the end of this method rather than only
                // after a successful login.
                if (serialNumber == null) {
                    serialNumber = UtilsCore.generateQuasiSerialNumber();
                    serialNumberType = "generateQuasiSerialNumber";
                    isSerialNumberIsGenerated = true;
                }
            }
            if (macAddress == null) {
                // mac address is generated
                macAddressType = GENERATED_MAC_ADDRESS_TYPE;
                // The serial's String hashCode is the seed, so equal serials give the same seed
                // for the generated MAC.
                macAddress = UtilsCore.generateMacAddress(serialNumber.hashCode());
            }
        }
        Log.d("MAC", "MAC " +macAddress);

        loginData.setSerialNumber(serialNumber);
        loginData.setMacAddress(macAddress);
        loginData.setMacAddressType(macAddressType);
        loginData.setSerialNumberType(serialNumberType);
        loginData.setVersionSerialNumberType(versionSerialNumberType);
        loginData.setAlgorithmUsed(alg);
        loginData.setModel(Build.MODEL);

        // The auth code combines the upper-cased serial and MAC with the current time in
        // milliseconds, so each call can give a different code. With D-pad navigation an empty
        // code is sent instead.
        if (!UtilsCore.isDPadMethodNavigationConfiguration(context)) {
            String auth = AuthUtil.getAuthCode(serialNumber.toUpperCase(), macAddress.toUpperCase(), System.currentTimeMillis());
            loginData.setAuthCode(auth);
        } else {
            loginData.setAuthCode("");
        }

        // Generated identities are saved at once. Hardware-derived ones are saved by loginResponse
        // only when the login succeeds.
        if (isSerialNumberIsGenerated) {
            UtilsCore.saveLoginCredentials(context, loginData);
        }

        return loginData;
    }

    /**
     * The public entry point never regenerates the serial, so a cached identity is reused when
     * both values are present.
     */
    public static LoginData getLoginData(Context context) {
        return getLoginData(context, false);
    }

    /**
     * Returns true only after sending the terms request. A null terms value means nothing is
     * pending.
     */
    private boolean termsOfAgreementCheckIfNeeded(UserData responseDate) {
        if (responseDate.getToa() == null) {
            return false;
        }
        RequestEngine.getInstance(appTordanor).getToAMessage(toaResponse);
        return true;
    }

    private void startInit(Context context) {
        Intent intent = new Intent(context, appTordanor.getInitActivityClass());
        context.startActivity(intent);
    }

    /**
     * Both regenerate helpers pass true, so the init activity is told to log in again with a newly
     * generated serial.
     */
    private void startUsrPswInitWithSerialNumberRegenerate(Context context, @NonNull LoginData.LoginDataWithUsrPsw loginDataWithUsrPsw) {
        startInit(context, loginDataWithUsrPsw, true);
    }

    private void startCodeInitWithSerialNumberRegenerate(Context context, @NonNull LoginData.LoginDataWithCode loginDataWithCode) {
        startInit(context, loginDataWithCode, true);
    }

    private void startInit(Context context, @NonNull LoginData.LoginDataWithCode loginDataWithCode, boolean isSerialNumberGenerate) {
        Intent intent = new Intent(context, appTordanor.getInitActivityClass());
        intent.putExtra(KEY_ENTERED_AUTH_LINK_CODE, loginDataWithCode.getLinkCode());
        intent.putExtra(KEY_IS_SERIAL_NUMBER_GENERATE, isSerialNumberGenerate);
        context.startActivity(intent);
    }

    private void startInit(Context context, @NonNull LoginData.LoginDataWithUsrPsw loginDataWithUsrPsw, boolean isSerialNumberGenerate) {
        Intent intent = new Intent(context, appTordanor.getInitActivityClass());
        intent.putExtra(KEY_ENTERED_AUTH_USR, loginDataWithUsrPsw.getUserName());
        intent.putExtra(KEY_ENTERED_AUTH_PSW, loginDataWithUsrPsw.getPassword());
        intent.putExtra(KEY_IS_SERIAL_NUMBER_GENERATE, isSerialNumberGenerate);
        context.startActivity(intent);
    }

    /**
     * getLoginData supplies data for error screens, sendRequest is the fallback after a refused
     * doLogin, and startInit is the follow-up to error EC03.
     */
    private interface LoginStrategy {
        LoginData getLoginData();
        void sendRequest();
        void startInit();
    }

    /**
     * The security code has already been posted when this strategy is created, so the refusal
     * fallback and the EC03 follow-up do nothing.
     */
    private class LoginStrategySecurityCode implements LoginStrategy {

        private LoginData.LoginDataWithSecurityCode loginDataWithSecurityCode;

        LoginStrategySecurityCode(LoginData.LoginDataWithSecurityCode loginDataWithSecurityCode) {
            this.loginDataWithSecurityCode = loginDataWithSecurityCode;
        }

        @Override
        public LoginData getLoginData() {
            return loginDataWithSecurityCode;
        }

        @Override
        public void sendRequest() {
            //nothing to do
        }

        @Override
        public void startInit() {
            //nothing to do
        }
    }

    private class LoginStrategyCode implements LoginStrategy {

        private LoginData.LoginDataWithCode loginDataWithCode;

        /**
         * Copies loginData as it is at construction, which logIn guarantees by building it in
         * loginSimple first.
         */
        LoginStrategyCode(String linkCode) {
            loginDataWithCode = new LoginData.LoginDataWithCode(loginData);
            loginDataWithCode.setLinkCode(linkCode);
        }

        @Override
        public LoginData getLoginData() {
            return loginDataWithCode;
        }

        @Override
        public void sendRequest() {
            RequestEngine.getInstance(appTordanor).postLinkCode(loginDataWithCode, codeCallBack);
        }

        @Override
        public void startInit() {
            startCodeInitWithSerialNumberRegenerate(context, loginDataWithCode);
        }
    }

    private class LoginStrategyUsrPsw implements LoginStrategy {

        private LoginData.LoginDataWithUsrPsw loginDataWithUsrPsw;

        LoginStrategyUsrPsw(String usr, String psw) {
            // The copied identity gets the entered user name and password added, for both the post
            // and any later error screen.
            loginDataWithUsrPsw = new LoginData.LoginDataWithUsrPsw(loginData);
            loginDataWithUsrPsw.setUserName(usr);
            loginDataWithUsrPsw.setPassword(psw);
        }

        @Override
        public LoginData getLoginData() {
            return loginDataWithUsrPsw;
        }

        @Override
        public void sendRequest() {
            RequestEngine.getInstance(appTordanor).postUsrPsw(loginDataWithUsrPsw, codeCallBack);
        }

        @Override
        public void startInit() {
            startUsrPswInitWithSerialNumberRegenerate(context, loginDataWithUsrPsw);
        }
    }

    /**
     * Optional callback, invoked on each successful doLogin before any navigation.
     */
    public interface LoginObserver {
        void onLoginSuccess();
    }
}
