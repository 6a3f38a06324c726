/*
 * Gathers the secondary Wi-Fi state for one screen and forwards it to a single Listener. It
 * combines three sources: broadcasts (the "android.net.wifi2.STATE_CHANGE" network state, P2P
 * state and, when enabled, the alert action), callbacks from the auth tracker and network monitor,
 * and connect results from WifiGlobalManager. Every source is registered in onResume and released
 * in onPause, driven by the Lifecycle observed from init, so events only flow while the screen is
 * resumed. The last delivered NetworkInfo and config key are cached for readers such as
 * CalviToTracker, and broadcasts run on the handler passed to the constructor.
 */
package com.oplus.wirelesssettings.wifi.sub

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pManager
import android.os.Handler
import android.os.UserHandle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.oplus.settingslib.wifi.WlanStateTracker
import com.oplus.wirelesssettings.utils.IntentUtils
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import app.calvito.CalviToAuthTracker
import app.calvito.WifiNetworkMonitor
import wifi.WifiGlobalManager
import app.wifi.AlertInfo
import app.wifi.WifiConfigPair
import app.wifi.WlanListener

@SuppressLint("MissingPermission")
class CalviToStateTracker(
    private val context: Context,
    lifecycle: Lifecycle,
    private var listener: Listener?,
    private var handler: Handler?
) : BroadcastReceiver(), LifecycleObserver, CalviToAuthTracker.AuthStateListener,
    WifiNetworkMonitor.NetworkStateCallback, WlanListener {

    /**
     * Filled once in init and reused by every registration in onResume.
     */
    private val intentFilter: IntentFilter = IntentFilter()

    val networkMonitor: CalviToAuthTracker = CalviToAuthTracker()
    val wifiScanner: WifiNetworkMonitor
    /**
     * Last NetworkInfo passed to the listener; stays null until the first state broadcast that
     * carries one.
     */
    var networkInfo: NetworkInfo? = null
        private set
    /**
     * Config key that came with the last delivered state; reset() sets it to an empty, non-null
     * string rather than null.
     */
    var configKey: String? = null
        private set
    /**
     * Starts at DISABLED, so a first broadcast that also reports DISABLED produces no callback.
     */
    private var mWifiP2pState = WifiP2pManager.WIFI_P2P_STATE_DISABLED
    /**
     * Re-read on every resume; while false, validation changes are only logged.
     */
    private var mFeatureWlanAssistant = false
    private var mIsPaused = false

    /**
     * The valid flag itself is ignored; the listener is only asked to recompute.
     */
    override fun onValidatedChanged(valid: Boolean) {
        if (!mFeatureWlanAssistant) {
            WirelessLogUtils.logDebugIfEnabled(tag, "onInvalid, wlan assistant not support")
            return
        }
        listener?.onStateReset()
    }

    /**
     * The needAuth value is not passed on; the listener reads auth state again when it rebuilds.
     */
    override fun onNeedAuthChanged(needAuth: Boolean) {
        listener?.onAssistantChanged()
    }

     /**
      * A null pair is dropped without notifying the listener.
      */
     override fun onConnectSuccess(pair: WifiConfigPair?) {
        pair?.let{
            listener?.onConfigChanged(it.key, it.configuration)
        }
    }

    /**
     * Clears the cached key and the scanner's validation result, so the next list build does not
     * reuse them for a newly chosen network.
     */
    fun reset() {
        configKey = ""
        wifiScanner.resetValidated()
    }

    override fun onConnectFail(info: AlertInfo?) {
        info?.let {
            listener?.onAlert(it)
        }
    }

    /**
     * Releases everything registered in onResume; unregisterReceiver throws if the receiver is not
     * registered, so this relies on ON_RESUME having run first.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        mIsPaused = true
        context.unregisterReceiver(this)
        networkMonitor.unregister()
        wifiScanner.unregister()
        // Checks the same flag as onResume so that add and remove stay paired.
        if (WifiGlobalManager.getInstance().isConnectionErrCheckEnable()) {
            WifiGlobalManager.getInstance().removeWifiConnectResultListener(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        mFeatureWlanAssistant = SettingsUtils.isWifiAssistantRomUpdateEnabled(context)
        WirelessLogUtils.logDebugIfEnabled(tag, "onResume, mFeatureWlanAssistant:$mFeatureWlanAssistant")
        // A null handler makes onReceive run on the main thread; CalviToTracker passes its worker
        // handler.
        context.registerReceiver(this, intentFilter, null, handler)
        networkMonitor.register()
        wifiScanner.register()
        if (WifiGlobalManager.getInstance().isConnectionErrCheckEnable()) {
            WifiGlobalManager.getInstance().addWifiConnectResultListener(this)
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action ?: return
        when (action) {
            WIFI_ALERT_STATE_CHANGED_ACTION -> {
                // Removes the sticky alert, otherwise it would be delivered again on the next
                // registration in onResume.
                context.removeStickyBroadcastAsUser(intent, UserHandle.ALL)
                listener?.let {
                    // No alert is reported when no event can be built from the intent.
                    val info = WlanStateTracker.createWifiStateEvent(tag, intent, this.context)
                    if (info != null) {
                        it.onAlert(info)
                    }
                }
            }
            WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION -> {
                // A missing extra is read as DISABLED.
                val state = IntentUtils.getIntExtra(
                    intent, WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED)
                // Repeated broadcasts with an unchanged state are dropped.
                if(state != mWifiP2pState) {
                    WirelessLogUtils.logDebugIfEnabled(tag, "WIFI_P2P_STATE_CHANGED_ACTION, state: $state")
                    mWifiP2pState = state
                    listener?.onP2pStateChanged(state)
                }
            }
            ACTION_SUB_WIFI_STATE_CHANGE -> {
                val netInfo = IntentUtils.getParcelableExtra<NetworkInfo>(intent, WifiManager.EXTRA_NETWORK_INFO)
                if (netInfo != null) {
                    val configKey = IntentUtils.getStringExtra(intent, EXTRA_WIFI_CONFIG_KEY)
                    WirelessLogUtils.logDebugIfEnabled(tag, "ACTION_SUB_WIFI_STATE_CHANGE, ${netInfo.detailedState.name}, " + WirelessLogUtils.maskIfEnabled(configKey))
                    // The auth tracker sees every state, including repeats, before duplicates are
                    // filtered out below.
                    networkMonitor.onNetworkInfoChanged(netInfo)
                    // After a pause every state is delivered again, otherwise only changes are.
                    if (mIsPaused || networkInfo?.detailedState != netInfo.detailedState) {
                        // Clearing the flag here means only the first state broadcast after a
                        // resume skips the comparison; for example CONNECTED, pause, CONNECTED is
                        // delivered twice, while CONNECTED, CONNECTED is delivered once.
                        mIsPaused = false
                        this.configKey = configKey
                        networkInfo = netInfo
                        listener?.onNetworkStateChanged(netInfo, configKey)
                    }
                } else {
                    WirelessLogUtils.logDebugIfEnabled(tag, "ACTION_SUB_WIFI_STATE_CHANGE, networkInfo: $netInfo")
                }
            }
        }
    }

    /**
     * onConfigChanged has an empty default, so implementers may skip it; every other method must
     * be implemented.
     */
    interface Listener {
        fun onAlert(info: AlertInfo)
        fun onNetworkStateChanged(networkInfo: NetworkInfo, key: String?)
        fun onConfigChanged(key: String?, configuration: WifiConfiguration?) {}
        fun onStateReset()
        fun onP2pStateChanged(state: Int)
        fun onAssistantChanged()
    }

    companion object {
        private const val tag = "WS_WLAN_CalviToTracker"
        private const val ACTION_SUB_WIFI_STATE_CHANGE = "android.net.wifi2.STATE_CHANGE"
        private const val WIFI_ALERT_STATE_CHANGED_ACTION = "android.net.wifi.DISABLE_ALERT_NETWORKS"
        private const val EXTRA_WIFI_CONFIG_KEY = "wifi_configkey"
    }

    init {
        lifecycle.addObserver(this)
        intentFilter.addAction(ACTION_SUB_WIFI_STATE_CHANGE)
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
        // With connection error checking on, alerts arrive through onConnectFail from the
        // connect-result listener instead of this broadcast.
        if (!WifiGlobalManager.getInstance().isConnectionErrCheckEnable()) {
            intentFilter.addAction(WIFI_ALERT_STATE_CHANGED_ACTION)
        }
        // Registers this class as the auth listener; register() and unregister() are called later
        // from the lifecycle methods.
        networkMonitor.init(context, this)
        val wifiValidateService = WifiNetworkMonitor(context, tag, this)
        wifiScanner = wifiValidateService
    }
}
