/*
 * Tracks the left and right battery levels of wireless headsets from two content providers and
 * sends changes to registered listeners. Adding a listener may register one content observer on
 * both provider URIs. A requestBattery call then places a MAC in one of two caches and reads it on
 * a background thread. Each read goes through queryBattery or queryRlmBattery, is clamped by
 * updateBattery or updateRlmBattery, is stored in the matching cache, and is reported only when it
 * differs from the cached pair. Each provider change re-reads every cached MAC, and removing the
 * last listener unregisters the observer and empties both caches.
 */
package app.pencil

import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import brand.config.WirelessConfig
import com.android.settingslib.utils.ThreadUtils
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.utils.WirelessDeviceUtils
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

/**
 * Callbacks and the observer task can run on a background thread, so each cache map is accessed
 * only while holding its own lock.
 */
class PodsBatteryHelper(private val context: Context?) {
    /**
     * Set when observer registration is attempted and cleared on unregister; the task posted by
     * dispatchCachedBatteries checks it and skips all reads while it is false.
     */
    private val isRegistered: AtomicBoolean = AtomicBoolean(false)
    /**
     * Built once in init from a configured provider authority plus the device info table path;
     * queryBattery also passes its authority as the row filter.
     */
    private val deviceInfoUri: Uri
    /**
     * Bare provider authority URI whose rows queryRlmBattery reads by MAC.
     */
    private val headsetBatteryUri: Uri

    /**
     * Receives clamped levels, where -1 marks a side that was missing or outside the accepted
     * range.
     */
    interface BatteryChangeListener {
        fun onBatteryChanged(mac: String, left: Int, right: Int)
    }

    /**
     * Guarded by its own lock; whether it is empty decides whether the observer is registered or
     * torn down.
     */
    private val listeners: ArrayList<BatteryChangeListener> =
        ArrayList<BatteryChangeListener>()

    /**
     * Maps a MAC to the last pair that was reported; a null value marks a MAC that was requested
     * but not yet read, which dispatchCachedBatteries still refreshes.
     */
    private val batteryCache: HashMap<String, Pair<Int, Int>?> = HashMap(5)
    /**
     * Same contract as batteryCache, for devices read through headsetBatteryUri.
     */
    private val rlmBatteryCache: HashMap<String, Pair<Int, Int>?> = HashMap(5)

    /**
     * The numeric keys only select which configured provider authority each URI uses; both URIs
     * come from the application context, not the constructor's context.
     */
    init {
        deviceInfoUri =
            Uri.parse(
                "content://${
                    WirelessConfig.getProviderFromConfig(
                        WirelessSettingsApp.getContext(),
                        902
                    )
                }/device_info_table_new"
            )
        headsetBatteryUri =
            Uri.parse(
                "content://${
                    WirelessConfig.getProviderFromConfig(
                        WirelessSettingsApp.getContext(),
                        903
                    )
                }"
            )
        // Runs on every construction, before any listener or request exists.
        WirelessDeviceUtils.clearAllBatteryInfo(WirelessSettingsApp.getContext())
    }

    /**
     * Its handler is on the main looper, so onChange runs there; it only snapshots the caches and
     * posts the reads to another thread.
     */
    private val contentObserver: ContentObserver =
        object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "mContentObserver, onChange")
                dispatchCachedBatteries()
            }
        }

    /**
     * Called only after the last listener is removed, so any later requestBattery for a MAC posts
     * a fresh read instead of being skipped.
     */
    private fun clearCaches() {
        synchronized(batteryCache) { batteryCache.clear() }
        synchronized(rlmBatteryCache) { rlmBatteryCache.clear() }
    }

    private fun notifyListeners(mac: String, left: Int, right: Int) {
        // Callbacks run on a snapshot, so a callback may add or remove listeners safely.
        val snapshot = synchronized(listeners) { ArrayList(listeners) }
        for (listener in snapshot) {
            listener.onBatteryChanged(mac, left, right)
        }
    }

    /**
     * The observer is registered on both URIs only when the feature check passes, with descendant
     * notifications off; exceptions are logged, not thrown.
     */
    private fun registerBatteryObserver() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "registerBatteryContentObserver: mIsRegister = $isRegistered")
        // Repeated calls from addBatteryChangeListener return here once the flag is set, so the
        // observer is not registered twice.
        if (!isRegistered.get()) {
            isRegistered.compareAndSet(false, true)
            try {
                if (FeatureOption.isMetaDataEnabledForContext(context)) {
                    context?.contentResolver?.registerContentObserver(
                        deviceInfoUri, false,
                        contentObserver
                    )
                    context?.contentResolver?.registerContentObserver(
                        headsetBatteryUri, false,
                        contentObserver
                    )
                }
            } catch (e: Exception) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "registerBatteryContentObserver, e:" + e.message
                )
            }
        }
    }

    /**
     * One unregisterContentObserver call removes the observer from both URIs it was registered on.
     */
    private fun unregisterBatteryObserver() {
        if (isRegistered.get()) {
            isRegistered.compareAndSet(true, false)
            if (FeatureOption.isMetaDataEnabledForContext(context)) {
                try {
                    context?.contentResolver?.unregisterContentObserver(contentObserver)
                } catch (e: Throwable) {
                    WirelessLogUtils.logDebugIfEnabled(
                        TAG,
                        "unregisterBatteryContentObserver, e:$e"
                    )
                }
            }
        }
    }

    /**
     * Null and duplicate listeners are ignored; registration is attempted each time the list is
     * non-empty, under the listener lock.
     */
    fun addBatteryChangeListener(listener: BatteryChangeListener?) {
        synchronized(listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener)
            }
            if (listeners.size > 0) {
                registerBatteryObserver()
            }
        }
    }

    /**
     * A MAC already in the chosen cache, read or pending, is not queued again; the null
     * placeholder is stored under the lock before posting, so two concurrent callers post only one
     * read.
     */
    fun requestBattery(mac: String?, isRlm: Boolean) {
        if (mac == null) return
        val runnable: Runnable
        if (isRlm) {
            synchronized(rlmBatteryCache) {
                if (rlmBatteryCache.containsKey(mac)) return
                rlmBatteryCache[mac] = null
            }
            runnable = Runnable {
                updateRlmBattery(mac)
            }
        } else {
            synchronized(batteryCache) {
                if (batteryCache.containsKey(mac)) return
                batteryCache[mac] = null
            }
            runnable = Runnable {
                updateBattery(mac)
            }
        }
        // The read and any resulting callback happen on the background thread, not on the caller's
        // thread.
        ThreadUtils.postOnBackgroundThread(runnable)
    }

    /**
     * Reads the left/right battery levels of the given device from the device info table.
     */
    fun queryBattery(mac: String?): Pair<Int, Int>? {
        if (mac == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "queryBattery, null mac")
            return null
        }

        var cursor: Cursor? = null
        // Each side stays -1 unless the JSON names it.
        var batteryLeft = -1
        var batteryRight = -1
        try {
            // The selection keeps rows whose authority column equals this URI's authority; the MAC
            // is then matched row by row.
            cursor = context?.contentResolver?.query(
                deviceInfoUri, null, "authority = ?",
                arrayOf(deviceInfoUri.authority), null
            )
            if (cursor == null || !cursor.moveToFirst()) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "queryBattery, null cursor")
                return null
            }
            // The scan continues until a row has the MAC and a device_data column; a matching row
            // without that column is skipped.
            while (true) {
                val indexMac = cursor.getColumnIndex("device_mac")
                if (indexMac >= 0 && cursor.getString(indexMac) == mac) {
                    val index = cursor.getColumnIndex("device_data")
                    if (index >= 0) {
                        val json = cursor.getString(index)
                        // An empty payload on the matching row ends the query with null and no
                        // later rows are tried.
                        if (TextUtils.isEmpty(json)) {
                            WirelessLogUtils.logDebugIfEnabled(TAG, "queryBattery, json empty")
                            return null
                        }
                        // Example: entries LEFT 80 and RIGHT 75 give (80, 75); only LEFT 80 gives
                        // (80, -1); a repeated type keeps its last value.
                        val jsonObject = JSONObject(json)
                        val batteryInfoList = jsonObject.optJSONArray("mBatteryInfoList")
                        val length = batteryInfoList.length()
                        for (i in 0..<length) {
                            val indexObject = batteryInfoList.getJSONObject(i)
                            val batteryType = indexObject.optString("batteryType")
                            if (batteryType == "LEFT") {
                                batteryLeft = indexObject.optInt("value")
                            } else if (batteryType == "RIGHT") {
                                batteryRight = indexObject.optInt("value")
                            }
                        }
                        WirelessLogUtils.logDebugIfEnabled(
                            TAG,
                            "queryBattery, mac:" + WirelessLogUtils.maskIfEnabled(mac) + ", batteryLeft:" + batteryLeft
                                    + ", batteryRight:" + batteryRight
                        )
                        // Returned from the first matching row even when a side stayed -1;
                        // updateBattery keeps that -1.
                        return Pair(batteryLeft, batteryRight)
                    }
                }
                if (!cursor.moveToNext()) break
            }
        } catch (e: RuntimeException) {
            // Parse and cursor errors end in null, and the cursor is still closed in finally.
            WirelessLogUtils.logDebugIfEnabled(TAG, "queryBattery, err: $e")
        } catch (e: JSONException) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "queryBattery, err: $e")
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
        return null
    }

    /**
     * Null comes back both for an unknown MAC and for one whose read is still pending.
     */
    fun getCachedBattery(mac: String?, isRlm: Boolean): Pair<Int, Int>? {
        if (mac == null) return null
        return if (isRlm) {
            synchronized(rlmBatteryCache) { rlmBatteryCache[mac] }
        } else {
            synchronized(batteryCache) { batteryCache[mac] }
        }
    }

    /**
     * Unlike queryBattery, the MAC goes in selectionArgs with no selection string, and a row
     * counts only when both sides parse to non-negative numbers.
     */
    fun queryRlmBattery(mac: String?): Pair<Int, Int>? {
        if (mac == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "queryBattery, null mac")
            return null
        }

        var cursor: Cursor? = null
        var batteryLeft = -1
        var batteryRight = -1
        try {
            cursor = context?.contentResolver?.query(
                headsetBatteryUri, null, null,
                arrayOf(mac), null
            )
            if (cursor != null && cursor.moveToFirst()) {
                while (true) {
                    val indexMac = cursor.getColumnIndex("macAddress")
                    if (indexMac >= 0 && cursor.getString(indexMac) == mac) {
                        // HeadsetLeft
                        val indexLeft = cursor.getColumnIndex("headsetLeftBattery")
                        if (indexLeft >= 0) {
                            val batteryLeftStr = cursor.getString(indexLeft)
                            // A non-numeric string throws NumberFormatException, a
                            // RuntimeException caught below, so the query returns null.
                            batteryLeft = batteryLeftStr.toInt()
                        }
                        // HeadsetRight
                        val indexRight = cursor.getColumnIndex("headsetrightBattery")
                        if (indexRight >= 0) {
                            val batteryRightStr = cursor.getString(indexRight)
                            batteryRight = batteryRightStr.toInt()
                        }

                        // A matching row with a missing or negative side does not end the scan;
                        // later rows are tried, and null results if none qualifies.
                        if (batteryRight >= 0 && batteryLeft >= 0) {
                            return Pair(batteryLeft, batteryRight)
                        }
                    }
                    if (!cursor.moveToNext()) break
                }
            } else {
                WirelessLogUtils.logDebugIfEnabled(TAG, "queryBattery, null cursor")
                return null
            }
        } catch (e: RuntimeException) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "queryBattery, err: $e")
        } catch (e: JSONException) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "queryBattery, err: $e")
        } finally {
            if (cursor != null) cursor.close()
        }
        return null
    }

    /**
     * Called by the content observer on every provider change; each cached MAC, pending ones
     * included, is re-read.
     */
    fun dispatchCachedBatteries() {
        // The keys are snapshotted here so the posted task never iterates a map that other
        // threads may be changing.
        val deviceListCopy = synchronized(batteryCache) { batteryCache.clone() as HashMap<String, Pair<Int, Int>?> }
        val rlmDeviceListCopy = synchronized(rlmBatteryCache) { rlmBatteryCache.clone() as HashMap<String, Pair<Int, Int>?> }
        ThreadUtils.postOnThread(Runnable {
            // Once the last listener is gone the flag is false, so a task queued before that does
            // no reads.
            if (!isRegistered.get()) return@Runnable
            for (mac in deviceListCopy.keys) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "refreshAllDeviceBattery, mac:" + WirelessLogUtils.maskIfEnabled(mac)
                )
                updateBattery(mac)
            }
            for (mac in rlmDeviceListCopy.keys) {
                updateRlmBattery(mac)
            }
        })
    }

    /**
     * Values outside 0 to 100 become -1; for example (120, 55) becomes (-1, 55) and (0, 100) stays
     * (0, 100).
     */
    fun updateBattery(mac: String?) {
        if (mac == null) return
        // A failed or empty query leaves the cache untouched and sends no callback.
        val batteryLeftRight = queryBattery(mac) ?: return
        val batteryLeft: Int
        val batteryRight: Int
        if (batteryLeftRight.first <= 100 && batteryLeftRight.first >= 0) {
            batteryLeft = batteryLeftRight.first
        } else {
            batteryLeft = -1
        }

        if (batteryLeftRight.second <= 100 && batteryLeftRight.second >= 0) {
            batteryRight = batteryLeftRight.second
        } else {
            batteryRight = -1
        }

        synchronized(batteryCache) {
            val currentBattery = batteryCache[mac]
            // A null placeholder from requestBattery never matches, so the first successful read
            // always notifies.
            if (currentBattery != null && currentBattery.first == batteryLeft && currentBattery.second == batteryRight) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "onBatteryChange, mac:" + WirelessLogUtils.maskIfEnabled(mac) + ", left:"
                            + batteryLeft + ", right:" + batteryRight + ", the same battery not callback."
                )
                return
            }
            // The cache holds the new value before listeners are notified on this thread.
            batteryCache[mac] = Pair(
                batteryLeft,
                batteryRight
            )
        }
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "onBatteryChange, mac:" + WirelessLogUtils.maskIfEnabled(mac) + ", left:" + batteryLeft + ", right:" + batteryRight
        )
        // Called outside the cache lock, so a listener may call back into this helper without
        // holding it.
        notifyListeners(mac, batteryLeft, batteryRight)
    }

    /**
     * Same flow as updateBattery, but zero is excluded: (0, 80) is reported as (-1, 80).
     */
    fun updateRlmBattery(mac: String?) {
        if (mac == null) return
        val batteryLeftRight = queryRlmBattery(mac) ?: return
        val batteryLeft: Int
        val batteryRight: Int
        if (batteryLeftRight.first <= 100 && batteryLeftRight.first > 0) {
            batteryLeft = batteryLeftRight.first
        } else {
            batteryLeft = -1
        }

        if (batteryLeftRight.second <= 100 && batteryLeftRight.second > 0) {
            batteryRight = batteryLeftRight.second
        } else {
            batteryRight = -1
        }

        synchronized(rlmBatteryCache) {
            val currentBattery = rlmBatteryCache[mac]
            if (currentBattery != null && currentBattery.first == batteryLeft && currentBattery.second == batteryRight) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "onBatteryChange, mac:" + WirelessLogUtils.maskIfEnabled(mac) + ", left:" + batteryLeft
                            + ", right:" + batteryRight + ", the same battery not callback."
                )
                return
            }
            rlmBatteryCache[mac] = Pair(
                batteryLeft,
                batteryRight
            )
        }
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "onBatteryChange, mac:" + WirelessLogUtils.maskIfEnabled(mac) + ", left:" + batteryLeft + ", right:" + batteryRight
        )
        // Listeners get the same callback for both device kinds and cannot tell which cache the
        // value came from.
        notifyListeners(mac, batteryLeft, batteryRight)
    }

    /**
     * Removing the last listener unregisters the observer and empties both caches, all while
     * holding the listener lock.
     */
    fun removeBatteryChangeListener(listener: BatteryChangeListener?) {
        synchronized(listeners) {
            if (listener != null && listeners.contains(listener)) {
                listeners.remove(listener)
            }
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "removeBatteryChangeListener mBatteryListenerList.size = ${listeners.size}"
            )
            if (listeners.size == 0) {
                unregisterBatteryObserver()
                clearCaches()
            }
        }
    }

    /**
     * With isRlm true the MAC leaves both caches; with false only batteryCache changes. Either way
     * a later requestBattery reads that MAC again.
     */
    fun clearBatteryCache(mac: String?, isRlm: Boolean) {
        if (mac == null) return
        if (isRlm) {
            synchronized(rlmBatteryCache) { rlmBatteryCache.remove(mac) }
        }
        synchronized(batteryCache) { batteryCache.remove(mac) }
    }

    companion object {
        private const val TAG = "WS_BT_OplusPodsBatteryHelper"
    }
}
