/*
 * Keeps one process-wide manager that binds to a pencil information service and turns the battery
 * level and charge mode it reports into a summary string for a device address. Callers track
 * addresses, register weak listeners and call ensureConnection. Once the service connects, its
 * callback updates batteryCache and notifies listeners, which then call getPencilSummary to read
 * cached values or query the service for any still unknown. Removing the last live listener
 * unbinds and clears the cache, so devices have to be tracked again after that.
 */
package app.pencil

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import brand.config.WirelessConfig
import com.android.settingslib.bluetooth.BluetoothUtils
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.utils.ReflectHelper
import oplus.pencilinfo.PencilInfoCallback
import oplus.pencilinfo.PencilInfoService
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class PencilInfoManager {
    companion object {
        private val TAG = "WS_BT_PencilInfoManager"
        val instance: PencilInfoManager
            get() =fetchInstance()

        /**
         * Reads the lazy value, so the first access does the reflective lookup and later accesses
         * reuse its result.
         */
        val penType: Int
            get() = penPeripheralType.value


        /**
         * Resolved by reflection from a platform class constant; any non-Int result, including
         * null, gives the fallback below.
         */
        private val penPeripheralType = lazy<Int>{
            var type = ReflectHelper.getStaticFieldByName("com.oplus.bluetooth.OplusBluetoothClass\$Device", "PERIPHERAL_DIGITAL_PEN")
            if (type is Int) {
                type
            } else {
                WirelessLogUtils.logDebugIfEnabled(TAG, "PERIPHERAL_DIGITAL_PEN, reflect err.")
                // fallback value when the constant cannot be read by reflection
                1308
            }
        }

        private fun fetchInstance(): PencilInfoManager {
            val instance = instanceLazy.value
            return instance

        }

        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls to instance still get
         * the same object.
         */
        private val instanceLazy: Lazy<PencilInfoManager> = lazy {
            val _instance = PencilInfoManager()
            _instance
        }
    }

    private val context: Context
    private var pencilConnection: PencilInfoServiceConnection? = null

    // address -> (battery, charge); -1 marks a value that is not known yet
    private val batteryCache = ConcurrentHashMap<String, Pair<Int, Int>>()
    /**
     * Listeners are held weakly, so a listener that is never removed does not stay reachable
     * through this manager.
     */
    private val batteryListenerList: MutableList<WeakReference<BatteryListener>> = CopyOnWriteArrayList()

    init {
        // Application context, used only for string lookups; binding uses the context passed to
        // ensureConnection.
        context = WirelessSettingsApp.getAppContext()
    }

    fun ensureConnection(context: Context?) {
        // A connection still waiting for onServiceConnected, or one whose service disconnected or
        // was released, counts as not connected and is released and replaced by a fresh bind.
        if (pencilConnection == null || !pencilConnection!!.isConnected) {
            pencilConnection?.release()
            pencilConnection = PencilInfoServiceConnection(context)
        }
    }

    fun trackDevice(mac: String) {
        // Only tracked addresses receive updates from onInfo; tracking an address that is already
        // present keeps its cached values.
        if (!batteryCache.containsKey(mac)) {
            batteryCache[mac] = Pair(-1, -1)
        }
    }

    fun untrackDevice(mac: String) {
        batteryCache.remove(mac)
    }

    fun addListener(listener: BatteryListener?) {
        // Matching is done against live referents, so adding the same listener twice keeps a
        // single entry.
        if (findListenerRef(listener) == null) {
            batteryListenerList.add(WeakReference<BatteryListener>(listener))
        }
    }

    fun removeListener(listener: BatteryListener?) {
        val ref = findListenerRef(listener)
        if (ref != null) {
            batteryListenerList.remove(ref)
        }
        // Listeners whose referents were collected do not count, so this can release even while
        // the list still holds entries.
        if (!hasAliveListeners()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "removePenBatteryListener and callback not alive, release")
            releaseConnection()
        } else {
            WirelessLogUtils.logDebugIfEnabled(TAG, "removePenBatteryListener " + batteryListenerList.size + ", " + batteryCache.size)
        }
    }

    private fun findListenerRef(listener: BatteryListener?): WeakReference<BatteryListener>? {
        if (listener != null) {
            for (ref in batteryListenerList) {
                if (ref.get() == listener) {
                    return ref
                }
            }
        }
        return null
    }

    private fun hasAliveListeners(): Boolean {
        var alive = false
        for (ref in batteryListenerList) {
            if (ref.get() != null) {
                alive = true
            }
        }
        return alive
    }

    /**
     * CopyOnWriteArrayList lets listeners add or remove themselves during this loop without
     * disturbing it; entries whose referents were collected are skipped.
     */
    private fun notifyListenersOf(address: String) {
        for (ref in batteryListenerList) {
            val listener = ref.get()
            listener?.onBatteryChanged(address)
        }
    }

    /**
     * Unbinds but leaves pencilConnection non-null; its isConnected then reads false, so the next
     * ensureConnection binds again. Clearing the cache drops every tracked address.
     */
    private fun releaseConnection() {
        pencilConnection?.release()
        batteryCache.clear()
    }

    /**
     * Returns -1 when ensureConnection was never called or the service is not bound.
     */
    fun getBattery(address: String): Int {
        val battery = pencilConnection?.getBattery(address) ?: -1
        return battery
    }

    fun getCharge(address: String): Int {
        val charge = pencilConnection?.getCharge(address) ?: -1
        return charge
    }

    @SuppressLint("StringFormatMatches")
    fun getPencilSummary(address: String): String {
        var battery: Int
        var charge: Int
        var pencilSummary = context.getString(StringRes.connect_summary)

        // A tracked address with unknown fields is queried and the result stored: cache (-1, -1)
        // with the service answering 80 and 0 stores (80, 0). While unbound the query returns -1,
        // which is stored again, so the next call retries. An untracked address is queried on
        // every call and never cached.
        val cache = batteryCache[address]
        var cacheUpdated = false
        if (cache != null) {
            battery = cache.first
            charge = cache.second
            if (battery == -1) {
                battery = getBattery(address)
                cacheUpdated = true
            }

            if (charge == -1) {
                charge = getCharge(address)
                cacheUpdated = true
            }

            if (cacheUpdated) {
                batteryCache[address] = Pair(battery, charge)
            }
        } else {
            battery = getBattery(address)
            charge = getCharge(address)
        }

        // A battery outside 0..100, such as -1 when unknown, keeps the connect summary. With
        // charge 1, battery 100 gives the complete text and 45 gives the charging text with 45;
        // any other charge value shows the formatted battery percentage.
        if (battery in 0..100) {
            if (charge == 1) {
                if (battery == 100) {
                    pencilSummary = context.getString(StringRes.pencil_charge_complete)
                } else {
                    pencilSummary = context.getString(StringRes.pencil_charging_level, battery)
                }
            } else {
                val percentage = BluetoothUtils.formatPercentage(battery)
                pencilSummary = context.getString(StringRes.pencil_battery_level, percentage)
            }
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "getPencilSummary, battery:" + battery + ", charge:" + charge)
        return pencilSummary
    }

    interface BatteryListener {
        fun onBatteryChanged(address: String)
    }

    /**
     * Binds in its constructor; service stays null until onServiceConnected, and every query
     * returns -1 until then.
     */
    inner class PencilInfoServiceConnection(context: Context?) : ServiceConnection {
        private var service: PencilInfoService? = null
        private var context: Context? = null

        val isConnected: Boolean
            get() = service != null
        init {
            WirelessLogUtils.logDebugIfEnabled(TAG, "init PencilInfoServiceConnection")
            // If building the intent or binding throws, the exception is logged and the object is
            // left with service null, so isConnected stays false.
            try {
                this.context = context
                if (service == null) {
                    synchronized(this) {
                        val pencilConnectIntent:Intent = Intent(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(),511))
                        pencilConnectIntent.setPackage(WirelessConfig.getPkgNameFromConfig(WirelessSettingsApp.getAppContext(),13))
                        this.context?.bindService(pencilConnectIntent,this,Context.BIND_AUTO_CREATE)
                        WirelessLogUtils.logDebugIfEnabled(TAG, "bindService to PencilInfoInterface")
                    }
                }
            } catch (e: Exception) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "PencilInfoServiceConnection : Exception : " + e)
            }
        }

        fun getBattery(address: String): Int {
            // queryPencilState supplies the battery level and queryPencilMode the charge mode;
            // both fall back to -1 while unbound.
            return service?.queryPencilState(address) ?: -1
        }

        fun getCharge(address: String): Int {
            return service?.queryPencilMode(address) ?: -1
        }

        /**
         * Unbinds once, whether or not the service had connected. The callback is cleared before unbinding.
         * service is set to null in every case, so isConnected reads false afterwards.
         */
        fun release() {
            WirelessLogUtils.logDebugIfEnabled(TAG, "release")
            if (this.context != null) {
                try {
                    service?.registerCallback(null)
                    this.context?.unbindService(this@PencilInfoServiceConnection)
                    this.context = null
                } catch (e: Exception) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "release Exception: " + e)
                }
            }
            service = null
        }

        override fun onServiceConnected(name: ComponentName?, iBinder: IBinder?) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "onServiceConnected")
            try {
                // If conversion or callback registration throws, it is logged and the cache scan
                // below still runs.
                service = PencilInfoService.Stub.asInterface(iBinder)
                service?.also {
                    it.registerCallback(object: PencilInfoCallback.Stub() {
                        // Updates only tracked addresses, and only when a cached value is unknown
                        // or differs. Example: cached (80, 0) and onInfo(addr, 80, 1) stores (80,
                        // 1) and notifies listeners; a second onInfo(addr, 80, 1) only logs.
                        override fun onInfo(addr: String, battery: Int, mode: Int) {
                            if (batteryCache.containsKey(addr)) {
                                val pair = batteryCache[addr]
                                var log = ""
                                var interesting = false

                                // The entry can be removed between containsKey and the read, for
                                // instance by untrackDevice; then nothing is stored and the case
                                // is only logged.
                                if (pair != null) {
                                    val battery_ = pair.first
                                    val mode_= pair.second
                                    if (battery_ == -1 || battery_ != battery
                                        || mode_ == -1 || mode_ != mode) {
                                        log = "battery state change " + WirelessLogUtils.maskIfEnabled(addr) + ", " + battery + ", " + mode

                                        interesting = true
                                    } else {
                                        log = "battery state same " + battery + " " + mode
                                    }
                                } else {
                                    log = "battery state change bu cache null"
                                }

                                if (interesting) {
                                    WirelessLogUtils.logDebugIfEnabled(TAG, log)
                                    batteryCache[addr] = Pair(battery, mode)
                                    notifyListenersOf(addr)
                                } else {
                                    WirelessLogUtils.logDebugIfEnabled(TAG, log)
                                }
                            } else {
                                WirelessLogUtils.logDebugIfEnabled(TAG, "battery state change but not found it")
                            }
                        }
                    })
                }
            } catch (e: Exception) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "onServiceConnected : Exception : " + e)
            }
            // ask listeners to refresh devices whose state is still unknown
            for (entry in batteryCache.entries) {
                val address = entry.key
                val value = entry.value
                val battery = value.first
                val charge = value.second
                if (battery == -1 || charge == -1) {
                    this@PencilInfoManager.notifyListenersOf(address)
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "onServiceDisconnected")
            // isConnected now reads false and queries return -1; the binding itself is released by
            // the next ensureConnection or by removeListener.
            service = null
        }
    }


}
