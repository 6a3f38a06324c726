/*
 * Wi-Fi detail controller that switches data sources when the shown entry is connected over the
 * CalviTo link. In that case updateNetworkInfo reads the network from WifiManagerNative and reads
 * its link properties, capabilities and info from ConnectivityManager. refreshSpeed shows that
 * connection's link speed, and interceptRefreshIpLayerInfo answers true unless a CalviTo entry has
 * both a network and link properties. For other entries the base controller's path is used.
 */
package com.oplus.wirelesssettings.wifi.sub

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Handler

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.android.settings.wifi.details2.WifiDetailPreferenceController2
import com.android.settingslib.core.instrumentation.MetricsFeatureProvider
import com.android.settingslib.core.lifecycle.Lifecycle
import com.android.wifitrackerlib.WifiEntry
import com.oplus.wirelesssettings.api.WifiManagerNative
import com.oplus.wirelesssettings.wifi.detail2.WifiDetailPreferenceController2Ext

open class CalviToDetailPreferenceController2Ext(
    entry: WifiEntry?,
    connectivityManager: ConnectivityManager?,
    context: Context,
    appFragment: PreferenceFragmentCompat,
    handler: Handler?,
    lifecycle: Lifecycle?,
    wifiManager: WifiManager?,
    metricsFeatureProvider: MetricsFeatureProvider?,
    clock: WifiDetailPreferenceController2.Clock
) : WifiDetailPreferenceController2Ext(
    entry,
    connectivityManager,
    context,
    appFragment,
    handler,
    lifecycle,
    wifiManager,
    metricsFeatureProvider,
    clock
) {
    override fun updateNetworkInfo() {
        if (mWifiEntry.isCalviToConnected()) {
            // The network must be fetched first because the three ConnectivityManager lookups
            // below are all keyed by it; the Wi-Fi info comes from the second station's connection
            // info.
            mNetwork = WifiManagerNative.getCalviToCurrentNetwork()
            mLinkProperties = mConnectivityManager.getLinkProperties(mNetwork)
            mNetworkCapabilities = mConnectivityManager.getNetworkCapabilities(mNetwork)
            mNetworkInfo = mConnectivityManager.getNetworkInfo(mNetwork)
            mWifiInfo = WifiManagerNative.getOplusSta2ConnectionInfo()
        } else {
            super.updateNetworkInfo()
        }
    }

    protected override fun refreshSpeed(wifiInfo: WifiInfo?, entry: WifiEntry?) {
        if (entry == null) {
            return
        }
        if (entry.isCalviToConnected) {
            // Example: a link speed of 433 gives the summary "433 Mbps" and shows the row; a
            // negative speed or missing info hides it.
            if (wifiInfo != null && wifiInfo.linkSpeed >= 0) {
                val preference: Preference? = getSpeedPreference()
                if (preference != null) {
                    preference.setSummary(wifiInfo.linkSpeed.toString() + " Mbps")
                }
                val preference2: Preference? = getSpeedPreference()
                if (preference2 != null) {
                    preference2.setVisible(true)
                    return
                }
                return
            }
            getSpeedPreference()?.setVisible(false)
            return
        }
        // Entries without a CalviTo connection never show the speed row here.
        getSpeedPreference()?.setVisible(false)
    }

    protected override fun interceptRefreshIpLayerInfo(
        network: Network?,
        linkProperties: LinkProperties?
    ): Boolean {
        // Example: a CalviTo-connected entry with a network and link properties gives false; any
        // other case gives true.
        return !mWifiEntry.isCalviToConnected() || network == null || linkProperties == null
    }
}
