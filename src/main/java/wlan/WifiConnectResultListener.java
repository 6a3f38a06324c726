package wlan;

import app.wifi.AlertInfo;
import app.wifi.WifiConfigPair;
import app.wifi.WlanListener;

/**
 * A WlanListener that takes a failure as an alert for the network and a success as a change of
 * that network's configuration.
 */
public interface WifiConnectResultListener extends WlanListener {
    void onAlertNetwork(AlertInfo info);

    void onWifiConfigChanged(WifiConfigPair pair);

    @Override
    default void onConnectFail(AlertInfo info) {
        onAlertNetwork(info);
    }

    @Override
    default void onConnectSuccess(WifiConfigPair pair) {
        onWifiConfigChanged(pair);
    }
}
