/*
 * Holds one main-thread Handler and one cached thread pool, both static and shared by every
 * caller.
 */
package com.selnefen.snackmerchant.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 在主线程执行；已在主线程时立即执行
     */
    public static void runOnMainThread(Runnable runnable) {
        // When already on the main thread the runnable finishes before this call returns;
        // otherwise it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runAsync(Runnable runnable) {
        executor.execute(runnable);
    }
}
