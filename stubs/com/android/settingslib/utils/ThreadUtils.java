// Stand-in for SettingsLib's ThreadUtils: a main-looper Handler, a shared background executor and one serial background HandlerThread.
package com.android.settingslib.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ThreadUtils {
    private static Handler sUiThreadHandler;
    private static Handler sThreadHandler;
    private static ExecutorService sThreadExecutor;

    /** The main looper can be replaced (a new test environment), so the handler follows it. */
    public static synchronized Handler getUiThreadHandler() {
        final Looper mainLooper = Looper.getMainLooper();
        if (sUiThreadHandler == null || sUiThreadHandler.getLooper() != mainLooper) {
            sUiThreadHandler = new Handler(mainLooper);
        }
        return sUiThreadHandler;
    }

    /** A handler on one background thread, so work posted to it runs in order. */
    public static synchronized Handler getThreadHandler() {
        if (sThreadHandler == null || !sThreadHandler.getLooper().getThread().isAlive()) {
            final HandlerThread thread = new HandlerThread("ThreadUtils");
            thread.start();
            sThreadHandler = new Handler(thread.getLooper());
        }
        return sThreadHandler;
    }

    public static synchronized ExecutorService getThreadExecutor() {
        if (sThreadExecutor == null || sThreadExecutor.isShutdown()) {
            sThreadExecutor = Executors.newCachedThreadPool(runnable -> {
                final Thread thread = new Thread(runnable, "ThreadUtils-bg");
                thread.setDaemon(true);
                return thread;
            });
        }
        return sThreadExecutor;
    }

    public static Future<?> postOnBackgroundThread(Runnable runnable) {
        return getThreadExecutor().submit(runnable);
    }

    public static boolean postOnMainThread(Runnable runnable) {
        return getUiThreadHandler().post(runnable);
    }

    public static boolean postOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        return getUiThreadHandler().postDelayed(runnable, delayMillis);
    }

    public static boolean postOnThread(Runnable runnable) {
        return getThreadHandler().post(runnable);
    }
}
