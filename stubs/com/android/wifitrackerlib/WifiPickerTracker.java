// Stands in for AOSP wifitrackerlib's WifiPickerTracker (the entries of the Wi-Fi picker list).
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

/**
 * The connected (or connecting) entry and the other reachable entries, sorted, for a list of
 * networks to pick from.
 */
public class WifiPickerTracker extends BaseWifiTracker {

    public interface WifiPickerTrackerCallback extends BaseWifiTrackerCallback {
        void onWifiEntriesChanged();

        void onNumSavedNetworksChanged();

        void onNumSavedSubscriptionsChanged();
    }

    private final WifiPickerTrackerCallback mListener;
    private volatile WifiEntry mConnectedWifiEntry;
    private volatile List<WifiEntry> mWifiEntries = new ArrayList<>();
    /**
     * These counts only decide which callbacks updateLists fires; this stub has no getters for
     * them, unlike wifitrackerlib's WifiPickerTracker, which offers getNumSavedNetworks and
     * getNumSavedSubscriptions.
     */
    private int mNumSavedNetworks = -1;
    private int mNumSavedSubscriptions = -1;

    public WifiPickerTracker(Lifecycle lifecycle, Context context, WifiManager wifiManager,
            ConnectivityManager connectivityManager, Handler mainHandler, Handler workerHandler,
            Clock clock, long maxScanAgeMillis, long scanIntervalMillis,
            WifiPickerTrackerCallback listener) {
        super(lifecycle, context, wifiManager, connectivityManager, mainHandler, workerHandler,
                clock, maxScanAgeMillis, scanIntervalMillis, listener);
        mListener = listener;
    }

    /** The entry that is connected or connecting, or null. */
    public WifiEntry getConnectedWifiEntry() {
        return mConnectedWifiEntry;
    }

    /** The reachable entries other than the connected one, best first. */
    public List<WifiEntry> getWifiEntries() {
        return new ArrayList<>(mWifiEntries);
    }

    @Override
    void updateLists(Collection<WifiEntry> entries) {
        WifiEntry connected = null;
        List<WifiEntry> reachable = new ArrayList<>();
        int savedNetworks = 0;
        int savedSubscriptions = 0;
        for (WifiEntry entry : entries) {
            if (entry.isSaved()) {
                if (entry instanceof PasspointWifiEntry) {
                    savedSubscriptions++;
                } else {
                    savedNetworks++;
                }
            }
            if (connected == null
                    && entry.getConnectedState() != WifiEntry.CONNECTED_STATE_DISCONNECTED) {
                connected = entry;
            } else if (entry.getLevel() != WifiEntry.WIFI_LEVEL_UNREACHABLE) {
                reachable.add(entry);
            }
        }
        Collections.sort(reachable);
        mConnectedWifiEntry = connected;
        mWifiEntries = reachable;
        boolean savedNetworksChanged = savedNetworks != mNumSavedNetworks;
        boolean savedSubscriptionsChanged = savedSubscriptions != mNumSavedSubscriptions;
        mNumSavedNetworks = savedNetworks;
        mNumSavedSubscriptions = savedSubscriptions;
        if (mListener == null) {
            return;
        }
        mMainHandler.post(() -> {
            mListener.onWifiEntriesChanged();
            if (savedNetworksChanged) {
                mListener.onNumSavedNetworksChanged();
            }
            if (savedSubscriptionsChanged) {
                mListener.onNumSavedSubscriptionsChanged();
            }
        });
    }
}
