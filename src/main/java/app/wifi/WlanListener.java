package app.wifi;

/**
 * Told the outcome of a connection the user started, as WifiGlobalManager works it out.
 */
public interface WlanListener {
    void onConnectFail(AlertInfo info);

    void onConnectSuccess(WifiConfigPair pair);
}
