/*
 * Callback that receives a NetworkInfo and WifiInfo pair on network state changes.
 */
package com.oplus.wifitrackerlib;

import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

public interface NetworkStateListener {
    void onNetworkStateChanged(NetworkInfo networkInfo, WifiInfo wifiInfo);
}
