/*
 * Holds the LiveData that a Wi-Fi list screen observes. setup, run once with the screen's
 * lifecycle, creates three trackers whose callbacks post into the LiveData fields below. A
 * WifiPickerTracker supplies entries and Wi-Fi state, a ScannerTracker driven by it reports scan
 * start and stop, and a WlanStateTracker sends failed-connection alerts and refresh signals. The
 * connecting entry is set when the user starts a connection and is cleared at CONNECTED or
 * DISCONNECTED, or on reset. Satellite use is followed from the first getSatelliteLiveData call
 * until onCleared removes the listener.
 */
package app.valreria.settings

import com.oplus.wirelesssettings.wifi.savedaccesspoints2.ElapsedRealtimeClock
import com.oplus.wirelesssettings.utils.SatelliteManager
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.wifi.AlertInfo
import com.android.settingslib.utils.ThreadUtils
import com.android.wifitrackerlib.WifiEntry
import com.android.wifitrackerlib.WifiPickerTracker
import com.oplus.settingslib.wifi.WlanStateTracker
import com.oplus.wifitrackerlib.ScannerTracker
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.assistant.WlanAssistantController
import wifi.WifiGlobalManager
import java.time.ZoneOffset

/**
 * The Wi-Fi list of a screen: the connected entry and the others, the scan and switch state, the
 * connection state and the failed connections, from a WifiPickerTracker and a WlanStateTracker
 * bound to the screen's lifecycle.
 */
class WifiViewModel(application: Application) : AndroidViewModel(application),
    WlanAssistantController.ResetConnectFailInfo {

    companion object {
        private const val TAG = "WS_WLAN_WifiViewModel"
        /**
         * Passed to the picker tracker as its maximum scan age and scan interval: 15 seconds and
         * 10 seconds.
         */
        private const val MAX_SCAN_AGE_MILLIS = 15_000L
        private const val SCAN_INTERVAL_MILLIS = 10_000L
    }

    private val wifiManager = application.getSystemService(WifiManager::class.java)!!
    private var pickerTracker: WifiPickerTracker? = null
    private var scannerTracker: ScannerTracker? = null
    private var wlanStateTracker: WlanStateTracker? = null
    private val wifiEntries = MutableLiveData<Pair<WifiEntry?, List<WifiEntry>?>>()
    private val scanningState = MutableLiveData<Boolean>()
    private val networkInfo = MutableLiveData<Pair<NetworkInfo?, WifiInfo?>>()
    private val failingConnection = MutableLiveData<AlertInfo?>()
    private val assistantRefresh = MutableLiveData<Boolean>()
    private val connectionRefreshed = MutableLiveData<Boolean>()
    private val toolbarMenuState = MutableLiveData<Boolean>()
    private val wifiSwitchDisabled = MutableLiveData<Boolean>()
    private val satelliteUsing = MutableLiveData<Boolean>()
    private val satelliteListener = object : SatelliteManager.SatelliteStateChangeListener {
        override fun onUsingSatelliteNetworkChange(isUsing: Boolean) {
            satelliteUsing.postValue(isUsing)
        }
    }

    /** The entry the user is connecting to, until the attempt ends or the state is reset. */
    var connectingEntry: WifiEntry? = null
        private set

    fun setup(lifecycle: Lifecycle, activity: Context) {
        // Repeat calls return early, so the first lifecycle and context stay bound and no second
        // set of trackers or listeners is created.
        if (pickerTracker != null) return
        val tracker = WifiPickerTracker(lifecycle, activity, wifiManager,
            activity.getSystemService(ConnectivityManager::class.java), Handler(Looper.getMainLooper()),
            ThreadUtils.getThreadHandler(), ElapsedRealtimeClock(ZoneOffset.UTC), MAX_SCAN_AGE_MILLIS, SCAN_INTERVAL_MILLIS,
            object : WifiPickerTracker.WifiPickerTrackerCallback {
                // When pickerTracker is still null, the manager's own state is used instead.
                override fun onWifiStateChanged() = onWifiState(pickerTracker?.wifiState ?: wifiManager.wifiState)

                override fun onWifiEntriesChanged() = publishEntries()

                override fun onNumSavedNetworksChanged() = publishEntries()

                override fun onNumSavedSubscriptionsChanged() = publishEntries()
            })
        pickerTracker = tracker
        tracker.addNetworkStateChangedListener { info, wifiInfo ->
            networkInfo.postValue(Pair(info, wifiInfo))
            // Either end of an attempt clears connectingEntry, while intermediate states such as
            // CONNECTING leave it in place.
            if (info?.detailedState == NetworkInfo.DetailedState.CONNECTED
                || info?.detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                connectingEntry = null
            }
        }
        scannerTracker = ScannerTracker(lifecycle, tracker).apply {
            callback = object : ScannerTracker.ScanCallback {
                override fun onScanStart() = scanningState.postValue(true)

                override fun onScanStop() = scanningState.postValue(false)
            }
        }
        wlanStateTracker = WlanStateTracker(activity, tracker).also {
            lifecycle.addObserver(it)
            it.setListener(object : WlanStateTracker.WlanListener {
                override fun onAlertNetwork(alertInfo: AlertInfo?) {
                    failingConnection.postValue(alertInfo)
                }

                override fun onStateRefresh() {
                    assistantRefresh.postValue(true)
                }

                override fun onWifiChanged() {
                    connectionRefreshed.postValue(true)
                }
            })
        }
        // Publishes the current state right away rather than waiting for the first state callback.
        onWifiState(wifiManager.wifiState)
    }

    private fun onWifiState(state: Int) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onWifiState $state")
        // For example, WIFI_STATE_ENABLING gives menu false, switch disabled true and an empty
        // list, while WIFI_STATE_ENABLED gives menu true and switch enabled and leaves the list to
        // publishEntries.
        toolbarMenuState.postValue(state == WifiManager.WIFI_STATE_ENABLED)
        wifiSwitchDisabled.postValue(state == WifiManager.WIFI_STATE_ENABLING
            || state == WifiManager.WIFI_STATE_DISABLING)
        if (state != WifiManager.WIFI_STATE_ENABLED) {
            wifiEntries.postValue(Pair(null, emptyList()))
        }
    }

    private fun publishEntries() {
        val tracker = pickerTracker ?: return
        // Entry updates are dropped while Wi-Fi is not enabled, so the empty list posted by
        // onWifiState is not overwritten.
        if (tracker.wifiState != WifiManager.WIFI_STATE_ENABLED) return
        wifiEntries.postValue(Pair(tracker.connectedWifiEntry, tracker.wifiEntries))
    }

    fun startScan() {
        // The tracker's scan is requested even when Wi-Fi is off, while the manager's own scan
        // only runs when it is on.
        scannerTracker?.requestScan()
        if (wifiManager.isWifiEnabled) {
            wifiManager.startScan()
        }
    }

    fun stopScan() {
        scannerTracker?.onStop()
    }

    /** How many access points the list shows, the connected one included. */
    val apCount: Int
        get() = wifiEntries.value?.let { (it.second?.size ?: 0) + (if (it.first != null) 1 else 0) } ?: 0

    fun getScanningState(): LiveData<Boolean> = scanningState

    fun getWifiEntries(): LiveData<Pair<WifiEntry?, List<WifiEntry>?>> = wifiEntries

    fun getNetworkInfo(): LiveData<Pair<NetworkInfo?, WifiInfo?>> = networkInfo

    fun getFailingConnection(): LiveData<AlertInfo?> = failingConnection

    fun getAssistantRefresh(): LiveData<Boolean> = assistantRefresh

    fun getConnectionRefreshed(): LiveData<Boolean> = connectionRefreshed

    fun getToolbarMenuState(): LiveData<Boolean> = toolbarMenuState

    fun getWifiSwitchDisabled(): LiveData<Boolean> = wifiSwitchDisabled

    /** The assistant's state of the entry (WlanStateTracker.getWlanState); 0 before setup. */
    fun getWlanState(entry: WifiEntry?): Int = wlanStateTracker?.getWlanState(entry) ?: 0

    /** Marks the start of a connection the user asked for, so its outcome is checked. */
    fun setConnectingEntry(entry: WifiEntry? = null, connectType: Int = -1) {
        connectingEntry = entry
        // The state tracker is told of a user connection even when entry is null. The global
        // manager is notified only for a real entry, with isSaved false and the connect type as
        // rank.
        wlanStateTracker?.markUserConnect()
        if (entry != null) {
            WifiGlobalManager.getInstance().notifyUserStartConnect(entry, isSaved = false, rank = connectType)
        }
    }

    /** Drops the connection attempt and the failure shown for it. */
    fun resetSelection() {
        connectingEntry = null
        // Posting null clears the failure alert that observers show.
        failingConnection.postValue(null)
    }

    /** Clears the state kept for the list, as when Wi-Fi goes off. */
    fun resetState() {
        resetSelection()
        // Also removes the global manager's check logic, which resetSelection alone leaves in
        // place.
        WifiGlobalManager.getInstance().removeCheckLogic()
    }

    /**
     * The assistant's reset request only drops the selection and does not touch the global check
     * logic.
     */
    override fun reset() = resetSelection()

    /**
     * Whether the satellite network is in use; followed from the first call until the view model
     * is cleared.
     */
    fun getSatelliteLiveData(): LiveData<Boolean> {
        // A null value marks the first call. setValue here requires the main thread, and the
        // listener is added only once because the value is non-null afterwards.
        if (satelliteUsing.value == null) {
            satelliteUsing.value = SatelliteManager.isSatelliteUsing(getApplication())
            SatelliteManager.addListener(getApplication(), satelliteListener)
        }
        return satelliteUsing
    }

    override fun onCleared() {
        super.onCleared()
        // Pairs with the registration in getSatelliteLiveData so the application-scoped listener
        // does not outlive the view model.
        SatelliteManager.removeListener(satelliteListener)
    }
}
