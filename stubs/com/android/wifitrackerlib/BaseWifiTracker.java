// Stands in for AOSP wifitrackerlib's BaseWifiTracker (what WifiPickerTracker and SavedNetworkTracker share).
package com.android.wifitrackerlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.hotspot2.PasspointConfiguration;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.oplus.wifitrackerlib.AbstractBaseWifiTracker;

import java.time.Clock;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * While its lifecycle is started, listens to the Wi-Fi broadcasts on the worker handler, scans
 * every scanIntervalMillis and rebuilds the entries from WifiManager's scan results, saved
 * networks and connection. Listener and entry callbacks run on the main handler.
 */
public abstract class BaseWifiTracker extends AbstractBaseWifiTracker
        implements DefaultLifecycleObserver {

    public interface BaseWifiTrackerCallback {
        void onWifiStateChanged();
    }

    protected final Context mContext;
    protected final WifiManager mWifiManager;
    protected final ConnectivityManager mConnectivityManager;
    protected final Handler mMainHandler;
    protected final Handler mWorkerHandler;
    private final Clock mClock;
    private final long mMaxScanAgeMillis;
    private final long mScanIntervalMillis;
    private final BaseWifiTrackerCallback mListener;

    private volatile int mWifiState = WifiManager.WIFI_STATE_UNKNOWN;
    // Worker thread only.
    private boolean mStarted;
    private NetworkInfo mBroadcastNetworkInfo;
    private Map<String, WifiEntry> mEntries = new HashMap<>();

    /**
     * Any of the five registered actions, scan results and RSSI changes included, ends in a full
     * rebuild through handleOnStart. Wifitrackerlib instead handles each action in its own method
     * and updates only what that action changed.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        mWifiManager.getWifiState());
                onWifiStateChanged(state);
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    mWorkerHandler.removeCallbacks(mScanner);
                    mWorkerHandler.post(mScanner);
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                mBroadcastNetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO,
                        NetworkInfo.class);
                onNetworkStateChanged(mBroadcastNetworkInfo, mWifiManager.getConnectionInfo());
            }
            handleOnStart();
        }
    };

    private final Runnable mScanner = new Runnable() {
        @Override
        public void run() {
            if (mWifiManager.isWifiEnabled()) {
                mWifiManager.startScan();
            }
            mWorkerHandler.postDelayed(this, mScanIntervalMillis);
        }
    };

    BaseWifiTracker(Lifecycle lifecycle, Context context, WifiManager wifiManager,
            ConnectivityManager connectivityManager, Handler mainHandler, Handler workerHandler,
            Clock clock, long maxScanAgeMillis, long scanIntervalMillis,
            BaseWifiTrackerCallback listener) {
        mContext = context;
        mWifiManager = wifiManager;
        mConnectivityManager = connectivityManager;
        mMainHandler = mainHandler;
        mWorkerHandler = workerHandler;
        mClock = clock;
        mMaxScanAgeMillis = maxScanAgeMillis;
        mScanIntervalMillis = scanIntervalMillis;
        mListener = listener;
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }

    /**
     * Unlike wifitrackerlib, this stub registers no ConnectivityManager network callbacks on
     * start. Connection changes reach it only through the network-state broadcast and the
     * getNetworkInfo read in each rebuild.
     */
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        mWorkerHandler.post(() -> {
            if (mStarted) {
                return;
            }
            mStarted = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.CONFIGURED_NETWORKS_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            mContext.registerReceiver(mReceiver, filter, null, mWorkerHandler,
                    Context.RECEIVER_NOT_EXPORTED);
            handleOnStart();
            mWorkerHandler.post(mScanner);
        });
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        mWorkerHandler.post(() -> {
            if (!mStarted) {
                return;
            }
            mStarted = false;
            mContext.unregisterReceiver(mReceiver);
            mWorkerHandler.removeCallbacks(mScanner);
        });
    }

    /** One of WifiManager.WIFI_STATE_*. */
    public int getWifiState() {
        return mWifiState;
    }

    /** Reads the Wi-Fi state, scan results, saved networks and connection and rebuilds the entries. */
    public void handleOnStart() {
        int wifiState = mWifiManager.getWifiState();
        boolean wifiStateChanged = wifiState != mWifiState;
        mWifiState = wifiState;
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        NetworkInfo networkInfo = mConnectivityManager == null ? null
                : mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo == null) {
            networkInfo = mBroadcastNetworkInfo;
        }
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        Map<String, WifiEntry> entries = new LinkedHashMap<>();
        Map<String, List<ScanResult>> scansByKey = new HashMap<>();
        Map<String, WifiConfiguration> configByKey = new HashMap<>();
        for (ScanResult result : freshScanResults(wifiState)) {
            String key = new StandardWifiEntry.StandardWifiEntryKey(
                    new StandardWifiEntry.ScanResultKey(result)).toString();
            scansByKey.computeIfAbsent(key, k -> new ArrayList<>()).add(result);
        }
        Map<String, WifiConfiguration> passpointByFqdn = new HashMap<>();
        for (WifiConfiguration config : configs == null ? new ArrayList<WifiConfiguration>() : configs) {
            if (config.isPasspoint()) {
                passpointByFqdn.putIfAbsent(config.FQDN, config);
            } else {
                configByKey.putIfAbsent(StandardWifiEntry.keyOf(config).toString(), config);
            }
        }
        List<String> keys = new ArrayList<>(scansByKey.keySet());
        for (String key : configByKey.keySet()) {
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
        for (String key : keys) {
            List<ScanResult> scans = scansByKey.get(key);
            WifiConfiguration config = configByKey.get(key);
            StandardWifiEntry entry = mEntries.get(key) instanceof StandardWifiEntry
                    ? (StandardWifiEntry) mEntries.get(key)
                    : new StandardWifiEntry(mContext, mWifiManager, mConnectivityManager,
                            mMainHandler, config != null ? StandardWifiEntry.keyOf(config)
                            : new StandardWifiEntry.StandardWifiEntryKey(
                                    new StandardWifiEntry.ScanResultKey(scans.get(0))));
            update(entry, scans, config, wifiInfo, networkInfo);
            entries.put(key, entry);
        }
        Map<String, PasspointConfiguration> subscriptions = readPasspointConfigurations();
        for (String fqdn : passpointByFqdn.keySet()) {
            subscriptions.putIfAbsent(fqdn, null);
        }
        for (Map.Entry<String, PasspointConfiguration> subscription : subscriptions.entrySet()) {
            String fqdn = subscription.getKey();
            String key = PasspointWifiEntry.keyOf(fqdn);
            PasspointWifiEntry entry = mEntries.get(key) instanceof PasspointWifiEntry
                    ? (PasspointWifiEntry) mEntries.get(key)
                    : new PasspointWifiEntry(mContext, mWifiManager, mConnectivityManager,
                            mMainHandler, fqdn);
            entry.updatePasspointConfig(subscription.getValue());
            update(entry, null, passpointByFqdn.get(fqdn), wifiInfo, networkInfo);
            entries.put(key, entry);
        }
        mEntries = entries;
        updateLists(entries.values());
        if (wifiStateChanged && mListener != null) {
            mMainHandler.post(mListener::onWifiStateChanged);
        }
    }

    /** Called on the worker thread with every entry after each rebuild. */
    abstract void updateLists(Collection<WifiEntry> entries);

    private static void update(WifiEntry entry, List<ScanResult> scans, WifiConfiguration config,
            WifiInfo wifiInfo, NetworkInfo networkInfo) {
        String before = entry.toString();
        entry.update(scans, config);
        entry.updateConnectionInfo(wifiInfo, networkInfo);
        if (!before.equals(entry.toString())) {
            entry.notifyOnUpdated();
        }
    }

    /** Scan results with an SSID that are at most maxScanAgeMillis old; none while Wi-Fi is off. */
    private List<ScanResult> freshScanResults(int wifiState) {
        List<ScanResult> fresh = new ArrayList<>();
        List<ScanResult> results = wifiState == WifiManager.WIFI_STATE_ENABLED
                ? mWifiManager.getScanResults() : null;
        if (results == null) {
            return fresh;
        }
        long now = mClock.millis();
        for (ScanResult result : results) {
            if (!TextUtils.isEmpty(result.SSID)
                    && now - result.timestamp / 1000 <= mMaxScanAgeMillis) {
                fresh.add(result);
            }
        }
        return fresh;
    }

    /** The Passpoint subscriptions by FQDN; none where the framework serves no list. */
    private Map<String, PasspointConfiguration> readPasspointConfigurations() {
        Map<String, PasspointConfiguration> byFqdn = new LinkedHashMap<>();
        List<PasspointConfiguration> configs;
        try {
            configs = mWifiManager.getPasspointConfigurations();
        } catch (RuntimeException e) {
            return byFqdn;
        }
        if (configs != null) {
            for (PasspointConfiguration config : configs) {
                if (config.getHomeSp() != null && config.getHomeSp().getFqdn() != null) {
                    byFqdn.put(config.getHomeSp().getFqdn(), config);
                }
            }
        }
        return byFqdn;
    }
}
