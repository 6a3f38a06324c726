package com.oplus.wirelesssettings;

import android.content.Intent;
import android.net.wifi.EasyConnectStatusCallback;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * The host's Wi-Fi service for the calls Robolectric's WifiManager leaves to a service it does not
 * have: switching Wi-Fi broadcasts the new state; save and forget act on the configured networks
 * the shadow keeps, as the platform's do; an Easy Connect session is kept until stopped, for the
 * peer's answer to reach its callback. With the hotspot of SoftApHost.
 */
@Implements(WifiManager.class)
public class HostWifiManager extends SoftApHost.ShadowSoftApWifiManager {
    /** The running Easy Connect session: the peer's code, the network offered (-1 as enrollee). */
    public String easyConnectUri;
    public int easyConnectNetworkId;
    public EasyConnectStatusCallback easyConnectCallback;

    /** A network in range, seen just now. */
    public static ScanResult scanResult(String ssid, String bssid, String capabilities, int level, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = frequency;
        result.timestamp = SystemClock.elapsedRealtime() * 1000;
        return result;
    }

    @Implementation
    protected boolean setWifiEnabled(boolean enabled) {
        int previous = getWifiState();
        boolean done = super.setWifiEnabled(enabled);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, getWifiState())
                .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, previous));
        return done;
    }

    @Implementation
    protected void startEasyConnectAsConfiguratorInitiator(String enrolleeUri, int selectedNetworkId,
            int enrolleeNetworkRole, Executor executor, EasyConnectStatusCallback callback) {
        easyConnectUri = enrolleeUri;
        easyConnectNetworkId = selectedNetworkId;
        easyConnectCallback = callback;
    }

    @Implementation
    protected void startEasyConnectAsEnrolleeInitiator(String configuratorUri, Executor executor,
            EasyConnectStatusCallback callback) {
        startEasyConnectAsConfiguratorInitiator(configuratorUri, -1, 0, executor, callback);
    }

    @Implementation
    protected void stopEasyConnectSession() {
        easyConnectUri = null;
        easyConnectCallback = null;
    }

    @Implementation
    protected void save(WifiConfiguration config, WifiManager.ActionListener listener) {
        // A new network takes the next free id, as the platform gives one.
        boolean known = false;
        int nextId = 0;
        for (WifiConfiguration saved : getConfiguredNetworks()) {
            known |= saved.networkId == config.networkId;
            nextId = Math.max(nextId, saved.networkId + 1);
        }
        WifiConfiguration stored = new WifiConfiguration(config);
        if (!known) {
            stored.networkId = nextId;
        }
        int networkId = updateNetwork(stored);
        if (listener != null) {
            if (networkId == -1) {
                listener.onFailure(0); // WifiManager.ERROR
            } else {
                listener.onSuccess();
            }
        }
    }

    /** The reset forgets every saved network. */
    @Implementation
    protected void factoryReset() {
        for (WifiConfiguration saved : getConfiguredNetworks()) {
            removeNetwork(saved.networkId);
        }
    }

    @Implementation
    protected void forget(int netId, WifiManager.ActionListener listener) {
        boolean removed = removeNetwork(netId);
        if (listener != null) {
            if (removed) {
                listener.onSuccess();
            } else {
                listener.onFailure(0); // WifiManager.ERROR
            }
        }
    }
}
