/*
 * Tracks whether the current Wi-Fi network reports a captive portal and answers that for a given
 * WifiEntry. attach must come before start, since start does nothing while connectivityManager is
 * null; start registers a callback for Wi-Fi networks that records changes of the current
 * network's captive-portal capability into needAuth. isNeedAuth also relies on the wifiInfo passed
 * to setWifiInfo, and stop unregisters the callback and resets needAuth to null, which reads as
 * false.
 */
package app.wifi

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import wifi.DeviceCapability
import com.android.wifitrackerlib.WifiEntry
import com.oplus.settingslib.wifi.WlanStateTracker
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.WirelessLogUtils

class NetworkAuthMonitor {

    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: NetworkAuthCallback? = null
    private var listener: Listener? = null

    private var wifiInfo: WifiInfo? = null
    private var needAuth: Boolean? = null

    fun attach(context: Context, callback: Listener) {
        connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        this.listener = callback
    }

    fun start() {
        connectivityManager?.let {
            // Clearing the builder's default capabilities makes the request match any Wi-Fi
            // network, not only those that carry the defaults.
            val request = NetworkRequest.Builder().clearCapabilities().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()
                networkCallback = NetworkAuthCallback()
            it.registerNetworkCallback(request, networkCallback!!)
        }
    }

    fun isNeedAuth(wifiEntry: WifiEntry?): Boolean {
        return if (wifiEntry != null && wifiInfo != null) {
            if (wifiEntry.wifiConfiguration != null) {
                // An entry with a configuration gets the recorded state only when its networkId
                // matches the connected one; an entry without a configuration gets it unchecked. A
                // null needAuth reads as false.
                if (wifiInfo!!.networkId == wifiEntry.wifiConfiguration!!.networkId) {
                    needAuth ?: false
                } else {
                    WirelessLogUtils.logDebugIfEnabled(WlanStateTracker.TAG, "isNeedAuth, not the same ap")
                    false
                }
            } else {
                needAuth ?: false
            }
        } else {
            WirelessLogUtils.logDebugIfEnabled(WlanStateTracker.TAG, if (wifiEntry == null) "isNeedAuth, wifiEntry null" else "isNeedAuth, wifiInfo null")
            false
        }
    }

    fun stop() {
        networkCallback?.let {
            try {
                connectivityManager?.unregisterNetworkCallback(it)
            } catch (e: RuntimeException) {
                WirelessLogUtils.logError(WlanStateTracker.TAG, "unregisterNetworkCallback, RuntimeException")
            }
        }
        needAuth = null
    }

    fun setWifiInfo(wifiInfo: WifiInfo?) {
        this.wifiInfo = wifiInfo
    }

    fun setNeedAuth(needAuth: Boolean?) {
        this.needAuth = needAuth
    }

    inner class NetworkAuthCallback:ConnectivityManager.NetworkCallback() {
        private var lastAuthRequired: Boolean? = null

        override fun onCapabilitiesChanged(
            network: Network,
            nc: NetworkCapabilities
        ) {
            val wlanManager = DeviceCapability.getWifiManager(WirelessSettingsApp.getAppContext())
            // Changes reported for any Wi-Fi network other than the current one are ignored.
            val isConnected = network == wlanManager.getCurrentNetwork()

            if (isConnected) {
                val currentAuthRequired = lastAuthRequired
                lastAuthRequired = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)
                // Each new callback starts with lastAuthRequired null, so its first report for the
                // current network is always recorded; null then true records true, while true then
                // true records nothing.
                if (currentAuthRequired == null || currentAuthRequired != lastAuthRequired) {
                    WirelessLogUtils.logDebugIfEnabled(WlanStateTracker.TAG, "isNeedAuth, netId: " + network.netId + " onCapabilitiesChanged: " + lastAuthRequired)
                    setNeedAuth(lastAuthRequired)
                    if (lastAuthRequired == true)
                        listener?.onAuthRequired()
                        listener?.onAuthCleared()
                }
            }
        }
    }

    interface Listener {
        fun onAuthRequired()
        fun onAuthCleared()
    }
}
