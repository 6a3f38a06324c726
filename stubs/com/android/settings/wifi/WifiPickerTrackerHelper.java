// Stand-in for AOSP Settings' WifiPickerTrackerHelper: owns a WifiPickerTracker and its worker thread for a screen's lifecycle.
package com.android.settings.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SimpleClock;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.android.wifitrackerlib.WifiPickerTracker;

import java.time.ZoneOffset;

public class WifiPickerTrackerHelper implements DefaultLifecycleObserver {
    private static final long MAX_SCAN_AGE_MILLIS = 15_000;
    private static final long SCAN_INTERVAL_MILLIS = 10_000;

    private final HandlerThread mWorkerThread;
    private final WifiPickerTracker mWifiPickerTracker;

    public WifiPickerTrackerHelper(Lifecycle lifecycle, Context context,
            WifiPickerTracker.WifiPickerTrackerCallback listener) {
        mWorkerThread = new HandlerThread("WS_WifiPickerTrackerHelper{"
                + Integer.toHexString(System.identityHashCode(this)) + "}",
                Process.THREAD_PRIORITY_BACKGROUND);
        mWorkerThread.start();
        mWifiPickerTracker = new WifiPickerTracker(lifecycle, context,
                context.getSystemService(WifiManager.class),
                context.getSystemService(ConnectivityManager.class),
                new Handler(Looper.getMainLooper()), mWorkerThread.getThreadHandler(),
                new SimpleClock(ZoneOffset.UTC) {
                    @Override
                    public long millis() {
                        return SystemClock.elapsedRealtime();
                    }
                }, MAX_SCAN_AGE_MILLIS, SCAN_INTERVAL_MILLIS, listener);
        // This stub accepts a null lifecycle and then registers no observer, so onDestroy never
        // quits the worker thread; the AOSP class throws IllegalArgumentException for a null
        // lifecycle.
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }

    public WifiPickerTracker getWifiPickerTracker() {
        return mWifiPickerTracker;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        mWorkerThread.quit();
    }
}
