// Stands in for AOSP wifitrackerlib's PasspointWifiEntry (a Passpoint/Hotspot 2.0 subscription).
package com.android.wifitrackerlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.hotspot2.PasspointConfiguration;
import android.os.Handler;
import android.text.TextUtils;

/** A Passpoint subscription, keyed by the FQDN of its home provider. */
public class PasspointWifiEntry extends WifiEntry {
    private final String mFqdn;
    private PasspointConfiguration mPasspointConfig;

    PasspointWifiEntry(Context context, WifiManager wifiManager,
            ConnectivityManager connectivityManager, Handler callbackHandler, String fqdn) {
        super(context, wifiManager, connectivityManager, callbackHandler);
        mFqdn = fqdn;
    }

    /**
     * Keys a subscription by its FQDN alone, whereas wifitrackerlib builds the Passpoint key from
     * the configuration's unique ID.
     */
    static String keyOf(String fqdn) {
        return "PasspointWifiEntry:" + fqdn;
    }

    synchronized void updatePasspointConfig(PasspointConfiguration passpointConfig) {
        mPasspointConfig = passpointConfig;
    }

    @Override
    public String getKey() {
        return keyOf(mFqdn);
    }

    @Override
    public synchronized String getTitle() {
        if (mPasspointConfig != null && mPasspointConfig.getHomeSp() != null
                && !TextUtils.isEmpty(mPasspointConfig.getHomeSp().getFriendlyName())) {
            return mPasspointConfig.getHomeSp().getFriendlyName();
        }
        WifiConfiguration config = getWifiConfiguration();
        if (config != null && !TextUtils.isEmpty(config.providerFriendlyName)) {
            return config.providerFriendlyName;
        }
        return mFqdn;
    }

    @Override
    public String getSsid() {
        WifiConfiguration config = getWifiConfiguration();
        return config == null ? "" : Utils.unquote(config.SSID);
    }

    @Override
    public int getSecurity() {
        return SECURITY_EAP;
    }

    @Override
    public synchronized boolean isSaved() {
        return mPasspointConfig != null || super.isSaved();
    }

    @Override
    boolean matchesConnection(WifiInfo wifiInfo) {
        return wifiInfo.isPasspointAp() && TextUtils.equals(wifiInfo.getPasspointFqdn(), mFqdn);
    }

    /** Removes the subscription, which takes its saved network with it. */
    @Override
    boolean removeSavedNetwork() {
        boolean removed = super.removeSavedNetwork();
        synchronized (this) {
            if (mPasspointConfig == null) {
                return removed;
            }
        }
        try {
            mWifiManager.removePasspointConfiguration(mFqdn);
        } catch (IllegalArgumentException e) {
            return removed;
        }
        updatePasspointConfig(null);
        return true;
    }
}
