package com.tordanor.android.core.network;

import android.app.Activity;

import com.tordanor.android.BuildConfig;
import com.tordanor.android.R;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The application as RequestEngine sees it, until ApplicationTordanor compiles: the real server
 * URL and the bundled certificate.
 */
class TestApp implements AppTordanor {

    static final TestApp APP = new TestApp();

    static RequestEngine engine() {
        return RequestEngine.getInstance(APP);
    }

    static LoginData device(String serial, String mac) {
        LoginData loginData = new LoginData();
        loginData.setSerialNumber(serial);
        loginData.setMacAddress(mac);
        loginData.setModel("Test box");
        return loginData;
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
            assertTrue("no answer", done.await(30, TimeUnit.SECONDS));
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

    @Override
    public InputStream getCertificate() {
        return RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.lets_encrypt_x3_cross_signed);
    }

    @Override
    public String getServerUrl() {
        return BuildConfig.SERVER_URL + "/wbs/";
    }

    @Override
    public Class<? extends Activity> getErrorActivityClass() {
        return null;
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return null;
    }

    @Override
    public Class<? extends Activity> getToAActivityClass() {
        return null;
    }

    @Override
    public Class<? extends AnnounceActivity> getAnnouncementActivityClass() {
        return null;
    }

    @Override
    public Class<? extends Activity> getInitActivityClass() {
        return null;
    }

    @Override
    public String getApplicationID() {
        return BuildConfig.APPLICATION_ID;
    }

    @Override
    public String getApplicationVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public boolean isLauncher() {
        return false;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public int getErrorTextColor() {
        return 0;
    }
}
