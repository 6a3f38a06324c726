/*
 * Reports whether the device's Wi-Fi P2P link is in use by asking the P2P manager for its group,
 * connection and network info and turning them into a device count. initialize must run first,
 * because it fills the lateinit manager and channel that every query uses; querying before it
 * throws. Each query runs on a new IO coroutine that awaits the three callback-based requests one
 * after another. It then hands a single boolean to the caller's OccupiedCallback on that IO
 * thread, not on the main thread.
 */
package com.oplus.wirelesssettings.wifi.tether

import android.content.Context
import android.net.NetworkInfo
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Looper
import android.text.TextUtils
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class P2PStatusManager {
    private lateinit var wifiP2pManager: WifiP2pManager
    private lateinit var channel: WifiP2pManager.Channel

    /**
     * Counts peers on the current P2P link. Not connected gives 0, and being a client gives 1. An
     * owner whose group name ends in -fastCon gives 1 whatever its client list holds. Any other
     * owner gives its client count, or 0 if the list is null. For example, a connected owner of a
     * plain group with two clients gives 2.
     */
    private fun getP2PDeviceSize(
        isConnected: Boolean,
        info: WifiP2pInfo,
        group: WifiP2pGroup,
    ): Int {
        val debug = "getP2pDeviceSize"
        if (isConnected) {
            return if (info.isGroupOwner) {
                if (!TextUtils.isEmpty(group.networkName) && group.networkName.endsWith("-fastCon")) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "$debug , OShare case , size 1")
                    return 1
                }
                val clients = group.clientList
                if (clients == null) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "$debug , but clientList is null")
                    0
                } else {
                    clients.size
                }
            } else {
                WirelessLogUtils.logDebugIfEnabled(TAG, "$debug , P2p Gc case , size 1")
                1
            }
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, " $debug but not Connected")
        return 0
    }

    fun initialize(context: Context) {
        this.wifiP2pManager = (context.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager)
        // The channel is bound to the app context and the main looper, so the framework delivers
        // the request listeners below on the main thread.
        this.channel = wifiP2pManager.initialize(WirelessSettingsApp.getContext(), Looper.getMainLooper(), null)
    }

    private suspend fun awaitConnectionInfo(): WifiP2pInfo? {
        // The callback request is wrapped in a suspension: the coroutine pauses until the
        // framework's listener fires, then resumes with whatever the listener passed, null
        // included.
        return suspendCancellableCoroutine { cont: kotlinx.coroutines.CancellableContinuation<WifiP2pInfo?> ->
            this.wifiP2pManager.requestConnectionInfo(this.channel) { connectionInfo: WifiP2pInfo? ->
                cont.resume(connectionInfo, null)
            }
        }
    }

    private suspend fun awaitNetworkInfo(): NetworkInfo? {
        return suspendCancellableCoroutine { cont: kotlinx.coroutines.CancellableContinuation<NetworkInfo?> ->
            this.wifiP2pManager.requestNetworkInfo(this.channel) { networkInfo: NetworkInfo? ->
                cont.resume(networkInfo, null)
            }
        }
    }

    private suspend fun awaitGroupInfo(): WifiP2pGroup? {
        return suspendCancellableCoroutine { cont: kotlinx.coroutines.CancellableContinuation<WifiP2pGroup?> ->
            this.wifiP2pManager.requestGroupInfo(this.channel) { group: WifiP2pGroup? ->
                cont.resume(group, null)
            }
        }
    }

    fun queryLocalP2POccupied(callback: OccupiedCallback) {
        val debug = "queryLocalP2POccupied"
        WirelessLogUtils.logDebugIfEnabled(TAG, debug)
        CoroutineScope(Dispatchers.IO).launch {
            val group = this@P2PStatusManager.awaitGroupInfo()
            val info = this@P2PStatusManager.awaitConnectionInfo()
            val networkInfo = this@P2PStatusManager.awaitNetworkInfo()
            var occupied = false
            // If any of the three results is null, the link counts as not occupied; only a
            // positive device count sets occupied.
            if (group != null && info != null && networkInfo != null) {
                val deviceSize = this@P2PStatusManager.getP2PDeviceSize(networkInfo.isConnected, info, group)
                if (deviceSize > 0) {
                    occupied = true
                }
            }
            callback.onResult(occupied)
        }
    }

    interface OccupiedCallback {
        fun onResult(occupied: Boolean)
    }

    internal companion object {
        private const val TAG = "WS_WLAN_P2PStatusManager"
    }
}
