/*
 * Registration point that accepts network-state listeners and Wi-Fi-state listeners separately.
 */
package com.oplus.wifitrackerlib;

public interface WifiTrackerRegistry {
    void addNetworkStateChangedListener(NetworkStateListener listener);

    void addWifiStateListener(WifiStateListener listener);
}
