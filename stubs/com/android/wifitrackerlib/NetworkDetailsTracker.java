// Stands in for AOSP wifitrackerlib's NetworkDetailsTracker (one network, chosen by its entry key, kept up to date).
package com.android.wifitrackerlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;

import java.time.Clock;
import java.util.Collection;

public class NetworkDetailsTracker extends BaseWifiTracker {
    private final String mKey;
    private volatile WifiEntry mWifiEntry;

    /** Reads the current state at once, so getWifiEntry answers right after construction. */
    public NetworkDetailsTracker(Lifecycle lifecycle, Context context, WifiManager wifiManager,
            ConnectivityManager connectivityManager, Handler mainHandler, Handler workerHandler,
            Clock clock, long maxScanAgeMillis, long scanIntervalMillis, String key) {
        super(lifecycle, context, wifiManager, connectivityManager, mainHandler, workerHandler,
                clock, maxScanAgeMillis, scanIntervalMillis, null);
        mKey = key;
        handleOnStart();
    }

    /** The tracked entry, or null while no network with the key is saved or in range. */
    public WifiEntry getWifiEntry() {
        return mWifiEntry;
    }

    @Override
    void updateLists(Collection<WifiEntry> entries) {
        for (WifiEntry entry : entries) {
            if (entry.getKey().equals(mKey)) {
                mWifiEntry = entry;
                return;
            }
        }
    }
}
