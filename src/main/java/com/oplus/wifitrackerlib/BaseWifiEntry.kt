/*
 * Shared base for Wi-Fi entries that tracks band flags, a secondary connection state and sort
 * data, and runs connect, disconnect and forget for the secondary link. A connect sends the
 * request to WifiManagerNative with a listener that turns success into result 0 and any failure
 * into result 2. The config-based connect first sets the BSSID from the strongest stored scan
 * result. updateFrequency recomputes the band flags from scratch on each call.
 */
package com.oplus.wifitrackerlib

import android.content.Context
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.os.Handler
import wifi.DeviceCapability
import com.android.wifitrackerlib.WifiEntry
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.api.WifiManagerNative
import com.oplus.wirelesssettings.wifi.sub.CalviToTracker
import com.oplus.wirelesssettings.wifi.sub.CalviToTracker.CalviToConnectionState.SUB_WIFI_CONNECTED
import com.oplus.wirelesssettings.wifi.sub.CalviToTracker.CalviToConnectionState.SUB_WIFI_INVALID
import com.oplus.wirelesssettings.wifi.sub.CalviToTracker.CalviToConnectionState.SUB_WIFI_NEED_AUTH
import com.oplus.wirelesssettings.wifi.sub.CalviToTracker.CalviToConnectionState.SUB_WIFI_NONE
import wifi.MobileDataController

abstract class BaseWifiEntry : Comparable<WifiEntry> {
    /**
     * These three band flags are written only by updateFrequency.
     */
    private var mIs24GHz = false
    private var mIs5GHz = false
    private var mIs6GHz = false
    var mIsCalviTo: Boolean = false
    /**
     * SUB_WIFI_NONE means there is no secondary link. Any other value counts as connected or
     * connecting.
     */
    var mCalviToConnectionState: CalviToTracker.CalviToConnectionState = SUB_WIFI_NONE
    var mCalviToScanResults: List<ScanResult>? = null
    protected val mWifi6Manager: MobileDataController by lazy { MobileDataController() }
    /**
     * Both sort fields are -1 until saveSortInfo runs.
     */
    var sortInfoLevel: Int = -1
    var sortInfoNetworkId: Int = -1

    override fun compareTo(other: WifiEntry): Int {
        return 1
    }

    /**
     * Results are posted through the handler. If the handler is null, the callback never receives
     * a result.
     */
    protected fun connectSubWlan(connectCallback: WifiEntry.ConnectCallback?, handler: Handler?, netId: Int) {
        WifiManagerNative.connectCalviTo(netId, CalviToConnectPostListener(handler, connectCallback))
    }

    /**
     * The BSSID must be set before the request is sent. The result goes to the callback directly,
     * not through the handler.
     */
    fun connectSubWlan(callback: WifiEntry.ConnectCallback?, handler: Handler?, config: WifiConfiguration) {
        updateConfigByCalviToScanResults(config)
        WifiManagerNative.connectCalviTo(config, CalviToConnectListener(handler, callback))
    }

    /**
     * The secondary link is disabled only in the three connected states, but the callback always
     * gets result 0.
     */
    protected fun disconnectSubWlan(context: Context, callback: WifiEntry.DisconnectCallback?) {
        if (isCalviToConnected()) {
            DeviceCapability.disableCalviTo(context)
        }
        callback?.onDisconnectResult(0)
    }

    /**
     * A null configuration returns at once, without calling the callback. Otherwise the link is
     * disconnected before the network is forgotten.
     */
    protected fun forgetSubWlan(context: Context, configuration: WifiConfiguration?, callback: WifiEntry.ForgetCallback?) {
        if (configuration == null) {
            return
        }
        disconnectSubWlan(context, null)
        DeviceCapability.getWifiManager(context).forget(configuration.networkId, null)
        callback?.onForgetResult(0)
    }

    /**
     * Returns -1 unless a subclass overrides it.
     */
    open fun getWifiStandard(): Int {
        return -1
    }

    fun hasCalviToConnection(): Boolean {
        return this.mCalviToConnectionState != SUB_WIFI_NONE
    }

    fun is24GHz(): Boolean {
        return this.mIs24GHz
    }

    fun is5GHz(): Boolean {
        return this.mIs5GHz
    }

    fun is6GHz(): Boolean {
        return this.mIs6GHz
    }

    fun isApConnected(detailedState: NetworkInfo.DetailedState?): Boolean {
        return detailedState == NetworkInfo.DetailedState.CONNECTED
    }

    fun isApConnectingByDetail(detailedState: NetworkInfo.DetailedState?): Boolean {
        if (detailedState == NetworkInfo.DetailedState.CONNECTING) {
            return true
        }
        if (detailedState == NetworkInfo.DetailedState.AUTHENTICATING) {
            return true
        }
        return detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR
    }

    /**
     * NEED_AUTH and INVALID count as connected here, so disconnectSubWlan also tears down a link
     * in those states.
     */
    fun isCalviToConnected(): Boolean {
        return this.mCalviToConnectionState == SUB_WIFI_CONNECTED || this.mCalviToConnectionState == SUB_WIFI_NEED_AUTH || this.mCalviToConnectionState == SUB_WIFI_INVALID
    }

    /**
     * This is the same test as hasCalviToConnection.
     */
    fun isCalviToConnectedOrConnecting(): Boolean {
        return this.mCalviToConnectionState != SUB_WIFI_NONE
    }

    fun saveSortInfo(entry: WifiEntry) {
        // An entry with no saved configuration stores a network id of -1.
        this.sortInfoNetworkId = entry.wifiConfiguration?.networkId ?: -1
        this.sortInfoLevel = entry.level
    }

    fun updateConfigByCalviToScanResults(configuration: WifiConfiguration) {
        if (mCalviToScanResults == null) {
            return
        }
        var bestScanResult: ScanResult? = null
        // Keeps the result with the highest level above Int.MIN_VALUE. For example, levels [-50, -70]
        // keep the -50 entry.
        mCalviToScanResults!!.forEach { scanResult2 ->
            if (scanResult2.level > (bestScanResult?.level ?: Int.MIN_VALUE)) {
                bestScanResult = scanResult2
            }
        }
        // An empty list leaves no best result, so the BSSID is unchanged. A result whose level is
        // exactly Int.MIN_VALUE is never picked, and among equal levels the first one is kept.
        if (bestScanResult == null) {
            return
        }
        configuration.BSSID = bestScanResult!!.BSSID
    }

    protected fun updateFrequency(scanResults: List<ScanResult>) {
        // Each flag is reset and then set once any result matches, and it then stays true. For
        // example, one 2.4 GHz result and one 5 GHz result give true, true and false.
        mIs5GHz = false
        mIs24GHz = false
        mIs6GHz = false
        val isSupport6G: Boolean = DeviceCapability.isWifi7Supported(WirelessSettingsApp.getAppContext())
        val i = scanResults.iterator()
        while (i.hasNext()) {
            val scanResult = i.next()
            if (scanResult != null) {
                if(!mIs5GHz) {
                    mIs5GHz = scanResult.is5GHz()
                }
                if(!mIs24GHz) {
                    mIs24GHz = scanResult.is24GHz()
                }
                // The 6 GHz flag can only become true on devices where isWifi7Supported returns
                // true.
                if (isSupport6G) {
                    if(!mIs6GHz) {
                        mIs6GHz = scanResult.is6GHz()
                    }
                }

            }
        }
    }

    protected fun updateWifiGeneration(scanResults: List<ScanResult>) {
        mWifi6Manager.updateWifiGeneration(scanResults)
    }

    class CalviToConnectListener(val mHandler: Handler?, val mConnectCallback: WifiEntry.ConnectCallback?) : WifiManagerNative.OplusWifiListener {
        override fun onSuccess() {
            mConnectCallback?.onConnectResult(0)
        }

        /**
         * The reason code is ignored, and every failure is reported as result 2.
         */
        override fun onFailure(reason: Int) {
            mConnectCallback?.onConnectResult(2)
        }
    }

    class CalviToConnectPostListener(val mHandler: Handler?, val mConnectCallback: WifiEntry.ConnectCallback?) : WifiManagerNative.OplusWifiListener {
        override fun onSuccess() {
            mHandler?.post { notifyConnectSucceeded(mConnectCallback) }
        }

        override fun onFailure(reason: Int) {
            mHandler?.post { notifyConnectFailed(mConnectCallback) }
        }

        private fun notifyConnectFailed(connectCallback: WifiEntry.ConnectCallback?) {
            connectCallback?.onConnectResult(2)
        }

        private fun notifyConnectSucceeded(connectCallback: WifiEntry.ConnectCallback?) {
            connectCallback?.onConnectResult(0)
        }
    }
}
