/*
 * Robolectric tests run against whatever the MiddlewareRule class rule provides. startFromLauncher
 * caches a device identity through EngineSupport and builds LauncherActivity, then checks which
 * splash it starts. It builds that splash and polls the main looper for up to 30 s until the
 * splash starts another screen, then builds that screen. Touch and dpad variants cover each path,
 * and the routing tests read AppTordanor's getters and the theme picked at start.
 */
package com.tordanor.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.network.EngineSupport;
import com.tordanor.android.mobile.ui.GuestActivity;
import com.tordanor.android.mobile.ui.InitMobileActivity;
import com.tordanor.android.mobile.ui.ToAMobActivity;
import com.tordanor.android.mobile.ui.announcement.MobAnnounceActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.stb.ui.GuestStbActivity;
import com.tordanor.android.stb.ui.InitStbActivity;
import com.tordanor.android.stb.ui.announcement.STBAnnounceActivity;
import com.tordanor.android.stb.ui.main.MainStbActivity;
import com.tordanor.android.stb16.ui.ToAStbActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import middleware.MiddlewareRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cold start: launcher, the front-end's splash, login, and the screen it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * As a JUnit class rule, it is set up once before the first test and torn down after the last.
     */
    @ClassRule
    public static final MiddlewareRule MIDDLEWARE = new MiddlewareRule();

    /** A device of an account with no terms pending (data.json). */
    private static final String KNOWN_SERIAL = "F0E1D2C3B4A5968778695A4B3C2D1E0F";
    /**
     * Paired with KNOWN_SERIAL; both go to EngineSupport.cacheDevice.
     */
    private static final String KNOWN_MAC = "00:1A:2B:3C:4D:5F";

    @Test
    public void touchDeviceStartsOnTheMobileMainScreenWithTheAccount() throws Exception {
        Activity main = startFromLauncher(KNOWN_SERIAL, KNOWN_MAC, InitMobileActivity.class, MainActivityMobile.class);
        // The subscriber text fills in asynchronously. Idling the main looper runs posted work,
        // with 20 ms sleeps between rounds, until the text appears or 30 s pass.
        long deadline = System.currentTimeMillis() + 30000;
        TextView subscriber = main.findViewById(com.tordanor.android.mobile.R.id.main_nd_info_user_id);
        while (subscriber.getText().length() == 0 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The expected value is the account holder's name for the known device in the middleware's
        // data.
        assertEquals("Carlos Mendes", subscriber.getText().toString());
    }

    /**
     * The dpad qualifier gives Robolectric a D-pad navigation configuration. Under it, the
     * launcher is expected to start InitStbActivity instead of InitMobileActivity.
     */
    @Test
    @Config(qualifiers = "dpad")
    public void dpadDeviceStartsOnTheStbMainScreen() throws Exception {
        // The test passes when both screen transitions match. The returned activity is not
        // examined further.
        startFromLauncher(KNOWN_SERIAL, KNOWN_MAC, InitStbActivity.class, MainStbActivity.class);
    }

    @Test
    public void refusedTouchDeviceLandsOnTheGuestScreen() throws Exception {
        // This serial and MAC are not those of the known device, and the splash is expected to end
        // on the guest screen.
        startFromLauncher("0000000000000000000000000000000F", "00:1A:2B:00:00:99", InitMobileActivity.class, GuestActivity.class);
    }

    @Test
    @Config(qualifiers = "dpad")
    public void refusedDpadDeviceLandsOnTheStbGuestScreen() throws Exception {
        startFromLauncher("0000000000000000000000000000000F", "00:1A:2B:00:00:99", InitStbActivity.class, GuestStbActivity.class);
    }

    @Test
    public void touchDeviceRoutesToTheMobileScreens() {
        // Only the application object is read here; no activity is started.
        AppTordanor app = (AppTordanor) RuntimeEnvironment.getApplication();
        assertEquals(GuestActivity.class, app.getErrorActivityClass());
        assertEquals(ToAMobActivity.class, app.getToAActivityClass());
        assertEquals(MobAnnounceActivity.class, app.getAnnouncementActivityClass());
        // On touch devices, the error text colour must equal the app's error_message_text_color
        // resource.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.error_message_text_color), app.getErrorTextColor());
        // Each variant's theme defines its own attribute and not the other variant's one.
        assertTrue(themeHas(com.tordanor.android.mobile.R.attr.theme_color_icons_navigation));
        assertFalse(themeHas(com.tordanor.android.stb.R.attr.stbHighlightedTextColor));
    }

    @Test
    @Config(qualifiers = "dpad")
    public void dpadDeviceRoutesToTheStbScreens() {
        AppTordanor app = (AppTordanor) RuntimeEnvironment.getApplication();
        assertEquals(GuestStbActivity.class, app.getErrorActivityClass());
        assertEquals(ToAStbActivity.class, app.getToAActivityClass());
        assertEquals(STBAnnounceActivity.class, app.getAnnouncementActivityClass());
        assertTrue(themeHas(com.tordanor.android.stb.R.attr.stbHighlightedTextColor));
        assertFalse(themeHas(com.tordanor.android.mobile.R.attr.theme_color_icons_navigation));
    }

    /** Whether the theme the application picked at its start sets the attribute. */
    private static boolean themeHas(int attr) {
        // resolveAttribute returns false when the theme does not define the attribute.
        return RuntimeEnvironment.getApplication().getTheme().resolveAttribute(attr, new TypedValue(), true);
    }

    /**
     * Starts the launcher on a device known by the given serial and MAC, checks that it opens the
     * splash, runs the splash and returns the screen the splash leads to.
     */
    private static Activity startFromLauncher(String serial, String mac, Class<? extends Activity> splash,
                                              Class<? extends Activity> next) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The identity is cached before the launcher is built, so the start reads this serial and
        // MAC.
        EngineSupport.cacheDevice(app, serial, mac);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // getNextStartedActivity returns the next recorded start intent and removes it from the
        // queue.
        Intent toSplash = shadowOf(launcher).getNextStartedActivity();
        assertEquals(splash.getName(), toSplash.getComponent().getClassName());

        // The splash is built from the launcher's own intent, so it receives whatever extras the
        // launcher set.
        Activity splashActivity = Robolectric.buildActivity(splash, toSplash).setup().get();
        long deadline = System.currentTimeMillis() + 30000;
        Intent toNext;
        // The loop ends on the first started intent or at the deadline. On a timeout toNext stays
        // null, and the assertion below reports it.
        while ((toNext = shadowOf(splashActivity).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull("the splash started no screen", toNext);
        assertEquals(next.getName(), toNext.getComponent().getClassName());
        // setup takes the destination through create, start and resume, using the intent the
        // splash sent.
        return Robolectric.buildActivity(next, toNext).setup().get();
    }
}
