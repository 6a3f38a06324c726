/*
 * Tracks whether a non-primary Wi-Fi network needs captive portal sign-in, and tells a listener
 * when that changes. init must run before register, because register does nothing while
 * connectivityManager is null. On each capability change of a non-primary network, the callback
 * compares the captive portal capability with needAuth and notifies only on a flip. A disconnect
 * passed to onNetworkInfoChanged clears the flag without notifying the listener.
 */
package app.calvito

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import com.oplus.wirelesssettings.utils.WirelessLogUtils

class CalviToAuthTracker {
    private var connectivityManager: ConnectivityManager? = null
    private var authCallback: AuthNetworkCallback? = null
    private var listener: AuthStateListener? = null

    private var needAuth = false

    fun isNeedAuth() = needAuth

    fun init(context: Context, callback: AuthStateListener) {
        connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        listener = callback
    }

    /**
     * Does nothing if register never made a callback. authCallback is kept after unregistering, so
     * a repeated call tries again, and any RuntimeException is only logged.
     */
    fun unregister() {
        if (authCallback != null) {
            try {
                connectivityManager?.unregisterNetworkCallback(authCallback!!)
            } catch (exception: RuntimeException) {
                WirelessLogUtils.logError(TAG, "unregisterNetworkCallback, RuntimeException")
            }
        }
    }

    fun register() {
        connectivityManager?.let {
            // clearCapabilities drops the builder's default capabilities, so the request matches
            // any Wi-Fi network, including one that has no internet access yet.
            val request: NetworkRequest = NetworkRequest.Builder()
                .clearCapabilities()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()

            // Each call replaces authCallback, and unregister removes only the latest one.
            authCallback = AuthNetworkCallback()
            it.registerNetworkCallback(
                request,
                authCallback!!
            )
        }
    }

    fun setNeedAuth(needAuth: Boolean) {
        this.needAuth = needAuth
    }

    fun onNetworkInfoChanged(detailInfo: NetworkInfo) {
        if (detailInfo.detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
            // Only DISCONNECTED resets the flag. The listener is not called here, so it learns the
            // new value only from a later capability change.
            needAuth = false
        }
    }

    inner class AuthNetworkCallback: ConnectivityManager.NetworkCallback() {
        @SuppressLint("NewApi")
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            // 非主网络
            val wifiInfo = networkCapabilities.transportInfo as? WifiInfo
            if (wifiInfo != null && !wifiInfo.isPrimary) {
                val preIsNeedAuth = isNeedAuth()
                val nowNeedAuth = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)
                // Fires only on a change. For example, needAuth false followed by the portal
                // capability appearing calls onNeedAuthChanged(true), while later updates that
                // still have the portal are ignored. The listener runs before setNeedAuth, so
                // isNeedAuth inside it still returns the old value.
                if (preIsNeedAuth != nowNeedAuth) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "isNeedAuth, netId: ${network.netId} "
                            + "onCapabilitiesChanged: $nowNeedAuth")
                    listener?.onNeedAuthChanged(nowNeedAuth)
                    setNeedAuth(nowNeedAuth)
                }
            }
        }
    }

    interface AuthStateListener {
        /**
         * 是否需要网络认证状态变化
         */
        fun onNeedAuthChanged(needAuth: Boolean)
    }

    companion object {
        private const val TAG = "WS_WLAN_CalviToTracker"
    }
}
