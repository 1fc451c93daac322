/*
 * Tests PaginationEngine with a fake loader and a fake request that logs each offset it is asked
 * for and can be made to fail a set number of times. A subscribed engine first requests its start
 * position. Later pages are asked for through the OnLoadListener the engine registers on the
 * loader. The done latch counts down in the request's response and error callbacks, so each test
 * makes a new latch before the step it waits on.
 */
package com.tordanor.android.stb16.ui.common.pagination.engine;

import android.os.Looper;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaginationEngineTest {

    private final List<DataLoader.OnLoadListener> listeners = new ArrayList<>();
    /**
     * These lists are synchronized because they are filled from the engine's callbacks, which the
     * test waits for with a latch instead of running them inline.
     */
    private final List<Integer> requests = Collections.synchronizedList(new ArrayList<Integer>());
    private final List<String> kept = Collections.synchronizedList(new ArrayList<String>());
    private final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
    private int loadFinished;
    /**
     * Decremented on every attempt: with 2, attempts one and two throw (2 > 0, 1 > 0) and attempt
     * three succeeds (0 > 0 is false).
     */
    private int failuresBeforeSuccess;
    private CountDownLatch done;

    private final DataLoader dataLoader = new DataLoader() {
        @Override
        public void loadFinish() {
            loadFinished++;
        }

        @Override
        public void addOnLoadListener(OnLoadListener onLoadListener) {
            listeners.add(onLoadListener);
        }

        @Override
        public void removeOnLoadListener(OnLoadListener onLoadListener) {
            listeners.remove(onLoadListener);
        }
    };

    private final PaginationEngine.DoRequest<String> doRequest = new PaginationEngine.DoRequest<String>() {
        @Override
        public OnResponseListener getOnResponseListener() {
            // No response listener is given; results are observed only through response and error.
            return null;
        }

        @Override
        public String doRequest(AppTordanor appTordanor, int offset, int limit) throws IOException {
            requests.add(offset);
            if (failuresBeforeSuccess-- > 0) {
                throw new IOException("offline");
            }
            return "page " + offset + "+" + limit;
        }

        @Override
        public void error(Throwable error) {
            errors.add(error);
            done.countDown();
        }

        @Override
        public void response(String result) {
            done.countDown();
        }
    };

    private PaginationEngine<String> subscribe(int startPosition) {
        // The application is passed as null, which the fake doRequest never reads. 20 is the page
        // size and startPosition the first offset, as the pages "40+20" and "60+20" show.
        PaginationEngine<String> engine = new PaginationEngine<>(null, dataLoader, doRequest, 20, startPosition);
        engine.getPagingObservable().subscribe(engine.createSubscriber(new DataKeeper<String>() {
            @Override
            public void addMediaData(String data) {
                kept.add(data);
            }
        }));
        // The loader's listener is registered on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    private void await() throws InterruptedException {
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void eachOffsetIsRequestedOnce() throws InterruptedException {
        done = new CountDownLatch(1);
        subscribe(0);
        await();
        assertEquals(1, listeners.size());

        done = new CountDownLatch(1);
        // OnLoadEvent for 0, already loaded, and for 20 a second time cause no new request. Only
        // the first 20 does, so two requests in all.
        listeners.get(0).OnLoadEvent(0);
        listeners.get(0).OnLoadEvent(20);
        listeners.get(0).OnLoadEvent(20);
        await();
        // The latch only proves that one response came, so the sleep gives any duplicate request
        // time to show up before the counts are checked.
        Thread.sleep(200);

        assertEquals(2, requests.size());
        assertEquals(Integer.valueOf(0), requests.get(0));
        assertEquals(Integer.valueOf(20), requests.get(1));
        assertEquals(2, kept.size());
        assertEquals("page 20+20", kept.get(1));
        // loadFinish ran once for each of the two pages kept.
        assertEquals(2, loadFinished);
    }

    @Test
    public void failedRequestIsRetriedThreeTimesThenReported() throws InterruptedException {
        failuresBeforeSuccess = 2;
        done = new CountDownLatch(1);
        subscribe(40);
        await();
        // Two failures and then a success make three requests, one page kept and no error
        // reported.
        assertEquals(3, requests.size());
        assertEquals("page 40+20", kept.get(0));
        assertTrue(errors.isEmpty());

        requests.clear();
        kept.clear();
        failuresBeforeSuccess = 10;
        done = new CountDownLatch(1);
        subscribe(60);
        await();
        // With 10 failures allowed, the first attempt and three retries all fail, making four
        // requests, and the IOException then reaches error.
        assertEquals(4, requests.size());
        assertTrue(kept.isEmpty());
        assertTrue(errors.get(0) instanceof IOException);
    }
}
