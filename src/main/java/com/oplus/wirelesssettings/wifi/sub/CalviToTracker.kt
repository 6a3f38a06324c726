/*
 * Builds the entry list for the secondary Wi-Fi on a background thread and sends it back through
 * Callback. Every event from CalviToStateTracker calls scheduleUpdate, which posts
 * MSG_FORCE_UPDATE once. The worker reads callback.entries and queues MSG_UPDATE_ENTRIES, and
 * updateEntries turns the native network state into a state code. When the network is usable,
 * updateEntries keeps only entries whose scan keys appear in the secondary scan results, marks
 * their connection state and calls onEntriesUpdated on the worker thread. The shared flag
 * immediateUpdate lets the first update after a user action or resume run at once; later updates
 * wait WIFI_UPDATE_INTERVAL.
 */
package com.oplus.wirelesssettings.wifi.sub

import android.content.Context
import android.net.NetworkInfo
import android.net.NetworkInfo.DetailedState
import android.net.wifi.ScanResult
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import android.text.TextUtils
import android.util.ArraySet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.android.wifitrackerlib.StandardWifiEntry
import com.android.wifitrackerlib.StandardWifiEntry.ScanResultKey
import com.android.wifitrackerlib.WifiEntry
import com.oplus.wirelesssettings.api.WifiManagerNative
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.sub.CalviToTracker.CalviToConnectionState.*
import java.util.stream.Collectors
import app.wifi.AlertInfo

open class CalviToTracker(
    private val context: Context,
    lifecycle: Lifecycle,
    callback: Callback?
): CalviToStateTracker.Listener, LifecycleObserver {

    /**
     * Runs every message and, because its handler is passed to CalviToStateTracker, that tracker's
     * broadcasts too; it is quit in onDestroy.
     */
    private val workerThread = HandlerThread("WS_WLAN_CalviToTracker", Process.THREAD_PRIORITY_BACKGROUND)
    private val handler: Handler
    private val stateTracker: CalviToStateTracker
    var callback: Callback? = callback
        private set
    /**
     * True after a resume or user action; updateEntries clears it, so later updates are delayed
     * and merged.
     */
    private var immediateUpdate: Boolean = true
    /**
     * Key of the entry the user picked; while it is set, that entry shows as connecting by user.
     */
    private var targetKey = ""

    interface Callback {
        val isNeedAuth: Boolean
        val currentEntry: WifiEntry?
        fun onEntriesUpdated(state: Int, entries:List<WifiEntry>?)
        fun onNetworkChanged(info: NetworkInfo?, key: String?)
        fun onAlert(info: AlertInfo?)
        val entries: List<WifiEntry>?
    }

    /**
     * An alert ends any user-started connect, so the target is dropped and the next rebuild is
     * immediate.
     */
    override fun onAlert(info: AlertInfo) {
        immediateUpdate = true
        targetKey = ""
        callback?.onAlert(info)
        scheduleUpdate()
    }

    /**
     * Only posts work to the worker, so the network callback runs before the list is rebuilt.
     */
    override fun onNetworkStateChanged(networkInfo: NetworkInfo, configKey: String?) {
        scheduleUpdate()
        callback?.onNetworkChanged(networkInfo, configKey)
    }

    override fun onStateReset() {
        scheduleUpdate()
    }

    override fun onP2pStateChanged(state: Int) {
        scheduleUpdate()
    }

    override fun onAssistantChanged() {
        scheduleUpdate()
    }

    /**
     * Resets the tracker's cached key and validation, so the chosen entry is matched by targetKey
     * rather than by an old connection.
     */
    fun selectEntryKey(key: String) {
        immediateUpdate = true
        targetKey = key
        stateTracker.reset()
        scheduleUpdate()
    }

    /**
     * Drops all pending work before quitting; messages sent after quit are not delivered.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        workerThread.quit()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        immediateUpdate = true
    }

    /**
     * Pending rebuilds are discarded; the state tracker stays registered until its own ON_PAUSE.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        handler.removeMessages(MSG_UPDATE_ENTRIES)
        handler.removeMessages(MSG_FORCE_UPDATE)
    }

    /**
     * A null list makes the handler read callback.entries when the message runs.
     */
    fun forceUpdate() {
        sendUpdateMessage(null)
    }

    fun refreshAll() {
        scheduleUpdate()
    }

    /**
     * Replaces any pending update so only the latest list is built; for example, three calls 100
     * ms apart while immediateUpdate is false produce one rebuild about 300 ms after the last
     * call.
     */
    open fun sendUpdateMessage(entries: List<WifiEntry>?) {
        handler.removeMessages(MSG_UPDATE_ENTRIES)
        val message = Message.obtain()
        message.what = MSG_UPDATE_ENTRIES
        message.obj = entries
        if (immediateUpdate) {
            handler.sendMessage(message)
        } else {
            handler.sendMessageDelayed(message, WIFI_UPDATE_INTERVAL)
        }
    }

    /**
     * At most one force message is queued, so bursts of state events cost one read of the entries.
     */
    open fun scheduleUpdate() {
        if (handler.hasMessages(MSG_FORCE_UPDATE).not()) {
            handler.sendEmptyMessage(MSG_FORCE_UPDATE)
        }
    }

    fun setCalviToEnabled(context: Context, enable: Boolean) {
        immediateUpdate = true
        targetKey = ""
        setFeatureEnabled(context, enable)
    }

    private fun updateEntries(entries: List<WifiEntry>?) {
        // Cleared before the early return, so even without a callback later updates are delayed.
        immediateUpdate = false
        val callback = callback ?: return
        val cur = System.currentTimeMillis()
        var state = 0
        val calviToState = WifiManagerNative.getCalviToNetworkState()
        // Branches are tested in order; for example, with native state 3 and isNeedAuth true the
        // result is state 4, not 1.
        when {
            calviToState == -1 ||
                calviToState == 1 ||
                calviToState == 2 -> {
                WirelessLogUtils.logDebugIfEnabled(tag, "updateEntries, disable: $calviToState and clean cache")
                // A null list, unlike the empty lists below, tells the callback to drop its cached
                // entries.
                callback.onEntriesUpdated(state, null)
            }
            callback.isNeedAuth -> {
                WirelessLogUtils.logDebugIfEnabled(tag, "updateEntries, STATE_MAIN_WLAN_NEED_AUTH")
                callback.onEntriesUpdated(4, ArrayList())
            }
            calviToState == 3 -> {
                WirelessLogUtils.logDebugIfEnabled(tag, "updateEntries, STATE_ON_P2P")
                callback.onEntriesUpdated(1, ArrayList())
            }
            calviToState == 5 -> {
                WirelessLogUtils.logDebugIfEnabled(tag, "updateEntries, STATE_BLACK_WIFI")
                callback.onEntriesUpdated(3, ArrayList())
            }
            else -> {
                // Reached for native states 0, 4 and any other value not handled above.
                val wifiEntries = filterEntries(collectScanKeys(WifiManagerNative.getCalviToScanResults()), entries)
                if (wifiEntries.isEmpty()) {
                    // State 2 is still sent together with the empty list.
                    state = 2
                }
                updateConnectionStates(wifiEntries)
                WirelessLogUtils.logDebugIfEnabled(tag, "updateEntries, calviToState: $state," +
                        " calviToNetworkState: $calviToState, time: ${System.currentTimeMillis() - cur}")
                callback.onEntriesUpdated(state, wifiEntries)
            }
        }
    }

    /**
     * For each scan key it keeps the callback's current entry if its key matches, otherwise the
     * first matching StandardWifiEntry in entries. Keys with no match are dropped, each key adds
     * at most one entry, and the output follows the iteration order of scanKeys. Keys are compared
     * by their string form.
     */
    private fun filterEntries(
        scanKeys: Set<ScanResultKey>?,
        entries: List<WifiEntry>?
    ): List<WifiEntry> {
        if (scanKeys.isNullOrEmpty() || entries == null) return emptyList()
        val filtered = ArrayList<WifiEntry>()
        val currentEntry = callback?.currentEntry as? StandardWifiEntry
        val scanResultKey = currentEntry?.standardWifiEntryKey?.scanResultKey
        val currentKey = scanResultKey.toString()
        scanKeys.forEach { key ->
            if (TextUtils.equals(currentKey, key.toString())) {
                currentEntry?.let { filtered.add(it) }
                return@forEach
            }
            for (entry in entries) {
                if (entry is StandardWifiEntry &&
                    TextUtils.equals(
                        entry.standardWifiEntryKey.scanResultKey.toString(),
                        key.toString())) {
                    filtered.add(entry)
                    break
                }
            }
        }
        return filtered
    }

    /**
     * Scan results without an SSID are dropped, and grouping removes duplicate keys from several
     * BSSIDs; a null input gives null, which filterEntries turns into an empty list.
     */
    private fun collectScanKeys(scanResults: List<ScanResult>?): Set<ScanResultKey>? {
        if (scanResults == null) {
            return null
        }
        val grouped = scanResults.stream()
            .filter { it.hasSsid() }
            .collect(Collectors.groupingBy<ScanResult, ScanResultKey> { it.toScanResultKey() })
        return ArraySet(grouped.keys)
    }

    /**
     * Every entry is first reset to NONE and flagged as CalviTo, so at most one entry, the one
     * found below, ends up with another state.
     */
    private fun updateConnectionStates(wifiEntries: List<WifiEntry>) {
        for (item in wifiEntries) {
            item.mCalviToConnectionState = SUB_WIFI_NONE
            item.mIsCalviTo = true
        }
        val state = stateTracker.networkInfo?.detailedState
        // Without a config key, a settled CONNECTED or DISCONNECTED state ends the user's pending
        // connect.
        if (stateTracker.configKey == null &&
            (state == DetailedState.CONNECTED || state == DetailedState.DISCONNECTED)) {
            targetKey = ""
        }
        if (stateTracker.configKey != null || !TextUtils.isEmpty(targetKey)) {
            var result: WifiEntry? = null
            // A targetKey match keeps the loop going, so a later config-key match replaces it and
            // clears targetKey; for example, with A picked and the tracker connected to B, B is
            // marked from the network state and A stays NONE.
            for (item in wifiEntries) {
                if (item.key == targetKey) {
                    result = item
                }
                if (stateTracker.configKey != null &&
                    item.wifiConfiguration?.key == stateTracker.configKey) {
                    result = item
                    targetKey = ""
                    break
                }
            }
            if (result != null) {
                val status: CalviToConnectionState = when {
                    // A remaining target wins over the real network state, so the picked entry
                    // shows connecting by user until it is cleared.
                    !TextUtils.isEmpty(targetKey) -> SUB_WIFI_CONNECTING_BY_USER
                    result.isApConnectingByDetail(stateTracker.networkInfo?.detailedState) -> SUB_WIFI_CONNECTING
                    result.isApConnected(stateTracker.networkInfo?.detailedState) -> {
                        // A connected entry is split further: the auth check comes first, then
                        // validation, then plain connected.
                        if (stateTracker.networkMonitor.isNeedAuth()) SUB_WIFI_NEED_AUTH
                        else if (!stateTracker.wifiScanner.isWifiValid(result)) SUB_WIFI_INVALID
                        else SUB_WIFI_CONNECTED
                    }
                    else -> SUB_WIFI_NONE
                }
                result.mCalviToConnectionState = status
                WirelessLogUtils.logDebugIfEnabled(tag, "mCalviToConnectionState: ${result.mCalviToConnectionState}")
            }
        }
    }

    enum class CalviToConnectionState {
        SUB_WIFI_NONE,
        SUB_WIFI_CONNECTED,
        SUB_WIFI_CONNECTING,
        SUB_WIFI_CONNECTING_BY_USER,
        SUB_WIFI_NEED_AUTH,
        SUB_WIFI_INVALID
    }


    companion object {
        private const val tag = "WS_WLAN_CalviToTracker"
        // Recompute the list from the given (or current) entries.
        private const val MSG_UPDATE_ENTRIES = 1
        // Fetch the current entries and queue an update with them.
        private const val MSG_FORCE_UPDATE = 2
        /**
         * Delay in milliseconds for updates that are not immediate.
         */
        private const val WIFI_UPDATE_INTERVAL = 300L
        fun isFeatureSupported(context: Context): Boolean {
            return SettingsUtils.isDualStaOn(context)
        }

        fun setFeatureEnabled(context: Context, enable: Boolean) {
            SettingsUtils.setDualStaSwitch(context, enable)
        }

        private fun ScanResult.hasSsid(): Boolean {
            return !TextUtils.isEmpty(SSID)
        }

        private fun ScanResult.toScanResultKey(): ScanResultKey {
            return ScanResultKey(this)
        }
    }

    init {
        workerThread.start()
        // Created before stateTracker, which needs this handler to register its receiver.
        handler = object : Handler(workerThread.looper) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_UPDATE_ENTRIES -> {
                        val entries = when (val obj = msg.obj) {
                            // A null payload means the entries are read at handling time.
                            null -> this@CalviToTracker.callback?.entries
                            else -> obj as List<WifiEntry>
                        }
                        updateEntries(entries)
                    }
                    MSG_FORCE_UPDATE -> {
                        this@CalviToTracker.callback?.entries?.let {
                            // Null or empty entries queue nothing, so a force request with no
                            // entries does not rebuild; forceUpdate still rebuilds through
                            // MSG_UPDATE_ENTRIES.
                            if (it.isEmpty().not()) {
                                sendUpdateMessage(it)
                            }
                        }
                    }
                }
            }
        }
        lifecycle.addObserver(this)
        stateTracker = CalviToStateTracker(context, lifecycle, this, handler)
    }
}
