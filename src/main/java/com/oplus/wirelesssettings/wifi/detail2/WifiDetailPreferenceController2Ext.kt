/*
 * Adds one link-properties listener to the stock details controller. setIpSettingsController
 * stores the listener and at once hands it the current mLinkProperties. After that, every
 * interceptRefreshIpLayerInfo call forwards the new properties to it and returns false. The
 * factory builds a CalviToDetailPreferenceController2Ext with a clock read from elapsed realtime.
 */
package com.oplus.wirelesssettings.wifi.detail2

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.SystemClock
import androidx.preference.PreferenceFragmentCompat
import com.android.settings.wifi.details2.WifiDetailPreferenceController2
import com.android.settingslib.core.instrumentation.MetricsFeatureProvider
import com.android.settingslib.core.lifecycle.Lifecycle
import com.android.wifitrackerlib.WifiEntry
import com.oplus.wirelesssettings.wifi.sub.CalviToDetailPreferenceController2Ext

/**
 * Detail controller of the network details page. Besides the rows it shows, it hands each new
 * set of link properties to the IP settings controller so that its fields start from the
 * addresses in use.
 */
open class WifiDetailPreferenceController2Ext(
    entry: WifiEntry?,
    connectivityManager: ConnectivityManager?,
    context: Context,
    appFragment: PreferenceFragmentCompat,
    handler: Handler?,
    lifecycle: Lifecycle?,
    wifiManager: WifiManager?,
    metricsFeatureProvider: MetricsFeatureProvider?,
    clock: WifiDetailPreferenceController2.Clock
) : WifiDetailPreferenceController2(
    entry, connectivityManager, context, appFragment, handler, lifecycle, wifiManager,
    metricsFeatureProvider, clock
) {
    interface LinkPropertiesChangeListener {
        fun onLinkPropertiesChange(linkProperties: LinkProperties?)
    }

    /**
     * Holds at most one listener. Each setIpSettingsController call replaces the previous one, and
     * null clears it so refreshes reach no one.
     */
    private var linkPropertiesListener: LinkPropertiesChangeListener? = null

    fun setIpSettingsController(listener: LinkPropertiesChangeListener?) {
        linkPropertiesListener = listener
        // Pushed immediately so a listener attached after the link came up still starts from the
        // current properties, which may themselves be null.
        listener?.onLinkPropertiesChange(mLinkProperties)
    }

    override fun interceptRefreshIpLayerInfo(network: Network?, linkProperties: LinkProperties?): Boolean {
        // The properties are forwarded first, and false is returned whether or not a listener is
        // set.
        linkPropertiesListener?.onLinkPropertiesChange(linkProperties)
        return false
    }

    companion object {
        /** The page's controller; it reads sub Wi-Fi networks from their own connection. */
        @JvmStatic
        fun create(
            entry: WifiEntry?,
            connectivityManager: ConnectivityManager?,
            context: Context,
            fragment: PreferenceFragmentCompat,
            handler: Handler?,
            lifecycle: Lifecycle?,
            wifiManager: WifiManager?,
            metricsFeatureProvider: MetricsFeatureProvider?
        ): WifiDetailPreferenceController2Ext {
            // The declared return type is this class, but the object built is always the
            // CalviToDetailPreferenceController2Ext subclass.
            return CalviToDetailPreferenceController2Ext(
                entry, connectivityManager, context, fragment, handler, lifecycle, wifiManager,
                metricsFeatureProvider, object : WifiDetailPreferenceController2.Clock {
                    // Elapsed realtime counts from boot, including deep sleep, and changes to the
                    // wall clock do not move it.
                    override fun now(): Long = SystemClock.elapsedRealtime()
                }
            )
        }
    }
}
