package com.tordanor.android.stb16;

import android.content.Intent;
import android.os.Looper;

import com.tordanor.android.core.network.EngineSupport;
import com.tordanor.android.core.utils.LogInUtil;

import org.junit.ClassRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import middleware.MiddlewareRule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the stb16 screen tests share: a D-pad device, the stand-in middleware, the box it knows, a
 * login with it, and waiting for the server's answers on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "dpad")
public abstract class Stb16TestSupport {

    @ClassRule
    public static final MiddlewareRule SERVER = new MiddlewareRule();

    public static final String BOX_SERIAL = "A1B2C3D4E5F60718293A4B5C6D7E8F90";
    public static final String BOX_MAC = "00:1A:2B:3C:4D:5E";

    /**
     * The device this app logs in as from now on.
     */
    public static void useDevice(String serial, String mac) {
        EngineSupport.cacheDevice(RuntimeEnvironment.getApplication(), serial, mac);
    }

    /**
     * Logs the box in, as the start screen does, and waits for the session.
     */
    public static void logIn() throws Exception {
        useDevice(BOX_SERIAL, BOX_MAC);
        EngineSupport.login(LogInUtil.getLoginData(RuntimeEnvironment.getApplication()));
    }

    /**
     * Runs the main thread (its posts and frames) until the condition holds (at most 20 s).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        settle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            settle();
        }
    }

    /**
     * The next activity started, once one is.
     */
    public static Intent awaitStarted() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * Lets the main thread run what is due in the next 100 ms: posts, layout and drawing.
     */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
