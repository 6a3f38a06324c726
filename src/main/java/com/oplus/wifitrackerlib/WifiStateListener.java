/*
 * Callback that receives a single integer Wi-Fi state value on each report.
 */
package com.oplus.wifitrackerlib;

public interface WifiStateListener {
    void onWifiStateChanged(int state);
}
