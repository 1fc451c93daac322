package com.tordanor.android.core.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.UserData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Reaches the stand-in middleware through the application's RequestEngine.
 */
public class EngineSupport {

    /**
     * The application the test runs, as the core sees it.
     */
    public static AppTordanor app() {
        return (AppTordanor) RuntimeEnvironment.getApplication();
    }

    public static RequestEngine engine() {
        return RequestEngine.getInstance(app());
    }

    public static LoginData device(String serial, String mac) {
        LoginData loginData = new LoginData();
        loginData.setSerialNumber(serial);
        loginData.setMacAddress(mac);
        loginData.setModel("Test box");
        return loginData;
    }

    /**
     * Waits up to 30 s for the latch, running the main looper meanwhile: answers reach their
     * callbacks on the main thread, as on a device.
     */
    public static boolean await(CountDownLatch latch) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            ShadowLooper.idleMainLooper();
        }
        return true;
    }

    /**
     * Makes the device known to the application by this serial number and MAC address.
     */
    public static void cacheDevice(Context context, String serial, String mac) {
        context.getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE).edit()
                .putString("Device_Gen_Serial", serial).putString("Device_Gen_MacAddress", mac).commit();
    }

    /**
     * The next screen the activity started, waiting up to 30 s for a network answer to start it.
     */
    public static Intent awaitStarted(Activity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        Intent intent;
        while ((intent = Shadows.shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull("no screen started", intent);
        return intent;
    }

    /**
     * Logs the device in and waits for the answer.
     */
    public static UserData login(LoginData device) throws Exception {
        Reply<UserData> reply = new Reply<>();
        engine().doLogin(device, reply);
        return reply.data();
    }

    /**
     * Records the answer of an asynchronous request.
     */
    static class Reply<T> implements RetrofitMigrationCallback<T> {
        private final CountDownLatch done = new CountDownLatch(1);
        T data;
        Response response;
        Throwable throwable;

        @Override
        public OnResponseListener getOnResponseListener() {
            return null;
        }

        @Override
        public void success(T data, Response response) {
            this.data = data;
            this.response = response;
            done.countDown();
        }

        @Override
        public void failure(Throwable throwable, Response response) {
            this.throwable = throwable;
            this.response = response;
            done.countDown();
        }

        Reply<T> await() throws InterruptedException {
            assertTrue("no answer", EngineSupport.await(done));
            return this;
        }

        /**
         * The data of a successful answer.
         */
        T data() throws InterruptedException {
            await();
            assertNull(String.valueOf(throwable), throwable);
            assertTrue("HTTP " + response.code(), response.isSuccessful());
            return data;
        }
    }
}
