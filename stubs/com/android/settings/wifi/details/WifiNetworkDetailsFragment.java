// Stand-in for AOSP Settings' WifiNetworkDetailsFragment: the details page of one network, chosen by the entry key in its arguments and followed by a NetworkDetailsTracker.
package com.android.settings.wifi.details;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SimpleClock;
import android.os.SystemClock;

import com.android.settings.dashboard.DashboardFragment;
import com.android.settingslib.core.AbstractPreferenceController;
import com.android.wifitrackerlib.NetworkDetailsTracker;

import java.time.ZoneOffset;

/**
 * This stub class is abstract, whereas the AOSP fragment is concrete.
 */
public abstract class WifiNetworkDetailsFragment extends DashboardFragment {
    public static final String KEY_CHOSEN_WIFIENTRY_KEY = "key_chosen_wifientry_key";
    private static final long MAX_SCAN_AGE_MILLIS = 15_000;
    private static final long SCAN_INTERVAL_MILLIS = 10_000;

    protected NetworkDetailsTracker mNetworkDetailsTracker;
    protected AbstractPreferenceController mWifiDetailPreferenceController2;
    private HandlerThread mWorkerThread;

    @Override
    public int getMetricsCategory() {
        return 849;
    }

    /** Starts following the network whose key the arguments carry. */
    protected void setupNetworksDetailTracker() {
        if (mNetworkDetailsTracker != null) {
            return;
        }
        final Context context = requireContext();
        mWorkerThread = new HandlerThread("WS_NetworkDetailsTracker{"
                + Integer.toHexString(System.identityHashCode(this)) + "}",
                Process.THREAD_PRIORITY_BACKGROUND);
        mWorkerThread.start();
        final Bundle args = getArguments();
        mNetworkDetailsTracker = new NetworkDetailsTracker(getSettingsLifecycle(), context,
                context.getSystemService(WifiManager.class),
                context.getSystemService(ConnectivityManager.class),
                new Handler(Looper.getMainLooper()), mWorkerThread.getThreadHandler(),
                new SimpleClock(ZoneOffset.UTC) {
                    @Override
                    public long millis() {
                        return SystemClock.elapsedRealtime();
                    }
                }, MAX_SCAN_AGE_MILLIS, SCAN_INTERVAL_MILLIS,
                args == null ? null : args.getString(KEY_CHOSEN_WIFIENTRY_KEY));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWorkerThread != null) {
            mWorkerThread.quit();
        }
    }
}
