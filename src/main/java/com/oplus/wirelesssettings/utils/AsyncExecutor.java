/*
 * Lazily starts one shared foreground-priority HandlerThread and sends each Runnable passed to
 * post to it through a DelayedTaskRunner bound to that thread's Looper.
 */
package com.oplus.wirelesssettings.utils;

import android.os.HandlerThread;
import android.os.Process;

public final class AsyncExecutor {

    private static volatile DelayedTaskRunner handler = null;

    /**
     * Synchronized, so callers racing on the first call start only one thread.
     */
    public static synchronized DelayedTaskRunner getHandler() {
        if (handler == null) {
            HandlerThread t = new HandlerThread("AsyncHandler", Process.THREAD_PRIORITY_FOREGROUND);
            t.start();
            handler = new DelayedTaskRunner(t.getLooper());
        }
        return handler;
    }

    public static void post(Runnable r) {
        getHandler().post(r);
    }
}
