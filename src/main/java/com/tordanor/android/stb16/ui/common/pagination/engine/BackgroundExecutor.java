package com.tordanor.android.stb16.ui.common.pagination.engine;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The one background thread page requests run on: requests run one after another, never on the
 * main thread, and the thread does not keep the process alive.
 */
public class BackgroundExecutor {

    private static final Executor SAFE_BACKGROUND_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "stb16-pagination");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static Executor getSafeBackgroundExecutor() {
        return SAFE_BACKGROUND_EXECUTOR;
    }
}
