/*
 * Watches non-primary Wi-Fi networks that have internet capability and reports whether they are
 * validated. register and unregister add and remove the ConnectivityManager callback. Each
 * capability change stores the VALIDATED flag and calls the callback only when the network id
 * changes or the flag flips. isWifiValid answers from that stored flag and treats a missing entry
 * or configuration as valid.
 */
package app.calvito

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import com.android.wifitrackerlib.WifiEntry
import com.oplus.wirelesssettings.utils.WirelessLogUtils

class WifiNetworkMonitor constructor(
    context: Context,
    private val tag: String,
    private var callback: NetworkStateCallback?
) {
    interface NetworkStateCallback {
        fun onValidatedChanged(isValidated: Boolean)
    }

    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Starts true, and resetValidated restores that, so a network counts as valid until a callback
     * says otherwise.
     */
    private var validated = true
    /**
     * -1 means no network has been reported yet, which forces the first update through to the
     * callback.
     */
    private var netId = -1

    @SuppressLint("WrongConstant")
    private val networkRequest: NetworkRequest =
        NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        @SuppressLint("NewApi")
        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities,
        ) {
            val wifiInfo = networkCapabilities.transportInfo as? WifiInfo
            // Only non-primary networks are handled. Updates for the primary network leave the
            // flag unchanged.
            if (wifiInfo != null && !wifiInfo.isPrimary) {

                // The old flag is read before setValidated overwrites it, so the check below can
                // spot a flip. For example, true followed by an update without VALIDATED calls the
                // callback with false; a repeat with the same netId and false is only logged.
                val lastValidated = isValidated()
                setValidated(
                    networkCapabilities.hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_VALIDATED
                    )
                )
                // 去重
                if (netId == -1 || netId != network.netId || lastValidated != isValidated()) {
                    netId = network.netId
                    WirelessLogUtils.logDebugIfEnabled(
                        tag, "onCapabilitiesChanged: ${isValidated()}, ${network.netId}" +
                            ", and callback now"
                    )
                    callback?.onValidatedChanged(isValidated())
                } else {
                    WirelessLogUtils.logDebugIfEnabled(
                        tag, "onCapabilitiesChanged: ${isValidated()}, ${network.netId}"
                    )
                }
            }
        }
    }

    fun resetValidated() {
        validated = true
    }

    fun isValidated(): Boolean {
        return validated
    }

    fun setValidated(isValidated: Boolean) {
        validated = isValidated
    }

    fun isWifiValid(entry: WifiEntry?): Boolean {
        if (entry == null || entry.wifiConfiguration == null) {
            WirelessLogUtils.logDebugIfEnabled(tag, "isWifiValid, params null")
            // An entry with no configuration counts as valid whatever the network state.
            return true
        }
        return isValidated()
    }

    fun register() {
        connectivityManager.registerNetworkCallback(
            networkRequest, networkCallback
        )
    }

    fun unregister() {
        // ConnectivityManager throws if this callback was never registered, and nothing here
        // catches it, so call this only after register.
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
