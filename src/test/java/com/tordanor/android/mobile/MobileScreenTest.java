package com.tordanor.android.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.core.network.EngineSupport;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.mobile.ui.InitMobileActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import middleware.MiddlewareRule;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens of the touch app against the stand-in middleware. Each test starts as a new process
 * would: no PIN entered lately.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "finger-nonav")
public abstract class MobileScreenTest {

    @ClassRule
    public static final MiddlewareRule SERVER = new MiddlewareRule();

    /** Devices of the stand-in's data: Anna's box (terms to accept) and Carlos's phone. */
    static final String SERIAL_ANNA = "A1B2C3D4E5F60718293A4B5C6D7E8F90";
    static final String MAC_ANNA = "00:1A:2B:3C:4D:5E";
    static final String SERIAL_CARLOS = "F0E1D2C3B4A5968778695A4B3C2D1E0F";
    static final String MAC_CARLOS = "00:1A:2B:3C:4D:5F";

    @Before
    public void freshProcess() {
        PinCodeUtils.resetLastSuccessTime();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void device(String serial, String mac) {
        EngineSupport.cacheDevice(app(), serial, mac);
    }

    /**
     * Runs the main thread until the condition holds (answers come from the server meanwhile).
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("no " + what);
    }

    /**
     * The next activity the app starts, once it starts one.
     */
    static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("started activity", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Logs the device in through the splash; returns what the splash opened.
     */
    static Intent login(String serial, String mac) throws Exception {
        device(serial, mac);
        start(InitMobileActivity.class, new Intent(app(), InitMobileActivity.class));
        return nextStarted();
    }

    /**
     * The main screen of a logged-in device, once its account has come.
     */
    static MainActivityMobile mainScreen(Intent intent) throws Exception {
        final MainActivityMobile main = start(MainActivityMobile.class, intent);
        waitFor("account", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(main, R.id.main_nd_info_account_id).length() > 0;
            }
        });
        return main;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the list shows at least that many rows, and returns it.
     */
    static RecyclerView list(final View root, final int id, final int rows) throws Exception {
        waitFor("list rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) root.findViewById(id);
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= rows;
            }
        });
        return (RecyclerView) root.findViewById(id);
    }

    /**
     * The row at the position, the list laid out afresh (null when it has none there).
     */
    static View row(RecyclerView list, int position) {
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Taps the video, which shows the player's controls, then the control.
     */
    static void tapPlayerControl(Activity activity, int controlId) {
        View player = (View) activity.findViewById(R.id.media_screen_player_control).getParent();
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        activity.findViewById(controlId).performClick();
    }

    static void selectTab(MainActivityMobile main, int tabNameId) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(tabNameId);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
