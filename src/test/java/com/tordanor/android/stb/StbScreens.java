package com.tordanor.android.stb;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewRootImpl;

import com.tordanor.android.core.network.EngineSupport;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.ui.InitStbActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * What the stb screen tests share: the box's identity, waiting for the stand-in middleware's
 * answers, and remote-control key presses.
 */
public final class StbScreens {
    /** Box One of account 1 (with terms of agreement, PIN 1234). */
    public static final String SERIAL_BOX_ONE = "A1B2C3D4E5F60718293A4B5C6D7E8F90";
    public static final String MAC_BOX_ONE = "00:1A:2B:3C:4D:5E";
    /** Phone X of account 2 (no terms). */
    public static final String SERIAL_ACCOUNT_TWO = "F0E1D2C3B4A5968778695A4B3C2D1E0F";
    public static final String MAC_ACCOUNT_TWO = "00:1A:2B:3C:4D:5F";

    private StbScreens() {
    }

    /**
     * Opens the screen (created, started, resumed and visible).
     */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Logs in as the device through the splash screen; returns the screen it leads to.
     */
    public static Intent logIn(String serial, String mac) {
        EngineSupport.cacheDevice(RuntimeEnvironment.getApplication(), serial, mac);
        open(InitStbActivity.class, null);
        return awaitStarted();
    }

    /**
     * Logs in as account two's device and opens the home screen, which keeps the account (and so
     * its PIN, 0000); as in a new process, no PIN has been entered lately.
     */
    public static void logInWithAccount() {
        PinCodeUtils.resetLastSuccessTime();
        Intent main = logIn(SERIAL_ACCOUNT_TWO, MAC_ACCOUNT_TWO);
        open(com.tordanor.android.stb.ui.main.MainStbActivity.class, main);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UtilsCore.getUserAccout(RuntimeEnvironment.getApplication()) != null;
            }
        });
    }

    /**
     * The text of a TextView of the activity.
     */
    public static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper until the condition holds (network answers come from other threads).
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /**
     * The next activity started, once one is.
     */
    public static Intent awaitStarted() {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertNotNull(started[0]);
        return started[0];
    }

    /**
     * A key press (down and up) on the activity's window, as from the remote.
     */
    public static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A key press through the window's view root, as the box delivers it: the arrows no view
     * takes move the focus (next focus ids, else the nearest view).
     */
    public static void pressOnWindow(Activity activity, int keyCode) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        root.windowFocusChanged(true);
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
