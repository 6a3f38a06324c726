// Stands in for AOSP wifitrackerlib's SavedNetworkTracker (the saved networks and subscriptions).
package com.android.wifitrackerlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;

import java.time.Clock;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** The saved networks and the Passpoint subscriptions, each kept up to date and sorted. */
public class SavedNetworkTracker extends BaseWifiTracker {

    public interface SavedNetworkTrackerCallback extends BaseWifiTrackerCallback {
        void onSavedWifiEntriesChanged();

        void onSubscriptionWifiEntriesChanged();
    }

    private final SavedNetworkTrackerCallback mListener;
    private volatile List<WifiEntry> mSavedWifiEntries = new ArrayList<>();
    private volatile List<WifiEntry> mSubscriptionWifiEntries = new ArrayList<>();

    public SavedNetworkTracker(Lifecycle lifecycle, Context context, WifiManager wifiManager,
            ConnectivityManager connectivityManager, Handler mainHandler, Handler workerHandler,
            Clock clock, long maxScanAgeMillis, long scanIntervalMillis,
            SavedNetworkTrackerCallback listener) {
        super(lifecycle, context, wifiManager, connectivityManager, mainHandler, workerHandler,
                clock, maxScanAgeMillis, scanIntervalMillis, listener);
        mListener = listener;
    }

    public List<WifiEntry> getSavedWifiEntries() {
        return new ArrayList<>(mSavedWifiEntries);
    }

    public List<WifiEntry> getSubscriptionWifiEntries() {
        return new ArrayList<>(mSubscriptionWifiEntries);
    }

    @Override
    void updateLists(Collection<WifiEntry> entries) {
        List<WifiEntry> saved = new ArrayList<>();
        List<WifiEntry> subscriptions = new ArrayList<>();
        for (WifiEntry entry : entries) {
            if (entry.isSaved()) {
                (entry instanceof PasspointWifiEntry ? subscriptions : saved).add(entry);
            }
        }
        Collections.sort(saved);
        Collections.sort(subscriptions);
        mSavedWifiEntries = saved;
        mSubscriptionWifiEntries = subscriptions;
        if (mListener == null) {
            return;
        }
        mMainHandler.post(() -> {
            mListener.onSavedWifiEntriesChanged();
            mListener.onSubscriptionWifiEntriesChanged();
        });
    }
}
