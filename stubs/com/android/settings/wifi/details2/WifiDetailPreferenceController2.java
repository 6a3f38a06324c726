// Stand-in for AOSP Settings' WifiDetailPreferenceController2: keeps a network's connection data (Network, LinkProperties, capabilities, WifiInfo) current and shows speed, frequency, security and IP rows.
package com.android.settings.wifi.details2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.android.settingslib.core.AbstractPreferenceController;
import com.android.settingslib.core.instrumentation.MetricsFeatureProvider;
import com.android.settingslib.core.lifecycle.Lifecycle;
import com.android.wifitrackerlib.WifiEntry;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.util.ArrayList;
import java.util.List;

public class WifiDetailPreferenceController2 extends AbstractPreferenceController
        implements DefaultLifecycleObserver {
    /** Time source of the page. */
    public interface Clock {
        long now();
    }

    protected WifiEntry mWifiEntry;
    protected final ConnectivityManager mConnectivityManager;
    protected final WifiManager mWifiManager;
    protected final PreferenceFragmentCompat mFragment;
    protected final Handler mHandler;
    protected final Clock mClock;
    protected Network mNetwork;
    protected LinkProperties mLinkProperties;
    protected NetworkCapabilities mNetworkCapabilities;
    protected NetworkInfo mNetworkInfo;
    protected WifiInfo mWifiInfo;
    private PreferenceScreen mScreen;
    private boolean mCallbackRegistered;

    /**
     * Each callback refreshes the whole page on a change to any Wi-Fi network and ignores the
     * network and values it is passed; the AOSP callbacks first check that the network is the one
     * shown.
     */
    private final ConnectivityManager.NetworkCallback mNetworkCallback =
            new ConnectivityManager.NetworkCallback() {
                @Override
                public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties lp) {
                    mHandler.post(WifiDetailPreferenceController2.this::refreshPage);
                }

                @Override
                public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities nc) {
                    mHandler.post(WifiDetailPreferenceController2.this::refreshPage);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    mHandler.post(WifiDetailPreferenceController2.this::refreshPage);
                }
            };

    public WifiDetailPreferenceController2(WifiEntry wifiEntry, ConnectivityManager connectivityManager,
            Context context, PreferenceFragmentCompat fragment, Handler handler, Lifecycle lifecycle,
            WifiManager wifiManager, MetricsFeatureProvider metricsFeatureProvider, Clock clock) {
        super(context);
        mWifiEntry = wifiEntry;
        mConnectivityManager = connectivityManager;
        mFragment = fragment;
        mHandler = handler;
        mWifiManager = wifiManager;
        mClock = clock;
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getPreferenceKey() {
        return "general_details";
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        mScreen = screen;
        refreshPage();
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        if (mConnectivityManager != null && !mCallbackRegistered) {
            mConnectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), mNetworkCallback, mHandler);
            mCallbackRegistered = true;
        }
        refreshPage();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        if (mCallbackRegistered) {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            mCallbackRegistered = false;
        }
    }

    /** Reads the connection data of the current Wi-Fi network. */
    protected void updateNetworkInfo() {
        mNetwork = mWifiManager == null ? null : mWifiManager.getCurrentNetwork();
        mLinkProperties = mNetwork == null ? null : mConnectivityManager.getLinkProperties(mNetwork);
        mNetworkCapabilities = mNetwork == null ? null : mConnectivityManager.getNetworkCapabilities(mNetwork);
        mNetworkInfo = mNetwork == null ? null : mConnectivityManager.getNetworkInfo(mNetwork);
        mWifiInfo = mWifiManager == null ? null : mWifiManager.getConnectionInfo();
    }

    private boolean isConnected() {
        return mWifiEntry != null && mWifiEntry.getConnectedState() == WifiEntry.CONNECTED_STATE_CONNECTED;
    }

    public void refreshPage() {
        if (mScreen == null) {
            return;
        }
        updateNetworkInfo();
        final boolean connected = isConnected() && mWifiInfo != null;
        refreshSpeed(connected ? mWifiInfo : null, mWifiEntry);
        // This stub shows the frequency as a raw MHz figure; the AOSP page shows the band instead,
        // such as 2.4 GHz or 5 GHz.
        setRow("frequency", connected && mWifiInfo.getFrequency() > 0
                ? mWifiInfo.getFrequency() + " MHz" : null);
        setRow("security", mWifiEntry == null ? null : securityName(mWifiEntry.getSecurity()));
        // Only the IPv4 and IPv6 address rows are filled here; the AOSP page also fills gateway,
        // subnet mask and DNS rows from the link properties.
        if (!interceptRefreshIpLayerInfo(mNetwork, mLinkProperties)) {
            String ipv4 = null;
            List<String> ipv6 = new ArrayList<>();
            if (connected && mLinkProperties != null) {
                for (LinkAddress address : mLinkProperties.getLinkAddresses()) {
                    if (address.getAddress() instanceof Inet4Address) {
                        ipv4 = address.getAddress().getHostAddress();
                    } else if (address.getAddress() instanceof Inet6Address) {
                        ipv6.add(address.getAddress().getHostAddress());
                    }
                }
            }
            setRow("ip_address", ipv4);
            setRow("ipv6_addresses", ipv6.isEmpty() ? null : String.join("\n", ipv6));
        }
    }

    /** Shows the link speed of a connected network; hidden otherwise. */
    protected void refreshSpeed(WifiInfo wifiInfo, WifiEntry entry) {
        Preference speed = getSpeedPreference();
        if (speed == null) {
            return;
        }
        speed.setVisible(wifiInfo != null && wifiInfo.getLinkSpeed() >= 0);
        if (wifiInfo != null && wifiInfo.getLinkSpeed() >= 0) {
            speed.setSummary(wifiInfo.getLinkSpeed() + " Mbps");
        }
    }

    /** True skips the IP rows for this refresh. */
    protected boolean interceptRefreshIpLayerInfo(Network network, LinkProperties linkProperties) {
        return false;
    }

    public Preference getSpeedPreference() {
        return mScreen == null ? null : mScreen.findPreference("link_speed");
    }

    private void setRow(String key, String summary) {
        Preference preference = mScreen.findPreference(key);
        if (preference != null) {
            preference.setSummary(summary);
            preference.setVisible(summary != null);
        }
    }

    /**
     * Any security value not listed, unknown ones included, shows as WPA3-Enterprise, and all
     * texts are fixed English; the AOSP page takes localized text from
     * WifiEntry.getSecurityString.
     */
    private static String securityName(int security) {
        switch (security) {
            case WifiEntry.SECURITY_NONE: return "None";
            case WifiEntry.SECURITY_WEP: return "WEP";
            case WifiEntry.SECURITY_PSK: return "WPA/WPA2-Personal";
            case WifiEntry.SECURITY_EAP: return "WPA/WPA2-Enterprise";
            case WifiEntry.SECURITY_OWE: return "Enhanced Open";
            case WifiEntry.SECURITY_SAE: return "WPA3-Personal";
            default: return "WPA3-Enterprise";
        }
    }
}
