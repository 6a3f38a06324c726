/*
 * Exposes LiveData for the CalviTo screen, built from WifiPickerTracker, WlanStateTracker,
 * ScannerTracker and CalviToTracker. init must be called before the other methods. It ties the
 * trackers to the given lifecycle, follows the primary connected entry, and keeps the scored entry
 * list that CalviToTracker reports. refreshConnectedEntry and refreshEntriesPair check
 * wifiEnabledLiveData first: when the feature is off, or nothing is connected, observers receive
 * null instead of lists. Most values are posted from callbacks or background threads, so observers
 * get them asynchronously. The satellite listener added in init is removed in onCleared.
 */
package app.calvito

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.net.NetworkInfo
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.wifi.AlertInfo
import com.android.settings.wifi.WifiPickerTrackerHelper
import com.android.settingslib.core.lifecycle.Lifecycle
import com.android.settingslib.utils.ThreadUtils
import com.android.wifitrackerlib.WifiEntry
import com.android.wifitrackerlib.WifiPickerTracker
import com.oplus.settingslib.wifi.WlanStateTracker
import com.oplus.wifitrackerlib.ScannerTracker
import com.oplus.wirelesssettings.UserActionStatistics
import com.oplus.wirelesssettings.utils.SatelliteManager
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.wifi.assistant.WlanAssistantController
import com.oplus.wirelesssettings.wifi.sub.CalviToTracker
import wifi.WifiGlobalManager

class CalviToViewModel constructor(
    application: Application
) : AndroidViewModel(application), SatelliteManager.SatelliteStateChangeListener {
    private var wifiPickerTracker: WifiPickerTracker? = null
    private var wifiPickerTrackerHelper: WifiPickerTrackerHelper? = null
    private var calviToTracker: CalviToTracker? = null
    private var connectedEntry: WifiEntry? = null
    private var wlanStateTracker: WlanStateTracker? = null
    /**
     * Holds the CalviTo on/off state. It is seeded from isFeatureSupported when the object is
     * built, and refresh and setCalviToEnabled keep it current.
     */
    private val wifiEnabledLiveData: MutableLiveData<Boolean> =
        MutableLiveData<Boolean>(
            CalviToTracker.isFeatureSupported(
                getApplication<Application>()
            )
        )

    private val entriesLiveData = MutableLiveData<List<WifiEntry>>()

    private val connectedLiveData = MutableLiveData<Boolean>()

    /**
     * Null while the feature is off or no primary entry is connected. Otherwise first is the max
     * score and second is the entry list from CalviToTracker.
     */
    private val entriesPairLiveData = MutableLiveData<Pair<Int, List<WifiEntry>>?>()

    /**
     * Holds an entry together with the alert aimed at it. clearEntryLiveData resets it to null.
     */
    private var entryLiveData = MutableLiveData<Pair<WifiEntry?, AlertInfo?>>()

    // 是否在扫描
    private var scannerTracker: ScannerTracker? = null
    private val scanningLiveData = MutableLiveData<Boolean>()

    // 二级网络状态
    private val networkInfoLiveData = MutableLiveData<Pair<String?, NetworkInfo?>>()

    /**
     * The last list from onEntriesUpdated. It is kept even while unpublished, so
     * refreshEntriesPair can post it again when the feature or the connection changes.
     */
    private var entriesPair: Pair<Int, List<WifiEntry>>? = null

    private val satelliteLiveData = MutableLiveData<Boolean>()
    /**
     * The first refresh only clears this flag, because the feature state was read when the object
     * was built.
     */
    private var firstLoad = true

    fun getWifiEntryState(wifiEntry: WifiEntry): Int {
        // Returns 0 before init has created the state tracker.
        return wlanStateTracker?.getWlanState(wifiEntry) ?: 0
    }

    fun init(lifecycle: Lifecycle, activity: Context) {
        wifiPickerTrackerHelper = WifiPickerTrackerHelper(
            lifecycle, activity,
            object : WifiPickerTracker.WifiPickerTrackerCallback {
                override fun onWifiStateChanged() {

                }

                override fun onWifiEntriesChanged() {
                    // Runs on a background thread, so every refresh inside it uses postValue.
                    ThreadUtils.postOnBackgroundThread {
                        val currentConnectedWifiEntry = wifiPickerTracker?.connectedWifiEntry
                        // 两次连接的一样，没有必要刷新
                        if (currentConnectedWifiEntry == null || connectedEntry == null ||
                                currentConnectedWifiEntry.key != connectedEntry?.key) {
                            // Refreshes whenever either entry is null or the keys differ. Seeing
                            // the same non-null key twice skips the posts.
                            connectedEntry = currentConnectedWifiEntry
                            refreshConnectedEntry()
                            refreshEntriesPair()
                        }
                    }
                    // Runs on the calling thread right away, so it may run before the background
                    // comparison above has finished.
                    calviToTracker?.forceUpdate()
                }

                override fun onNumSavedNetworksChanged() {

                }

                override fun onNumSavedSubscriptionsChanged() {

                }
            })
        wifiPickerTracker = wifiPickerTrackerHelper?.wifiPickerTracker
        wifiPickerTracker?.let {
            // Scan callbacks exist only when the helper produced a tracker; otherwise
            // scanningLiveData never gets a value.
            scannerTracker = ScannerTracker(lifecycle, it)
            scannerTracker?.callback = (object : ScannerTracker.ScanCallback {
                override fun onScanStart() {
                    scanningLiveData.postValue(true)
                }

                override fun onScanStop() {
                    scanningLiveData.postValue(false)
                }
            })
        }
        wlanStateTracker = WlanStateTracker(activity, wifiPickerTracker)
        // Added as a lifecycle observer so it follows the screen's lifecycle. The non-null
        // assertion holds because the tracker was assigned on the line above.
        lifecycle.addObserver(wlanStateTracker!!)
        wlanStateTracker?.setListener(object : WlanStateTracker.WlanListener {
            override fun onAlertNetwork(alertInfo: AlertInfo?) {

            }

            override fun onStateRefresh() {
                // Posts true on every refresh, so observers treat it as a signal to refresh rather
                // than as a state.
                connectedLiveData.postValue(true)
                calviToTracker?.refreshAll()
            }

            override fun onWifiChanged() {
            }
        })
        calviToTracker = CalviToTracker(getApplication<Application>(), lifecycle,
        object : CalviToTracker.Callback {
            override fun onAlert(alertInfo: AlertInfo?) {
                alertInfo ?: return
                // Alerts are matched by key against the last stored list. An alert that arrives
                // before any onEntriesUpdated, or whose entry is not in the list, is dropped.
                entriesPair?.let {
                    val wifiEntry: WifiEntry? = WlanAssistantController.findWifiEntry(
                        it.second,
                        alertInfo.entry?.key
                    )
                    wifiEntry ?: return
                    entryLiveData.postValue(Pair(wifiEntry, alertInfo))
                }
            }

            override fun onNetworkChanged(detailInfo: NetworkInfo?, key: String?) {
                networkInfoLiveData.postValue(Pair(key, detailInfo))
            }

            override fun onEntriesUpdated(maxScore: Int, entries: List<WifiEntry>?) {
                // A null list becomes an empty one, so entriesPair.second is never null.
                entriesPair = Pair(maxScore, entries ?: emptyList())
                refreshEntriesPair()
            }

            override val currentEntry: WifiEntry?
                get() = connectedEntry

            override val entries: List<WifiEntry>?
                get() = wifiPickerTracker?.wifiEntries

            // Answers with isConnected, which compares the connected entry's WLAN state with 1.
            override val isNeedAuth: Boolean
                get() = isConnected
        })
        SatelliteManager.addListener(getApplication<Application>(), this)
        // Reports the stored dual STA setting once on each init call.
        reportSwitchOn()
    }

    val isConnected: Boolean
        get() {
            // With no tracker the state is null, so the result is false.
            val state = wlanStateTracker?.getWlanState(connectedEntry)
            return state == 1
        }

    fun clearCalviTo(key: String) {
        calviToTracker?.selectEntryKey(key)
    }

    fun stopScanning() {
        // Asks ScannerTracker for a scan, and does nothing before init.
        scannerTracker?.requestScan()
    }

    @SuppressLint("VisibleForTests")
    fun refresh() {
        // Later calls read the support flag again. If it differs from the LiveData (for example,
        // true stored and false read), the full setCalviToEnabled(false) path runs; otherwise only
        // an update is scheduled.
        if (!firstLoad) {
            val supported = CalviToTracker.isFeatureSupported(getApplication<Application>())
            if (supported != wifiEnabledLiveData.value) {
                setCalviToEnabled(supported)
            } else {
                calviToTracker?.scheduleUpdate()
            }
        }
        firstLoad = false
    }

    @SuppressLint("NullSafeMutableLiveData")
    fun clearEntryLiveData() {
        entryLiveData.postValue(null)
    }

    override fun onCleared() {
        super.onCleared()
        SatelliteManager.removeListener(this)
    }

    override fun onUsingSatelliteNetworkChange(isUsingSatellite: Boolean) {
        // setValue must be called on the main thread, so this listener callback has to arrive
        // there.
        satelliteLiveData.setValue(isUsingSatellite)
    }

    fun connectWifi(wifiEntry: WifiEntry) {
        // 发起连接
        WifiGlobalManager.getInstance()
            .notifyUserStartConnect(wifiEntry, null, false, true)
        clearCalviTo(wifiEntry.key)
        wifiEntry.connect(null)
    }

    fun setCalviToEnabled(enabled: Boolean) {
        // The tracker is switched first. setValue then updates the LiveData at once on the main
        // thread, so the refresh helpers below read the new value.
        calviToTracker?.setCalviToEnabled(getApplication<Application>(), enabled)
        reportDualSwitch(enabled)
        wifiEnabledLiveData.setValue(enabled)
        refreshConnectedEntry()
        // Clears entry states before refreshEntriesPair posts null for a disabled feature.
        resetCalviToState(enabled)
        refreshEntriesPair()
    }

    fun getEntryLiveData(): MutableLiveData<Pair<WifiEntry?, AlertInfo?>> {
        return entryLiveData
    }

    fun getEntriesLiveData(): MutableLiveData<List<WifiEntry>> {
        return entriesLiveData
    }

    fun getConnectedLiveData(): MutableLiveData<Boolean> {
        return connectedLiveData
    }

    fun getSatelliteLiveData(): MutableLiveData<Boolean> {
        return satelliteLiveData
    }

    fun getScanningLiveData(): MutableLiveData<Boolean> {
        return scanningLiveData
    }

    fun getEntriesPairLiveData(): MutableLiveData<Pair<Int, List<WifiEntry>>?> {
        return entriesPairLiveData
    }

    fun getNetworkInfoLiveData(): MutableLiveData<Pair<String?, NetworkInfo?>> {
        return networkInfoLiveData
    }

    fun getWifiEnabledLiveData(): MutableLiveData<Boolean> {
        return wifiEnabledLiveData
    }

    // 重置二级网络状态
    private fun resetCalviToState(enabled: Boolean) {
        // Runs only when disabling. Enabling leaves the states for CalviToTracker to set.
        if (!enabled) {
            entriesPair?.second?.forEach { wifiEntry ->
                wifiEntry.mCalviToConnectionState = CalviToTracker.CalviToConnectionState.SUB_WIFI_NONE
            }
        }
    }

    // 主网络切换需要刷新主网络状态
    @SuppressLint("NullSafeMutableLiveData")
    private fun refreshConnectedEntry() {
        // Nothing is posted while the value is null. When enabled, it posts a list of zero or one
        // entries; when disabled, it posts null.
        wifiEnabledLiveData.value?.let {
            if (it) {
                val entry = connectedEntry
                val entryList = if (entry == null)
                    emptyList<WifiEntry>() else arrayListOf(entry)
                entriesLiveData.postValue(entryList)
                connectedLiveData.postValue(true)
            } else {
                entriesLiveData.postValue(null)
            }
        }
    }

    // Wifi开关切换或主网络切换时需要刷新Wifi2
    @SuppressLint("NullSafeMutableLiveData")
    private fun refreshEntriesPair() {
        wifiEnabledLiveData.value?.let {
            // For example, enabled but with connectedEntry null posts null, which hides the
            // secondary list.
            if (it && connectedEntry != null) {
                entriesPairLiveData.postValue(entriesPair)
            } else {
                entriesPairLiveData.postValue(null)
            }
        }
    }

    /**
     * Reports the new switch state as "1" or "0" under dual_switch_state. reportSwitchOn uses the
     * same group with another event id and reads the stored setting instead.
     */
    private fun reportDualSwitch(enabled: Boolean) {
        UserActionStatistics.reportEventWithParam(
            getApplication<Application>(),
            "2010204",
            2010204012,
            "dual_switch_state",
            if (enabled) "1" else "0"
        )
    }

    private fun reportSwitchOn() {
        val dualStaOn = SettingsUtils.isDualStaOn(getApplication<Application>())
        UserActionStatistics.reportEventWithParam(
            getApplication<Application>(),
            "2010204",
            2010204011,
            "dual_switch_state",
            if (dualStaOn) "1" else "0"
        )
    }
}
