/*
 * Shows the MAC address for one Wi-Fi entry as the row's summary, and hides the row when no
 * address can be found. While the device is connected to the entry's network, the live
 * connection's MAC is used. Otherwise the address comes from the saved configuration: the factory
 * MAC when randomization is off, or the randomized MAC otherwise. The row refreshes on connection
 * changes passed to updateAddress. It also refreshes on a local broadcast sent by
 * notifyMacRandomizationChanged; the receiver is registered in displayPreference and removed on
 * ON_DESTROY.
 */
package com.oplus.wirelesssettings.wifi.detail2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import com.android.settings.core.BasePreferenceController
import com.android.wifitrackerlib.WifiEntry
import wifi.DeviceCapability

/**
 * The "mac_address" row: the MAC the network is joined with, or will be joined with, following
 * the network's MAC privacy setting.
 */
class WifiAddressController private constructor(context: Context, private var entry: WifiEntry?) :
    BasePreferenceController(context, "mac_address") {
    /**
     * Seeded from the entry at creation; after that, only updateAddress changes it.
     */
    private var connected: Boolean = entry?.connectedState == WifiEntry.CONNECTED_STATE_CONNECTED

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mPreference?.let { updateState(it) }
        }
    }

    override fun displayPreference(screen: PreferenceScreen) {
        super.displayPreference(screen)
        LocalBroadcastManager.getInstance(mContext)
            .registerReceiver(receiver, IntentFilter(ACTION_MAC_RANDOMIZATION_CHANGED))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver)
    }

    override fun getAvailabilityStatus(): Int {
        // Without an entry there is no network to describe, so the row is unavailable.
        return if (entry != null) AVAILABLE else CONDITIONALLY_UNAVAILABLE
    }

    /** A connection change of the network with this key; other keys are not this page's. */
    fun updateAddress(key: String?, networkInfo: NetworkInfo?) {
        // A null key is treated as a change to this entry's own network.
        if (key != null && key != entry?.key) {
            return
        }
        // A null NetworkInfo counts as disconnected.
        connected = networkInfo?.isConnected ?: false
        mPreference?.let { updateState(it) }
    }

    override fun updateState(preference: Preference) {
        super.updateState(preference)
        val address = currentAddress()
        preference.summary = address
        preference.isVisible = address != null
    }

    private fun currentAddress(): String? {
        val wifiManager = DeviceCapability.getWifiManager(mContext) ?: return null
        val config: WifiConfiguration? = entry?.wifiConfiguration
        if (connected) {
            val info = wifiManager.connectionInfo
            // The network ids must match. Otherwise the live connection belongs to another
            // network, so the saved configuration is used instead.
            if (info != null && config != null && info.networkId == config.networkId) {
                return info.macAddress
            }
        }
        // A network with no saved configuration has no address to show, so the row is hidden.
        if (config == null) {
            return null
        }
        return if (config.macRandomizationSetting == WifiConfiguration.RANDOMIZATION_NONE) {
            // Takes the first factory address; a null or empty array gives null, which hides the
            // row.
            wifiManager.factoryMacAddresses?.firstOrNull()
        } else {
            config.randomizedMacAddress?.toString()
        }
    }

    companion object {
        private const val ACTION_MAC_RANDOMIZATION_CHANGED = "wifi_mac_randomization_changed"

        @JvmStatic
        fun create(context: Context, entry: WifiEntry?): WifiAddressController {
            return WifiAddressController(context, entry)
        }

        /** Every shown address row reads its network's MAC again. */
        fun notifyMacRandomizationChanged(context: Context) {
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent(ACTION_MAC_RANDOMIZATION_CHANGED))
        }
    }
}
