/*
 * Checks the screen saver timing with the middleware of the class rule and Robolectric's paused
 * main looper, which lets a test move time forward. Nothing is planned before a login. After a
 * login the idle timer restarts on any event and starts a warning screen, whose count-down ends by
 * starting the saver itself. Pressing Enter on the saver ends the PIN grace period and leaves
 * through a new login, which may take network time, so the test polls for it.
 */
package com.tordanor.android.core.ui.common.screensaver;

import static com.tordanor.android.core.network.EngineSupport.awaitStarted;
import static com.tordanor.android.core.network.EngineSupport.cacheDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tordanor.android.ApplicationTordanor;
import com.tordanor.android.core.R;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.LogInUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import middleware.MiddlewareRule;

@RunWith(RobolectricTestRunner.class)
public class ScreenSaverTest {
    @ClassRule
    public static final MiddlewareRule MIDDLEWARE = new MiddlewareRule();

    @Test
    public void idleAccountIsWarnedThenGetsTheSaverWhichLeavesThroughANewLogin() throws Exception {
        Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
        ApplicationTordanor app = (ApplicationTordanor) owner.getApplication();
        // Before a login the account's minutes are unknown: nothing is planned.
        new ScreenSaverManager(owner).planScreenSaver();
        // A whole hour passes without any screen being started.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        assertNull(Shadows.shadowOf(owner).getNextStartedActivity());

        // The device is cached under the application's preference keys so that LogInUtil logs it
        // in.
        cacheDevice(app, "D3D3D3D3D3D3D3D3D3D3D3D3D3D3D3D3", "00:1A:2B:3C:4D:70");
        new LogInUtil(app, owner).logIn();
        // Takes the screen the login started, so later checks only see screens the saver starts.
        awaitStarted(owner);
        ScreenSaverManager manager = new ScreenSaverManager(owner);
        manager.planScreenSaver();
        // 20 s after planning, an event restarts the timer: nothing starts 29 s later, but the
        // warning starts one second after that, 30 s after the event.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        manager.anyEvent();
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(owner).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent warning = Shadows.shadowOf(owner).getNextStartedActivity();
        assertEquals(ScreenSaverWarningDialogActivity.class.getName(), warning.getComponent().getClassName());

        ScreenSaverWarningDialogActivity dialog = Robolectric.buildActivity(ScreenSaverWarningDialogActivity.class, warning).setup().get();
        TextView countDown = dialog.findViewById(R.id.screensaver_count_down_tv);
        // The count-down starts at 30 seconds.
        assertEquals(app.getString(R.string.screensaver_seconds_before_stand_by, 30), countDown.getText().toString());
        // 10.5 s rather than 10 s, so the tick due at 10 s has surely run when the text reads 20.
        ShadowLooper.idleMainLooper(10500, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.screensaver_seconds_before_stand_by, 20), countDown.getText().toString());
        // 20 more seconds take the count past zero; the dialog starts the saver and finishes.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        Intent saverIntent = Shadows.shadowOf(dialog).getNextStartedActivity();
        assertEquals(ScreenSaverActivity.class.getName(), saverIntent.getComponent().getClassName());
        assertTrue(dialog.isFinishing());

        // Opens a grace period, so that its end can be seen once the saver is created.
        PinCodeUtils.updateLastSuccesTime();
        // On the JVM, Retrofit answers on OkHttp's threads (on a device, on the main one), so the
        // saver is kept out of a window, where views may only be touched from the main thread.
        ScreenSaverActivity saver = Robolectric.buildActivity(ScreenSaverActivity.class, saverIntent).create().start().get();
        // Creating the saver ended the grace period.
        assertTrue(PinCodeUtils.pinCodeValidTimeFinished());
        assertFalse(saver.isFinishing());
        // Enter sends the saver through a new login, so it finishes only after the network
        // answers.
        saver.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        long deadline = System.currentTimeMillis() + 30000;
        // Polls for up to 30 s, running the main looper and sleeping between tries.
        while (!saver.isFinishing() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(saver.isFinishing());
    }
}
