/*
 * Keeps a process-wide cache that maps Bluetooth MAC addresses to a string mark read from another
 * app's content provider, and reports marked devices to registered listeners. refreshSmartDevice
 * runs on the IO dispatcher: it reloads the cache through queryMarkedDevices, matches each cached
 * Bluetooth device's address against it, then passes the resulting map to listeners on the main
 * dispatcher. isMarkedAs reads the same cache under its lock. Listeners are held weakly, so
 * registering one does not keep it alive.
 */
package account.device

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import brand.config.WirelessConfig
import com.android.settings.bluetooth.Utils
import com.android.settingslib.bluetooth.CachedBluetoothDevice
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import java.lang.ref.WeakReference

internal class SmartDriveDeviceManager private constructor() {
    interface Listener {
        fun onDevicesUpdated(devices: HashMap<CachedBluetoothDevice, String>)
    }

    companion object {
        private const val TAG = "WS_BT_SmartDriveDeviceManager"

        private val lazyInstance by lazy {
            SmartDriveDeviceManager()
        }

        fun getInstance(): SmartDriveDeviceManager {
            return lazyInstance
        }
    }

    /**
     * Maps each MAC to its reserve_1 value. It is written on the IO thread and read by isMarkedAs,
     * so every access synchronizes on the map itself.
     */
    private val markedMacs = HashMap<String, String>()

    /**
     * A reference whose listener has been collected is skipped at notify time but stays in the
     * list.
     */
    private val listeners = ArrayList<WeakReference<Listener>>()

    /**
     * Resolved once, on first use, and used to build the provider authority.
     */
    private val packageName by lazy {
        WirelessConfig.getPkgNameFromConfig(
            WirelessSettingsApp.getContext(),
            6
        )

    }

    // Reads the MAC addresses marked by the smart drive app and replaces the local copy.
    private fun queryMarkedDevices() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "queryFromSmartDrive")
        val appContext = WirelessSettingsApp.getContext()
        val markBtCarUri = Uri.parse("content://$packageName.smartdrive.data.DataProvider/mark_bluetooth")
        val marks = mutableMapOf<String, String>()

        // Any exception is logged and leaves the previous markedMacs untouched, because the swap
        // below sits inside this block.
        runCatching {
            val provider = appContext.contentResolver.acquireUnstableProvider(markBtCarUri)
            try {
                provider
                    .query(appContext.attributionSource, markBtCarUri, null, null, null)
                    ?.use { cursor ->
                        while (cursor.moveToNext()) {
                            val indexOne = cursor.getColumnIndex("bluetooth_mac")
                            val indexTwo = cursor.getColumnIndex("reserve_1")
                            val mac = cursor.getString(indexOne)
                            val isCarBluetooth = cursor.getString(indexTwo)
                            // If the provider returns a MAC in several rows, the last row's value
                            // wins.
                            marks[mac] = isCarBluetooth
                            WirelessLogUtils.logDebugIfEnabled(
                                TAG,
                                "mac = ${WirelessLogUtils.maskIfEnabled(mac)}, is = $isCarBluetooth"
                            )
                        }
                    }
            } finally {
                // Runs in finally, so the provider is released even when the query throws.
                appContext.contentResolver.releaseUnstableProvider(provider)
            }

            // Clearing and refilling under one lock means readers never see a half-filled map.
            synchronized(markedMacs) {
                markedMacs.clear()
                markedMacs.putAll(marks)
            }
        }.onFailure {
            WirelessLogUtils.logErrorWithThrowable(TAG, "queryFromSmartDrive", it)
        }
    }

    fun addListener(listener: Listener?) {
        // Duplicates are detected by equality of the referent, so adding the same listener twice
        // registers it once.
        if (listener == null || findReference(listener) != null) return
        listeners.add(WeakReference(listener))
    }

    private fun findReference(listener: Listener?): WeakReference<Listener>? {
        if (listener == null) return null

        return listeners.firstOrNull {
            it.get() == listener
        }

    }

    fun removeListener(listener: Listener?) {
        if (listener == null) return
        val find = findReference(listener)

        if (find != null) {
            listeners.remove(find)
        }
    }

    /**
     * Example: if markedMacs holds "A" to "1", then isMarkedAs("A", "1") is true and
     * isMarkedAs("A", "0") is false. An unknown MAC looks up null and yields false. The key must
     * match the provider's MAC text exactly, including case.
     */
    fun isMarkedAs(mac: String?, whileOrBlackList: String): Boolean {

        if (mac.isNullOrBlank()) {
            return false
        }

        val value = synchronized(markedMacs) { markedMacs[mac] }
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "isAlreadyMarkCarBluetooth mac = ${WirelessLogUtils.maskIfEnabled(mac)}, value = $value"
        )
        return whileOrBlackList == value
    }

    fun refreshSmartDevice() {
        // Each call starts a new, unowned coroutine, so overlapping calls run in parallel and each
        // one notifies.
        CoroutineScope(Dispatchers.IO).launch {
            queryMarkedDevices()
            val macs = HashMap<CachedBluetoothDevice, String>()
            Utils.getLocalBtManager(WirelessSettingsApp.getContext()).cachedDeviceManager.cachedDevicesCopy.forEach {
                // Devices whose address has no mark are left out, so listeners receive only marked
                // devices with their values.
                val value = synchronized(markedMacs) { markedMacs[it.address] }

                if (value != null) {
                    macs[it] = value
                }

            }

            // Listeners are notified on the second dispatcher.
            launch(Dispatchers.Main) {
                // Every listener receives the same map instance.
                listeners.forEach { weak ->
                    weak.get()?.onDevicesUpdated(macs)
                }
            }


        }
    }


}
