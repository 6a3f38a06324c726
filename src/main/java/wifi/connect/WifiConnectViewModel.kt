/*
 * Backs a Wi-Fi connect screen. connect and save run on a background thread and report through
 * LiveData, with 0 meaning success and 2 meaning failure; forget also runs there and posts 1.
 * observeWlanState ties a WlanStateTracker to a lifecycle, routing alerts and configuration
 * changes into dialogLiveData and configLiveData, and registers for satellite-network changes,
 * which onCleared unregisters. failureMessageFor maps a failure reason to a dialog string.
 */
package wifi.connect

import app.wifi.AlertInfo
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import com.android.settingslib.utils.ThreadUtils
import com.android.wifitrackerlib.WifiEntry
import com.oplus.settingslib.wifi.WlanStateTracker
import com.oplus.wifitrackerlib.WifiTrackerRegistry
import com.oplus.wirelesssettings.R
import com.oplus.wirelesssettings.utils.SatelliteManager
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import wifi.DeviceCapability
import wifi.WifiGlobalManager
import java.lang.ref.WeakReference

/**
 * support bind a LifeCycle when observe WlanState
 *
 */
class WifiConnectViewModel(application: Application) : AndroidViewModel(application),
    SatelliteManager.SatelliteStateChangeListener {

    companion object {
        private val LOG_TAG = "WS_WLAN_" + WifiConnectViewModel::class.simpleName

        @StringRes
        @JvmStatic
        fun failureMessageFor(ssid: String?, reason: Int): Int? {
            // A null SSID passes through; only a non-null empty SSID yields null here.
            if (ssid != null && ssid.isEmpty()) {
                WirelessLogUtils.logDebugIfEnabled(
                    LOG_TAG,
                    "dialogOfFailingConnection mSsid is NULL"
                )
                return null
            }

            // Reasons 0, 1, 3, 4 and 6 each map to their own message, so reason 4 gives
            // connectFailedMessage4; any other value, such as 2, is logged and gives null.
            return when (reason) {
                3, 6, 0, 4, 1 -> {
                    when (reason) {
                        0 -> R.string.connectFailedMessage0
                        1 -> R.string.connectFailedMessage1
                        3 -> R.string.connectFailedMessage3
                        4 -> R.string.connectFailedMessage4
                        6 -> R.string.connectFailedMessage6
                        else -> null
                    }
                }
                else -> {
                    WirelessLogUtils.logDebugIfEnabled(
                        LOG_TAG,
                        "dialogOfFailingConnection reason is UNKNOWN reasonId =$reason"
                    )
                    return null
                }
            }
        }
    }


    /**
     * Reports a WifiManager action as 0 on success or 2 on failure and drops the failure reason;
     * through the weak reference, nothing is posted once the LiveData has been garbage-collected.
     */
    class ActionResultListener(liveData: MutableLiveData<Int>) : WifiManager.ActionListener {
        private val liveDataRef = WeakReference<MutableLiveData<Int>>(liveData)
        override fun onFailure(reason: Int) {
            val liveData = liveDataRef.get()
            liveData?.postValue(2)
        }

        override fun onSuccess() {
            val liveData = liveDataRef.get()
            liveData?.postValue(0)
        }

    }


    private val wifiManager = DeviceCapability.getWifiManager(application)
    val connectResult = MutableLiveData<Int>()
    val saveResult = MutableLiveData<Int>()
    private val forgetResult = MutableLiveData<Int>()
    val dialogLiveData = MutableLiveData<AlertInfo?>()
    val configLiveData = MutableLiveData<WifiConfiguration>()

    val satelliteNetworkLive = MutableLiveData<Boolean>()

    /**
     * Matches the config against saved networks by key, skipping entries with a null SSID, and
     * returns the first match's id, or INVALID_NETWORK_ID when nothing matches or the list is
     * null.
     */
    @SuppressLint("MissingPermission")
    private fun findNetworkId(config: WifiConfiguration): Int {
        val configuredNetworks = wifiManager.configuredNetworks
        configuredNetworks?.forEach {
            if (it != null) {
                val predecessorId = it.SSID
                if (predecessorId != null && it.key == config.key) {
                    return it.networkId
                }
            }
        }
        return WifiConfiguration.INVALID_NETWORK_ID
    }

    fun observeWlanState(
        lifecycle: Lifecycle,
        activity: Context,
        registry: WifiTrackerRegistry?,
    ) {
        // The tracker follows the lifecycle as an observer, and its callbacks use postValue, so
        // they may come from any thread.
        WlanStateTracker(activity, registry).also {
            lifecycle.addObserver(it)
            it.setListener(object : WlanStateTracker.WlanListener {

                @SuppressLint("NullSafeMutableLiveData")
                override fun onAlertNetwork(info: AlertInfo?) {
                    dialogLiveData.postValue(info)
                }

                override fun onWifiConfigChanged(bssid: String?, config: WifiConfiguration) {
                    configLiveData.postValue(config)
                }
            })
            wlanTracker = it
        }
        // Registered here and removed in onCleared, so once this runs satelliteNetworkLive is
        // updated for the rest of the ViewModel's life.
        SatelliteManager.addListener(getApplication<Application>(), this)
    }

    private var wlanTracker: WlanStateTracker? = null

    /**
     * True only when isConnected holds, the current connection has a valid id, and that id equals
     * the saved id found for mConfig; for example, connected id 5 with a saved match of id 5 gives
     * true, and no saved match gives false.
     */
    fun isConnectedTo(isConnected: Boolean, mConfig: WifiConfiguration): Boolean {
        return isConnected && (wifiManager.connectionInfo?.networkId
            ?: WifiConfiguration.INVALID_NETWORK_ID).let { connectedId ->
            WifiConfiguration.INVALID_NETWORK_ID != connectedId
                    && findNetworkId(mConfig).let {
                it != WifiConfiguration.INVALID_NETWORK_ID && it == connectedId
            }
        }
    }

    fun forget(config: WifiConfiguration) {
        WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "remove by config")
        WifiGlobalManager.getInstance().removeCheckLogic()
        ThreadUtils.postOnBackgroundThread {
            // addNetwork returns the id under which the config is held, and that id goes straight
            // to removeNetwork.
            val addNetwork = wifiManager.addNetwork(config)
            wifiManager.removeNetwork(addNetwork)
            forgetResult.postValue(1)
        }
    }


    fun save(config: WifiConfiguration) {
        WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "save .")
        ThreadUtils.postOnBackgroundThread {
            // Priority is set to -1 on every save before WifiManager gets the config, and the
            // outcome lands in saveResult as 0 or 2.
            config.priority = -1
            wifiManager.save(config, ActionResultListener(saveResult))
        }
    }

    @SuppressLint("NullSafeMutableLiveData")
    fun clearFailureDialog() {
        dialogLiveData.postValue(null)
    }

    override fun onCleared() {
        super.onCleared()
        SatelliteManager.removeListener(this)
    }

    override fun onUsingSatelliteNetworkChange(usingSatellite: Boolean) {
        // setValue is used, so this callback has to arrive on the main thread, as LiveData
        // requires.
        satelliteNetworkLive.value = usingSatellite
    }

    fun connect(config: WifiConfiguration, entry: WifiEntry?, connectType: Int) {
        // The global manager hears of the attempt before either connection path starts.
        WifiGlobalManager.getInstance().notifyUserStartConnect(entry, config, true, entry?.mIsCalviTo, connectType)
        if (entry != null && entry.mIsCalviTo) {
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "connect sub wifi")
            ThreadUtils.postOnBackgroundThread {
                // Sub-network status 0 becomes 0 and any other value becomes 2, the same codes
                // ActionResultListener posts.
                entry.connectSubWlan({
                    connectResult.postValue(if (it == 0) 0 else 2)
                }, null, config)
            }
        } else {
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "connect wifi")
            ThreadUtils.postOnBackgroundThread {
                // When a saved network has the same key, its id is copied into the config and that
                // entry is updated, so connect acts on the saved id.
                val netId = findNetworkId(config)
                if (netId != WifiConfiguration.INVALID_NETWORK_ID) {
                    config.networkId = netId
                    wifiManager.updateNetwork(config)
                }
                wifiManager.connect(config, ActionResultListener(connectResult))
            }
        }
    }
}
