package com.telnevex.framework.taskrunner;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads the startup tasks are posted to: the main thread, a shared pool and one serial
 * background thread.
 */
public class IrgThreads {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();
    private static final ExecutorService singleThread = Executors.newSingleThreadExecutor();

    public static void postOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postOnThreadPoolExecutor(Runnable runnable) {
        threadPool.execute(runnable);
    }

    public static void postOnSingleThreadExecutor(Runnable runnable) {
        singleThread.execute(runnable);
    }
}
