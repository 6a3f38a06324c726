/*
 * Keeps an in-memory map, keyed by MAC address, of devices reported by a device-center content
 * provider, and uses it for three jobs: auto-confirming Bluetooth pairing, showing not-yet-bonded
 * account devices as cached Bluetooth devices, and forwarding unpair and disconnect requests to
 * the provider. The singleton registers a content observer and a package-data-cleared receiver
 * when it is constructed, then loads the map on a background executor. Observer events reload the
 * map or remove entries from it, then notify listeners. Map reads and writes go through
 * synchronized(accountDevices), and listener callbacks are posted to the main thread with the
 * refreshed CachedBluetoothDevice.
 */
package account.device

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.UserHandle
import android.text.TextUtils
import brand.config.WirelessConfig
import com.android.settings.bluetooth.Utils
import com.android.settingslib.bluetooth.CachedBluetoothDevice
import com.android.settingslib.utils.ThreadUtils
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.AsyncExecutor
import com.oplus.wirelesssettings.utils.BluetoothAddressUtils
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.utils.ReflectHelper
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class AccountDeviceManager private constructor() {
    /**
     * Listeners are added and removed by callers and iterated on the main thread by
     * notifyDeviceChanged.
     */
    private val callbacks: ArrayList<AccountDeviceListener> = ArrayList()
    /**
     * Keyed by the mac string exactly as it appears in the provider JSON. Only entries whose
     * boundStatus is 1 count as account devices.
     */
    val accountDevices = HashMap<String, AccountDevice>()
    /**
     * Queried for the full device list and observed for changes, with descendant URIs included.
     */
    private val devicesUri = Uri.parse("content://com.oplus.mydevices.DeviceCenterProvider")
            .buildUpon().appendPath("paired_device").build()
    /**
     * Observed path whose change URIs carry the myDeviceEvent and data query parameters read by
     * the observer.
     */
    private val eventsUri = Uri.parse("content://com.oplus.mydevices.DeviceCenterProvider")
            .buildUpon().appendPath("my_device_event").build()
    /**
     * Dispatches on myDeviceEvent. ADD and UPDATE reload the whole map and then notify for the
     * listed ids. DELETE removes the listed ids from the current map without a reload. PRIVACY
     * reloads only when data reads as true. Any other or missing event type does nothing.
     */
    private val observer: ContentObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            val eventType = uri?.getQueryParameter("myDeviceEvent")
            val data = uri?.getQueryParameter("data")
            WirelessLogUtils.logDebugIfEnabled(TAG, "AccountDeviceObserver, device info change, eventType:$eventType")
            if (eventType == DeviceEventType.ADD.value || eventType == DeviceEventType.UPDATE.value) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "AccountDeviceObserver, ADD or UPDATE")
                // data holds a JSON array of device ids. The reload runs first so that new entries
                // can be found by id before listeners are notified.
                loadAccountDevicesAsync(data)
            } else if (eventType == DeviceEventType.DELETE.value) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "AccountDeviceObserver, DELETE")
                // For DELETE the ids are matched against the current map, so the entries must
                // still be present. Passing true makes handleDevicesChange remove them.
                handleDevicesChange(data, true)
            } else if (eventType == DeviceEventType.PRIVACY.value) {
                // toBoolean is true only for "true" in any case. Any other text, or a missing
                // parameter giving null, skips the reload.
                val isAgreed = data?.toBoolean()
                WirelessLogUtils.logInfo(TAG, "AccountDeviceObserver, privacy change, isAgreed:$isAgreed")
                if (isAgreed == true) {
                    loadAccountDevicesAsync(null)
                }
            }
        }
    }
    /**
     * Clears the whole map when the package returned by WirelessConfig.getPkgNameFromConfig has
     * its data cleared. After that, isAccountDevice returns false for every address until the next
     * load.
     */
    private val packageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val data = intent.data
            // For package broadcasts the data URI has the form package:<name>, so
            // schemeSpecificPart is the package name.
            val pkg = data?.schemeSpecificPart
            WirelessLogUtils.logDebugIfEnabled(TAG, "onReceive action=" + intent.action + " pkg=" + pkg)
            if (TextUtils.equals(Intent.ACTION_PACKAGE_DATA_CLEARED, intent.action)) {
                if (TextUtils.equals(WirelessConfig.getPkgNameFromConfig(
                                WirelessSettingsApp.getContext(), 4), pkg)) {
                    synchronized(accountDevices) { accountDevices.clear() }
                }
            }
        }
    }

    /**
     * Runs once, from the lazy block in getInstance. Without the feature nothing is registered and
     * the map stays empty, so isAccountDevice is always false.
     */
    init {
        if (FeatureOption.isMydevicesSolutionInstalled()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "init, register account device observer")
            // A SecurityException from either registration is logged, and initialization still
            // registers the receiver and starts the first load.
            try {
                WirelessSettingsApp.getContext().contentResolver?.registerContentObserver(devicesUri, true,observer)
                WirelessSettingsApp.getContext().contentResolver?.registerContentObserver(eventsUri, true,observer)
            } catch (e: SecurityException) {
                WirelessLogUtils.logError(TAG, "Exception:" + e.message)
            }
            val intentFilter = IntentFilter(Intent.ACTION_PACKAGE_DATA_CLEARED)
            intentFilter.addDataScheme("package")
            WirelessSettingsApp.getContext().registerReceiver(packageReceiver, intentFilter)
            // The first load passes no ids, so it fills the map without notifying any listener.
            loadAccountDevicesAsync(null)
        } else {
            WirelessLogUtils.logDebugIfEnabled(TAG, "init, not support account device")
        }
    }

    /**
     * There is no duplicate check, so a listener added twice receives each change twice.
     */
    fun addListener(callback: AccountDeviceListener) {
        if (callbacks != null) {
            callbacks.add(callback)
        }
    }

    fun removeListener(callback: AccountDeviceListener) {
        if (callbacks != null) {
            callbacks.remove(callback)
        }
    }

    /**
     * For each bound entry, reuses the cached device with the same address or creates one through
     * reflection. Listeners are notified only when that device is not BOND_BONDED. Does nothing
     * while the map is empty.
     */
    fun addAccountDevices() {
        if (accountDevices.size > 0) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "addAccountDevices count: " + accountDevices.size)
            val cachedDeviceManager = Utils.getLocalBtManager(WirelessSettingsApp.getContext()).cachedDeviceManager
            val cachedDevices = cachedDeviceManager.cachedDevicesCopy
            // The snapshot is taken under the lock, so the loop does not hold the lock while
            // working with the Bluetooth manager.
            val devices = synchronized(accountDevices) { ArrayList(accountDevices.values) }
            for (accountDevice in devices) {
                // Entries whose boundStatus is anything other than 1 are skipped.
                if (isAccountDevice(accountDevice.mac)) {
                    // Reuse the cached device with this address, or create a new one
                    var cachedDevice: CachedBluetoothDevice? = null
                    for (tmpDevice in cachedDevices) {
                        // TextUtils.equals compares case-sensitively, so the address strings must
                        // match exactly.
                        if (TextUtils.equals(accountDevice.mac, tmpDevice.address)) {
                            cachedDevice = tmpDevice
                            break
                        }
                    }
                    if (cachedDevice == null) {
                        WirelessLogUtils.logDebugIfEnabled(TAG, "need create a new BluetoothDevice")
                        val bluetoothDevice = createBluetoothDevice(accountDevice.mac)
                        cachedDevice = cachedDeviceManager.addDevice(bluetoothDevice)
                        // The provider's name is set only on newly created devices. Existing
                        // cached devices keep their own name.
                        cachedDevice.setCacheName(accountDevice.deviceName)
                    }
                    if (cachedDevice.bondState != BluetoothDevice.BOND_BONDED) {
                        WirelessLogUtils.logDebugIfEnabled(TAG, "add virtual account Device:" + WirelessLogUtils.maskIfEnabled(cachedDevice.name))
                        notifyDeviceChanged(cachedDevice)
                    }
                }
            }
        }
    }

    /**
     * Queues the provider call on AsyncExecutor and returns true at once; the provider's answer is
     * only logged. An address that is not bound in the map gives false without any provider call.
     */
    fun unpairAccountDevice(address: String): Boolean {
        AsyncExecutor.post(Runnable {
            val ret = if (isAccountDevice(address)) cancelPairing(address) else false
            WirelessLogUtils.logDebugIfEnabled(TAG, "unpairAccountDevice, result:$ret device:${ WirelessLogUtils.maskIfEnabled(address)}")
        })
        return true
    }

    /**
     * Same pattern as unpairAccountDevice: returns true once the work is queued, and runs
     * disconnectDevice only for bound account devices.
     */
    fun disconnectAccountDevice(address: String): Boolean {
        AsyncExecutor.post(Runnable {
            val ret = if (isAccountDevice(address)) disconnectDevice(address) else false
            WirelessLogUtils.logDebugIfEnabled(TAG, "disconnectAccountDevice, result:$ret device:${ WirelessLogUtils.maskIfEnabled(address)}")
        })
        return true
    }

    /**
     * True when the feature is present and either the address belongs to a bound account device or
     * the map is still empty. Example: with the feature present and an empty map, any address
     * gives true, even null. With a map holding only other devices, the result is false.
     */
    fun shouldHandleAccountDevices(address: String?): Boolean {
        val ret = FeatureOption.isMydevicesSolutionInstalled() && (isAccountDevice(address) || accountDevices.size == 0)
        WirelessLogUtils.logDebugIfEnabled(TAG, "shouldHandleAccountDevices result:$ret")
        return ret
    }

    /**
     * A null device is ignored. On the executor, the map is loaded synchronously if it is empty. A
     * bound account device then has its pairing confirmed automatically; any other device has the
     * supplied pairing intent started for the current user.
     */
    @SuppressLint("MissingPermission")
    fun onPairingRequest(device: BluetoothDevice?, pairingIntent: Intent) {
        if (device != null) {
            AsyncExecutor.post(Runnable {
                if (accountDevices.size == 0) {
                    // The load is synchronous here so that the check below sees loaded data on a
                    // first pairing.
                    loadAccountDevices(null)
                }
                if (isAccountDevice(device.address)) {
                    device.setPairingConfirmation(true)
                    WirelessLogUtils.logDebugIfEnabled(TAG, "oplus account device,should auto confirm pair")
                } else {
                    CommonUtils.startActivityAsUserSafely(WirelessSettingsApp.getContext(), pairingIntent, UserHandle.CURRENT)
                }
            })
        }
    }

    /**
     * Looks up the address under the lock. A null address or a missing entry gives false; only
     * boundStatus 1 gives true.
     */
    fun isAccountDevice(address: String?): Boolean {
        var ret = false
        val device = address?.let { synchronized(accountDevices) { accountDevices[it] } }
        if (device != null) {
            ret = isBoundStatus(device.boundStatus)
        }
        return ret
    }

    @SuppressLint("Range")
    private fun loadAccountDevicesAsync(deviceId: String?) {
        AsyncExecutor.post(Runnable { loadAccountDevices(deviceId) })
    }

    /**
     * Replaces the map wholesale only when parsing produced a map. A failed query, a thrown
     * exception or a null from parseCursor keeps the previous contents. When deviceId is given,
     * listeners for those ids are notified after the swap, without removing anything.
     */
    private fun loadAccountDevices(deviceId: String?) {
        var devices: HashMap<String, AccountDevice>? = null
        try {
            val cursor = WirelessSettingsApp.getContext().contentResolver?.query(devicesUri, null, null, null,
                        null)
            WirelessLogUtils.logDebugIfEnabled(TAG, "loadAccountDevices cursor=$cursor")
            cursor?.use {
                // use closes the cursor even when parsing throws. JSON errors from parseCursor are
                // caught by the Throwable handler below.
                devices = parseCursor(it)
            }
        } catch (t: Throwable) {
            WirelessLogUtils.logError(TAG, "Exception:$t")
        }
        if (devices != null) {
            synchronized(accountDevices) {
                accountDevices.clear()
                accountDevices.putAll(devices!!)
            }
            if (deviceId != null) {
                handleDevicesChange(deviceId, false)
            }
        }
    }

    /**
     * deviceIds is a JSON array of ids, for example ["a","b"]; blank or malformed input gives no
     * list, and then nothing happens. Each id is mapped to a mac through the snapshot. The entry
     * is removed from the map when isTotalChange is true, and the matching cached device, if any,
     * is refreshed and reported.
     */
    private fun handleDevicesChange(deviceIds: String?, isTotalChange: Boolean) {
        val deviceIdList = if (!deviceIds.isNullOrBlank()) {
            try {
                GsonBuilder().create().fromJson<ArrayList<String>>(deviceIds, DeviceListTypeToken().type)
            } catch (e: JsonSyntaxException) {
                null
            }
        } else {
            null
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "handleDevicesChange,list size:" + deviceIdList?.size)
        if (deviceIdList != null) {
            // The snapshot is taken before any removal, so every id in the list is resolved
            // against the same contents.
            val accountDeviceList = synchronized(accountDevices) { ArrayList(accountDevices.values) }
            for (deviceId in deviceIdList) {
                val mac = getAccountDeviceMac(deviceId, accountDeviceList)
                if (!mac.isNullOrEmpty()) {
                    if (isTotalChange) {
                        synchronized(accountDevices) { accountDevices.remove(mac) }
                    }
                    // When no cached device has this mac, notifyDeviceChanged receives null and
                    // does nothing, but the removal above still applies.
                    notifyDeviceChanged(getCachedDeviceByMac(mac))
                }
            }
        }
    }

    /**
     * refresh runs on the calling thread; only the listener loop is posted to the main thread.
     */
    private fun notifyDeviceChanged(cachedDevice: CachedBluetoothDevice?) {
        WirelessLogUtils.logDebugIfEnabled(TAG,
                "onAccountDeviceChange, cachedDevice:" + BluetoothAddressUtils.maskCachedDeviceAddress(cachedDevice))
        if (cachedDevice != null) {
            cachedDevice.refresh()
            ThreadUtils.postOnMainThread(Runnable {
                for (callback in callbacks) {
                    callback.onAccountDeviceChanged(cachedDevice)
                }
            })
        }
    }

    /**
     * Only the value 1 counts as bound; null and every other value do not.
     */
    private fun isBoundStatus(status: Int?): Boolean {
        return status != null && status == 1
    }

    /**
     * Builds a new map from the data column of each row, where each value is a JSON object with
     * boundStatus, deviceType, deviceId, deviceName and mac. Rows without a data column are
     * skipped, but a row with empty data makes the whole result null. A later row with the same
     * mac overwrites an earlier one. A missing JSON key throws JSONException to the caller.
     */
    private fun parseCursor(cursor: Cursor?): HashMap<String, AccountDevice>? {
        var devices: HashMap<String, AccountDevice>? = null
        if (cursor != null) {
            devices = HashMap()
            WirelessLogUtils.logDebugIfEnabled(TAG, "parseCursor query count: " + cursor.count)
            var boundNum = 0
            // An empty cursor yields an empty map, which loadAccountDevices still installs,
            // clearing every entry.
            if (cursor.moveToFirst()) {
                do {
                    var columnIndex: Int = cursor.getColumnIndex("data")
                    if (columnIndex >= 0) {
                        val info = cursor.getString(columnIndex)
                        if (TextUtils.isEmpty(info)) {
                            return null
                        }
                        val jsonObject = JSONObject(info)
                        val status = jsonObject.getInt("boundStatus")
                        val deviceType = jsonObject.getString("deviceType")
                        val deviceId = jsonObject.getString("deviceId")
                        val deviceName = jsonObject.getString("deviceName")
                        val mac = jsonObject.getString("mac")
                        if (isBoundStatus(status)) {
                            boundNum++
                        }
                        devices[mac] = AccountDevice(status, deviceType, deviceId, deviceName, mac)
                    }
                } while (cursor.moveToNext())
            }
            WirelessLogUtils.logDebugIfEnabled(TAG, "parseCursor boundCount:$boundNum")
        }
        return devices
    }

    /**
     * Searches a copy of the cached devices in order for an exact address match. A null address or
     * no match gives null.
     */
    private fun getCachedDeviceByMac(address: String?): CachedBluetoothDevice? {
        var cachedDevice: CachedBluetoothDevice? = null
        if (address != null) {
            val cachedDevices = Utils.getLocalBtManager(WirelessSettingsApp.getContext()).cachedDeviceManager.cachedDevicesCopy
            for (tmpDevice in cachedDevices) {
                if (TextUtils.equals(address, tmpDevice.address)) {
                    cachedDevice = tmpDevice
                    WirelessLogUtils.logDebugIfEnabled(TAG, "getCachedDeviceByMac, found in cached")
                    break
                }
            }
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "getCachedDeviceByMac, result:" + (cachedDevice != null))
        return cachedDevice
    }

    /**
     * Removes every double quote from the id before comparing, so an id written with surrounding
     * quotes matches the bare deviceId. Returns the mac of the first matching device, or null.
     */
    private fun getAccountDeviceMac(deviceId: String?, accountDeviceList: ArrayList<AccountDevice>): String? {
        if (deviceId != null) {
            val tmp = deviceId.replace("\"", "")
            WirelessLogUtils.logDebugIfEnabled(TAG, "getAccountDeviceMac deviceId:" + WirelessLogUtils.maskIfEnabled(tmp))
            for (device in accountDeviceList) {
                if (TextUtils.equals(tmp, device.deviceId)) {
                    return device.mac
                }
            }
        }
        return null
    }

    /**
     * Looks up the deviceId for the mac and calls the provider's pairing_status method with
     * cancel_device_pairing. Returns true only when the ipcResponse JSON has code 0. A missing
     * deviceId returns false without calling the provider. A null response or missing ipcResponse
     * ends in one of the caught exceptions and gives false.
     */
    private fun cancelPairing(mac: String): Boolean {
        var result = false
        val bundle = Bundle()
        val deviceId = synchronized(accountDevices) { accountDevices[mac] }?.deviceId
        if (TextUtils.isEmpty(deviceId)) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "cancelAccountDevicePair deviceId is empty")
            return result
        }
        bundle.putString("deviceId", deviceId)
        bundle.putString("mac", mac)
        bundle.putInt("event_enter_from", 4)
        val response = WirelessSettingsApp.getContext().contentResolver.call(
                Uri.parse("content://com.oplus.mydevices.DeviceCenterProvider"),
                "pairing_status", "cancel_device_pairing", bundle)
        val baseResponseJson = response?.getString("ipcResponse")
        WirelessLogUtils.logDebugIfEnabled(TAG, "cancelAccountDevicePair baseResponseJson:$baseResponseJson")
        try {
            val responseObject = JSONObject(baseResponseJson)
            val errorCode = responseObject.getInt("code")
            result = errorCode == 0
        } catch (e: JSONException) {
            WirelessLogUtils.logError(TAG, "convert failure: $e")
        } catch (e: NullPointerException) {
            WirelessLogUtils.logError(TAG, "convert failure: $e")
        }
        return result
    }

    /**
     * Follows the same flow as cancelPairing, but calls connect_status with disconnect.
     */
    private fun disconnectDevice(mac: String): Boolean {
        var result = false
        val bundle = Bundle()
        val deviceId = synchronized(accountDevices) { accountDevices[mac] }?.deviceId
        if (TextUtils.isEmpty(deviceId)) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "setAccountDeviceConnectStatus deviceId is empty")
            return result
        }
        bundle.putString("deviceId", deviceId)
        bundle.putString("mac", mac)
        bundle.putInt("event_enter_from", 4)
        val appContext = WirelessSettingsApp.getContext()
        val response = appContext.contentResolver.call(
                Uri.parse("content://com.oplus.mydevices.DeviceCenterProvider"),
                "connect_status", "disconnect", bundle)
        val baseResponseJson = response?.getString("ipcResponse")
        WirelessLogUtils.logDebugIfEnabled(TAG, "setAccountDeviceConnectStatus baseResponseJson:$baseResponseJson")
        try {
            val responseObject = JSONObject(baseResponseJson)
            val errorCode = responseObject.getInt("code")
            result = errorCode == 0
        } catch (e: JSONException) {
            WirelessLogUtils.logError(TAG, "convert failure: $e")
        } catch (e: NullPointerException) {
            WirelessLogUtils.logError(TAG, "convert failure: $e")
        }
        return result
    }

    /**
     * Builds a BluetoothDevice through its String constructor by reflection. The mac is uppercased
     * with Locale.ROOT so the result does not depend on the device locale.
     */
    private fun createBluetoothDevice(mac: String): BluetoothDevice? {
        val para: Class<*>? = String::class.java
        val paramTypes = arrayOf(para)
        val args = arrayOf(mac.uppercase(Locale.ROOT))
        return ReflectHelper.newInstance(BluetoothDevice::class.java, paramTypes, args) as BluetoothDevice?
    }

    /**
     * Called only from notifyDeviceChanged, on the main thread.
     */
    fun interface AccountDeviceListener {

        fun onAccountDeviceChanged(cachedDevice: CachedBluetoothDevice)
    }

    /**
     * Captures the generic type ArrayList<String> so that Gson can deserialize a JSON array of
     * ids.
     */
    class DeviceListTypeToken : TypeToken<ArrayList<String>>()

    companion object{
        private const val TAG = "WS_BT_BluetoothAccountDeviceManager"
        /**
         * lazy uses synchronized initialization by default, so the constructor and its
         * registrations run once, on the first getInstance call.
         */
        private val instanceLazy = lazy { AccountDeviceManager() }
        fun getInstance() = instanceLazy.value
    }
}
