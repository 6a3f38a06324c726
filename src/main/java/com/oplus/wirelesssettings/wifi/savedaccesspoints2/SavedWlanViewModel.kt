/*
 * Keeps the list for the saved WLAN screen. A SavedNetworkTracker running on a private background
 * thread reports saved and subscription entries. These are cached in two LiveData, filtered by the
 * passpoint and standard visibility settings, sorted, and posted to entries. startTracking must be
 * called with a lifecycle before any list appears. forgetWlanByNetworkIds runs forgets on the same
 * thread and republishes afterwards. The thread is started in init and quit in onCleared, so the
 * model owns it for its whole life. A change to the passpoint setting also republishes the list.
 */
package com.oplus.wirelesssettings.wifi.savedaccesspoints2

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import com.android.wifitrackerlib.PasspointWifiEntry
import com.android.wifitrackerlib.SavedNetworkTracker
import com.android.wifitrackerlib.StandardWifiEntry
import com.android.wifitrackerlib.WifiEntry
import com.oplus.wirelesssettings.api.WifiManagerNative
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.controller.SettingsUriChangeListenerController
import app.valreria.settings.BackupUtils
import java.time.Clock
import java.time.ZoneOffset

class SavedWlanViewModel(application: Application) : AndroidViewModel(application),
    SavedNetworkTracker.SavedNetworkTrackerCallback {
    /**
     * Merged, filtered and sorted list observed by the UI; it is written only with postValue, so
     * it can be updated from the work thread.
     */
    private val entriesLiveData: MutableLiveData<List<WifiEntry>> =
        MutableLiveData<List<WifiEntry>>()
    private var savedNetworkTracker: SavedNetworkTracker? = null
    /**
     * Latest raw saved list from the tracker; it is written with setValue, so its callback must
     * arrive on the main thread.
     */
    private val savedEntriesLiveData: MutableLiveData<List<WifiEntry>> =
        MutableLiveData<List<WifiEntry>>()
    private val subscriptionEntriesLiveData: MutableLiveData<List<WifiEntry>> =
        MutableLiveData<List<WifiEntry>>()
    private var workThread: HandlerThread? = null
    private var workHandler: Handler? = null
    /**
     * Tracker timestamps and scan ages are measured in time since boot through this clock.
     */
    private val clock: Clock = ElapsedRealtimeClock(ZoneOffset.UTC)

    /**
     * Set when an entry without a valid network id is forgotten; the next forget result then posts
     * one tracker restart to reload data and clears it.
     */
    private var needsRefresh: Boolean = false
    /**
     * Guards against overlapping forget batches: a call made while a batch is queued or running is
     * dropped, and that call's callback is never invoked.
     */
    private var isForgetting: Boolean = false

    init {
        // Background thread that drives the tracker and the forget operations
        val thread = HandlerThread(
            "WS_WLAN_SavedWlan{" + Integer.toHexString(System.identityHashCode(this)) + "}",
            Process.THREAD_PRIORITY_BACKGROUND
        )
        thread.start()
        workHandler = Handler(thread.looper)
        workThread = thread
    }

    val entries: MutableLiveData<List<WifiEntry>>
        get() = entriesLiveData

    interface ForgetCallback {
        fun onForgetFinished()
    }

    /**
     * Entries are forgotten one by one on the work thread. The flag is cleared and the list
     * republished once the loop ends, which can be before the per-entry forget results arrive. A
     * null or empty set still republishes and calls back.
     */
    fun forgetWlanByNetworkIds(networkIds: Set<WifiEntry>?, callback: ForgetCallback?) {
        if (this.isForgetting) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "forgetWlanByNetworkIdsOnWorkThread, busy"
            )
            return
        }
        this.isForgetting = true
        WirelessLogUtils.logDebugIfEnabled(TAG, "forgetWlanByNetworkIdsOnWorkThread, start")
        if (workHandler != null) {
            workHandler!!.post(Runnable {
                if (networkIds != null && !networkIds.isEmpty()) {
                    for (entry: WifiEntry in networkIds) {
                        val networkId: Int? = entry.wifiConfiguration?.networkId
                        // Example: an entry whose wifiConfiguration is null, or whose networkId is
                        // -1, sets needsRefresh but is still passed to forgetEntry.
                        if (networkId == null || networkId == -1) {
                            needsRefresh = true
                            WirelessLogUtils.logDebugIfEnabled(
                                TAG,
                                "wifi is invalid, we need to take the initiative to refresh the data"
                            )
                        }
                        forgetEntry(entry)
                    }
                }
                WirelessLogUtils.logDebugIfEnabled(TAG, "forgetWlanByNetworkIdsOnWorkThread, done")
                this.isForgetting = false
                publishEntries()
                if (callback != null) {
                    callback.onForgetFinished()
                }
            })
        }
    }

    private fun forgetEntry(entry: WifiEntry) {
        // In the forget result callback, the entry's configuration is dispatched to
        // WifiManagerNative. If a refresh was requested, handleOnStart is posted to the work
        // thread and the flag is reset, so one reload happens per request.
        entry.forget { status ->
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "forgetNetwork: " + WirelessLogUtils.maskIfEnabled(entry.title) + ", result status: " + status
            )
            val bundle: Bundle = Bundle()
            bundle.putParcelable("config", entry.wifiConfiguration)
            WifiManagerNative.settingsDispatchOplusWifi(2, bundle)
            if (this.needsRefresh) {
                if (workHandler != null) {
                    workHandler!!.post(Runnable { if (savedNetworkTracker != null) savedNetworkTracker!!.handleOnStart() })
                }
                this.needsRefresh = false
            }
        }
    }

    /**
     * Reads both cached lists, removes hidden types via mergeEntries, sorts by WifiEntry's natural
     * order and posts the result. If the sort throws, the error is logged and the list is posted
     * in whatever order it was left.
     */
    private fun publishEntries() {
        val savedEntries: List<WifiEntry>? = savedEntriesLiveData.getValue()
        val subscriptionEntries: List<WifiEntry>? = subscriptionEntriesLiveData.getValue()
        val enablePasspoint: Boolean = BackupUtils.shouldShowPasspoint(getApplication<Application>())
        val enableStandard: Boolean = BackupUtils.shouldShowStandard(getApplication<Application>())
        val resultList: ArrayList<WifiEntry> =
            mergeEntries(savedEntries, subscriptionEntries, enablePasspoint, enableStandard)
        try {
            resultList.sort()
        } catch (e: IllegalArgumentException) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "onWifiEntryListChanged: Collections.sort() err: " + e.message
            )
        }
        // Whole entries are logged only when masking is off; titles elsewhere go through
        // maskIfEnabled.
        if (WirelessLogUtils.isMaskDisabled()) {
            for (wifiEntry: WifiEntry in resultList) {
                WirelessLogUtils.logDebugIfEnabled(TAG, wifiEntry.toString())
            }
        }
        this.entriesLiveData.postValue(resultList)
    }

    /**
     * Quitting the looper and clearing the handler discards queued forgets and refreshes, so their
     * callbacks never run.
     */
    override fun onCleared() {
        super.onCleared()
        if (this.workThread != null) {
            this.workThread!!.quit()
        }
        if (this.workHandler != null) {
            this.workHandler!!.removeCallbacksAndMessages(null)
        }
    }

    override fun onWifiStateChanged() {
    }

    /**
     * Caches only the saved list and republishes; the subscription cache keeps its previous value.
     */
    override fun onSavedWifiEntriesChanged() {
        if (this.savedNetworkTracker != null) {
            savedEntriesLiveData.setValue(this.savedNetworkTracker!!.savedWifiEntries)
        }
        publishEntries()
    }

    override fun onSubscriptionWifiEntriesChanged() {
        if (this.savedNetworkTracker != null) {
            subscriptionEntriesLiveData.setValue(this.savedNetworkTracker!!.subscriptionWifiEntries)
        }
        publishEntries()
    }

    /**
     * Clears pending work, then builds a tracker bound to the given lifecycle. It delivers
     * callbacks on the main looper and does its work on the worker thread's handler. Scan results
     * older than 15000 ms are ignored, and scans run every 10000 ms.
     */
    fun startTracking(lifecycle: Lifecycle) {
        if (workHandler != null) {
            workHandler!!.removeCallbacksAndMessages(null)
        }
        if (workThread != null) {
            val context: Context = getApplication<Application>()
            savedNetworkTracker = SavedNetworkTracker(
                lifecycle,
                context,
                context.getSystemService(WifiManager::class.java),
                context.getSystemService(ConnectivityManager::class.java),
                Handler(Looper.getMainLooper()),
                workThread!!.threadHandler,
                clock,
                MAX_SCAN_AGE_MILLIS,
                SCAN_INTERVAL_MILLIS,
                this@SavedWlanViewModel
            )
            if (workHandler != null) {
                // Watches the "wifi_passpoint_enabled_state" setting on the work handler for the
                // same lifecycle, so a change republishes the list and re-reads the passpoint
                // filter.
                SettingsUriChangeListenerController(
                    context,
                    lifecycle,
                    workHandler!!,
                    arrayOf<String>(
                        "wifi_passpoint_enabled_state"
                    ),
                    object : SettingsUriChangeListenerController.UriChangeListener {
                        override fun onChange() {
                            WirelessLogUtils.logDebugIfEnabled(
                                TAG,
                                "mPasspointSwitchObserver, change"
                            )
                            publishEntries()
                        }
                    })
            }
        }
    }

    fun refreshEntries() {
        publishEntries()
    }

    companion object {
        private const val TAG: String = "WS_WLAN_SavedWlan"
        private const val MAX_SCAN_AGE_MILLIS = 15000L
        private const val SCAN_INTERVAL_MILLIS = 10000L

        /**
         * Saved entries come first, then subscription entries, each in its given order, and null
         * lists add nothing. A disabled flag removes only its own type; other WifiEntry subclasses
         * always pass. Example: enablePasspoint=false and enableStandard=true drops every
         * PasspointWifiEntry from both lists.
         */
        fun mergeEntries(
            savedEntries: List<WifiEntry>?,
            subscriptionEntries: List<WifiEntry>?,
            enablePasspoint: Boolean,
            enableStandard: Boolean
        ): ArrayList<WifiEntry> {
            val resultList: ArrayList<WifiEntry> = ArrayList<WifiEntry>()
            val isShown = { entry: WifiEntry ->
                (enablePasspoint || entry !is PasspointWifiEntry) && (enableStandard || entry !is StandardWifiEntry)
            }
            if (savedEntries != null) {
                resultList.addAll(savedEntries.filter(isShown))
            }
            if (subscriptionEntries != null) {
                resultList.addAll(subscriptionEntries.filter(isShown))
            }
            return resultList
        }

        /**
         * Standard entries sort before passpoint ones, otherwise entries sort by title. Example: a
         * StandardWifiEntry titled "Zed" against a PasspointWifiEntry titled "Alpha" returns -1.
         */
        fun compareEntries(self: WifiEntry, other: WifiEntry): Int {
            if (self is PasspointWifiEntry && other is StandardWifiEntry) {
                return 1
            } else if (self is StandardWifiEntry && other is PasspointWifiEntry) {
                return -1
            }
            val title: String = self.getTitle()
            val title1: String = other.getTitle()
            return compareTitles(title, title1)
        }

        /**
         * Empty titles sort before non-empty ones, and two empty titles are equal. Otherwise
         * String.compareTo is used, which is case-sensitive, so "Zeta" sorts before "alpha".
         */
        private fun compareTitles(title: String, title1: String): Int {
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(title1)) {
                return 0
            } else if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(title1)) {
                return 1
            } else if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(title1)) {
                return -1
            }
            return if (title != title1) title.compareTo(title1) else 0
        }
    }
}
