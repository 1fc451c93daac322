/*
 * Drives LogInUtil and VersionUtil against the MiddlewareRule server that all tests of the class
 * share. Most tests first seed the stored device with cacheDevice, or leave none, then call a
 * login variant and check the Intent that awaitStarted reports and the extras it carries. The
 * login paths covered are device login with saved user data and time zone, the retry with the
 * derived serial, link codes, user and password, serial regeneration and security codes. The last
 * two tests check how ErrorHandler.internalErrorCheck treats an apiVersion answer, and how
 * VersionUtil reports and handles a server version of 4.0.
 */
package com.tordanor.android.core.utils;

import static com.tordanor.android.core.network.EngineSupport.awaitStarted;
import static com.tordanor.android.core.network.EngineSupport.cacheDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordanor.android.ApplicationTordanor;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.ApiVersion;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.network.EngineSupport;
import com.tordanor.android.mobile.ui.GuestActivity;
import com.tordanor.android.mobile.ui.InitMobileActivity;
import com.tordanor.android.mobile.ui.ToAMobActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import middleware.MiddlewareRule;
import middleware.MiddlewareServer;

/**
 * Login against the stand-in middleware: device login, the fallback strategies, and the API
 * version gate.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Static, so JUnit starts one server before the first test of the class and stops it after the
     * last.
     */
    @ClassRule
    public static final MiddlewareRule MIDDLEWARE = new MiddlewareRule();
    /**
     * Cached with OTHER_MAC before the link-code and password tests, so their requests go out for
     * this serial and MAC pair.
     */
    private static final String DEVICE_OF_ACCOUNT_3 = "D3D3D3D3D3D3D3D3D3D3D3D3D3D3D3D3";
    private static final String OTHER_MAC = "00:1A:2B:00:00:99";

    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up activity, and
     * awaitStarted only sees what that test started from it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The cast requires the Robolectric application to be an ApplicationTordanor; cacheDevice,
     * LogInUtil and UtilsCore all store and read through it.
     */
    private final ApplicationTordanor app = (ApplicationTordanor) activity.getApplication();

    @Test
    public void knownDeviceLogsInSavesItsUserDataAndOpensTheMainScreen() throws Exception {
        cacheDevice(app, "F0E1D2C3B4A5968778695A4B3C2D1E0F", "00:1A:2B:3C:4D:5F");
        // A zone other than UTC is set first, so the last assertion can only pass if the login
        // itself switches the default zone to UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // Counting the callbacks, instead of setting a flag, lets the test check that
        // onLoginSuccess ran exactly once.
        final AtomicInteger logins = new AtomicInteger();
        new LogInUtil(app, activity, new LogInUtil.LoginObserver() {
            @Override
            public void onLoginSuccess() {
                logins.incrementAndGet();
            }
        }).logIn();

        Intent main = awaitStarted(activity);
        assertEquals(MainActivityMobile.class.getName(), main.getComponent().getClassName());
        assertEquals(1, logins.get());
        // These values are the account data the server returns for this device; the login stores
        // them, and UtilsCore reads them back from the app's storage.
        assertEquals("Boston", UtilsCore.getCity(app));
        assertEquals("USA", UtilsCore.getCountry(app));
        assertEquals("-71.06", UtilsCore.getLongitude(app));
        assertEquals(30, UtilsCore.getScreenSaverTime(app));
        assertEquals("UTC", TimeZone.getDefault().getID());
    }

    @Test
    public void pendingTermsOpenTheTermsScreenInstead() throws Exception {
        cacheDevice(app, "D3D3D3D3D3D3D3D3D3D3D3D3D3D3D3D3", "00:1A:2B:3C:4D:70");
        // This is the logIn(boolean) variant; the extra checked below records the false that was
        // passed.
        new LogInUtil(app, activity).logIn(false);

        Intent toa = awaitStarted(activity);
        assertEquals(ToAMobActivity.class.getName(), toa.getComponent().getClassName());
        AnnouncementList terms = toa.getParcelableExtra(UtilsCore.INTENT_PARAM_TOA_ANNOUNCEMENT);
        assertEquals("Premium terms", terms.getAnnouncements().get(0).getSubject());
        // The default is true, so the check fails when the extra is missing as well as when it is
        // true.
        assertEquals(false, toa.getBooleanExtra(UtilsCore.MOVE_TO_MAIN_SCREEN, true));
    }

    @Test
    public void unknownDeviceRetriesWithTheOldSerialAlgorithmThenOpensTheErrorScreen() throws Exception {
        // No device is cached here, so getLoginData derives one: a 32-digit upper-case hex serial,
        // a 12-character MAC, algorithm 1, and an auth code of digits, a dash and 32 hex digits.
        LoginData derived = LogInUtil.getLoginData(app);
        assertTrue(derived.getSerialNumber(), derived.getSerialNumber().matches("[0-9A-F]{32}"));
        assertEquals(12, derived.getMacAddress().length());
        assertEquals(1, derived.getAlgorithmUsed());
        assertTrue(derived.getAuthCode().matches("\\d+-[0-9A-F]{32}"));

        // The server rejects the derived device; the test expects the login to end on
        // GuestActivity with EC10, with the stored serial algorithm set back to 0.
        new LogInUtil(app, activity).logIn();

        Intent error = awaitStarted(activity);
        assertEquals(GuestActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("EC10", error.getStringExtra(ErrorHandler.INTENT_PARAM_WRONG_RESPONSE_CODE));
        assertNotNull(error.getStringExtra(ErrorHandler.INTENT_PARAM_ERROR_MESSAGE));
        // No code was typed, so the wrong-code extra stays unset.
        assertNull(error.getStringExtra(ErrorHandler.INTENT_PARAM_WRONG_CODE));
        assertEquals(0, UtilsCore.getUsedSerialAlgorithm(app));
        // The pause gives any further retry time to start a second screen; the null check then
        // shows that exactly one error screen opened.
        Thread.sleep(500);
        assertNull("one error screen only", Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void linkCodeOfAnotherSubscriberReopensInitToRegenerateTheSerial() throws Exception {
        cacheDevice(app, DEVICE_OF_ACCOUNT_3, OTHER_MAC);
        // Link code only, with user and password null; the answer sends the app back to
        // InitMobileActivity with the code and the regenerate flag set.
        new LogInUtil(app, activity).login("173205", null, null);

        Intent init = awaitStarted(activity);
        assertEquals(InitMobileActivity.class.getName(), init.getComponent().getClassName());
        assertEquals("173205", init.getStringExtra(LogInUtil.KEY_ENTERED_AUTH_LINK_CODE));
        assertTrue(init.getBooleanExtra(LogInUtil.KEY_IS_SERIAL_NUMBER_GENERATE, false));
    }

    @Test
    public void wrongPasswordOpensTheErrorScreenForANewLogin() throws Exception {
        cacheDevice(app, DEVICE_OF_ACCOUNT_3, OTHER_MAC);
        new LogInUtil(app, activity).login(null, "dana", "not-it");

        Intent error = awaitStarted(activity);
        assertEquals(GuestActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("401", error.getStringExtra(ErrorHandler.INTENT_PARAM_WRONG_RESPONSE_CODE));
        // FLAG_ACTIVITY_CLEAR_TASK clears the task, so the error screen replaces every screen
        // below it and Back cannot return to them.
        assertTrue((error.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void regeneratedSerialIsBoundByUserAndPasswordThenLogsIn() throws Exception {
        new LogInUtil(app, activity).loginWithSerialNumberRegenerate(null, "dana", "dana-2024");
        String serial = LogInUtil.getLoginData(app).getSerialNumber();
        assertTrue(serial, serial.matches("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}"));

        Intent init = awaitStarted(activity);
        assertEquals(InitMobileActivity.class.getName(), init.getComponent().getClassName());
        // The init screen starts without extras, unlike the link-code case, so it does not
        // regenerate the serial again.
        assertNull(init.getExtras());

        // A plain logIn from a new LogInUtil reaches ToAMobActivity and keeps the same serial, so
        // the regenerated serial persists across instances.
        new LogInUtil(app, activity).logIn();
        assertEquals(ToAMobActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
        assertEquals(serial, LogInUtil.getLoginData(app).getSerialNumber());
    }

    @Test
    public void deviceNeedingASecurityCodeLogsInOnlyWithTheRightOne() throws Exception {
        cacheDevice(app, "D4D4D4D4D4D4D4D4D4D4D4D4D4D4D4D4", "00:1A:2B:3C:4D:71");
        new LogInUtil(app, activity).logIn();
        Intent error = awaitStarted(activity);
        assertEquals(GuestActivity.class.getName(), error.getComponent().getClassName());
        // Without a code, the device's login is answered with EC15.
        assertEquals("EC15", error.getStringExtra(ErrorHandler.INTENT_PARAM_WRONG_RESPONSE_CODE));

        new LogInUtil(app, activity).logInWithSecurityCod("0000");
        error = awaitStarted(activity);
        // A wrong code leaves the response code at EC15 and passes the typed code back in
        // INTENT_PARAM_SECURITY_CODE.
        assertEquals("0000", error.getStringExtra(ErrorHandler.INTENT_PARAM_SECURITY_CODE));
        assertEquals("EC15", error.getStringExtra(ErrorHandler.INTENT_PARAM_WRONG_RESPONSE_CODE));

        new LogInUtil(app, activity).logInWithSecurityCod("2468");
        // The right code leads to InitMobileActivity, and the plain logIn that follows then
        // succeeds without any code.
        assertEquals(InitMobileActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
        new LogInUtil(app, activity).logIn();
        assertEquals(ToAMobActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
    }

    @Test
    public void answerWithoutAMajorVersionIsAnInternalError() throws Exception {
        // Jackson parses each JSON into ApiVersion; a non-numeric "four" counts as an internal
        // error, while "4.0" does not.
        assertTrue(ErrorHandler.internalErrorCheck(new ObjectMapper()
                .readValue("{\"apiVersion\":\"four\"}", ApiVersion.class)));
        assertFalse(ErrorHandler.internalErrorCheck(new ObjectMapper()
                .readValue("{\"apiVersion\":\"4.0\"}", ApiVersion.class)));
    }

    @Test
    public void serverAboveApiVersionThreeIsTooOldAndItsUpdateDialogOpensTheStoreOrClosesTheApp() throws Exception {
        // This static setter changes the version that the shared server answers from here on.
        MiddlewareServer.setApiVersion("4.0");
        // The callbacks may run off the test thread; the latch's countDown happens-before await
        // returns, so the test thread sees the write to tooOld[0], and the one-element array gives
        // the anonymous class a slot it can write.
        final CountDownLatch answered = new CountDownLatch(1);
        final boolean[] tooOld = new boolean[1];
        new VersionUtil(app, activity).checkApiVersion(new VersionUtil.VersionResultListener() {
            @Override
            public void success() {
                answered.countDown();
            }

            @Override
            public void toOld() {
                tooOld[0] = true;
                answered.countDown();
            }
        });
        assertTrue(EngineSupport.await(answered));
        // tooOld and success both count the latch down, so this flag is what tells the two answers
        // apart.
        assertTrue(tooOld[0]);

        VersionUtil.showUpdateDialog(app, activity, app.getApplicationID());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the started activity is
        // read.
        ShadowLooper.idleMainLooper();
        Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        // The positive button starts a market URI built from the application id and leaves the
        // activity running.
        assertEquals("market://details?id=com.overall.tv", store.getDataString());
        assertFalse(activity.isFinishing());

        VersionUtil.showUpdateDialog(app, activity, app.getApplicationID());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button of a second dialog finishes the activity instead.
        assertTrue(activity.isFinishing());
    }
}
