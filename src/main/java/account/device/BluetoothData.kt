/*
 * Connects the settingslib Bluetooth stack to a BluetoothViewModel. It wraps the
 * LocalBluetoothManager and its adapter, and turns BluetoothCallback events into view-model calls.
 * Bonded devices go straight to the view model. Unbonded scan results that pass the filter are
 * queued in syncAddDevices and released in one of three ways: a single 200 ms flush right after a
 * scan starts, repeating one-second batches of at most 100, or everything at once when scanning
 * stops. A main-looper handler that holds only a weak reference runs all delayed work.
 * registerListeners and unregisterListeners must be called in pairs; on tablets they also add and
 * remove four Settings.Global observers that trigger debounced pencil or keyboard refreshes.
 */
package account.device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import com.android.settings.bluetooth.Utils
import com.android.settingslib.bluetooth.BluetoothCallback
import com.android.settingslib.bluetooth.BluetoothDeviceFilter
import com.android.settingslib.bluetooth.CachedBluetoothDevice
import com.android.settingslib.bluetooth.CachedBluetoothDeviceManager
import com.android.settingslib.bluetooth.CsipSetCoordinatorProfile
import com.android.settingslib.bluetooth.LeAudioProfile
import com.android.settingslib.bluetooth.LocalBluetoothAdapter
import com.android.settingslib.bluetooth.LocalBluetoothManager
import com.android.settingslib.bluetooth.LocalBluetoothProfile
import com.android.settingslib.utils.ThreadUtils
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.bluetooth.viewmodel.BluetoothViewModel
import com.oplus.wirelesssettings.utils.BluetoothAddressUtils
import com.oplus.wirelesssettings.utils.WirelessDeviceUtils
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.VerifyDeviceNameHelper
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import java.lang.ref.WeakReference

/**
 * Build this on a thread that has a Looper, because the observer fields below call Handler() and
 * bind to the current thread's looper. The init block then resolves the Bluetooth manager right
 * away, so the object is usable as soon as it is constructed.
 */
class BluetoothData(
    private val mViewModel: BluetoothViewModel
) {

    companion object {
        private const val TAG = "WS_BT_BluetoothData"

        /**
         * Message codes handled by DelayedTaskRunner. Each code is a distinct what value, so
         * removeMessages can cancel one kind of pending work without touching the others.
         */
        private const val MSG_SHOW_AVAILABLE_DEVICES = 0

        private const val MSG_START_SCAN = 1

        private const val MSG_CHECKED_FOR_SCAN = 2

        private const val MSG_REFRESH_PENCIL_UI = 3

        private const val MSG_REFRESH_KEYBOARD_UI = 4

        /**
         * Delay in ms for debounced work: the observers' pencil and keyboard refreshes, and the
         * one-shot flush posted after the first scan result.
         */
        private const val POST_REFRESH_DELAYED = 200

        /**
         * Interval in ms between batches when queued scan results are shown a chunk at a time by
         * showAvailableDevices.
         */
        private const val SHOW_AVAILABLE_DEVICES_DELAYED = 1000

        /**
         * Cap on devices per batch in showAvailableDevices. For example, 250 queued devices are
         * shown as 100, 100 and 50 over three runs one second apart.
         */
        private const val MAX_AVAILABLE_DEVICES_SIZE = 100

        /**
         * Delay in ms used by scheduleScanStart(true) before MSG_START_SCAN calls
         * startScanning(true).
         */
        private const val START_SCAN_DELAYED = 500

        /**
         * Delay in ms before MSG_CHECKED_FOR_SCAN decides whether to start scanning;
         * scheduleScanCheck restarts it on every call.
         */
        private const val SCAN_CHECK_DELAYED = 1000

        /**
         * Main-looper handler that maps message codes to calls on BluetoothData. It is a nested,
         * non-inner class and keeps only a weak reference, so pending delayed messages do not keep
         * the owner reachable.
         */
        private class DelayedTaskRunner(
            data: BluetoothData
        ) : Handler(Looper.getMainLooper()) {

            private val sRef = WeakReference(data)

            override fun handleMessage(msg: Message) {
                // If the owner has already been collected, the message is dropped silently.
                val data = sRef.get() ?: return
                when (msg.what) {
                    MSG_SHOW_AVAILABLE_DEVICES -> data.showAvailableDevices()
                    MSG_START_SCAN -> data.startScanning(true)
                    // The scan starts only when isAnyDeviceConnected finds no bonded device with a
                    // profile in the middle of connecting or disconnecting.
                    MSG_CHECKED_FOR_SCAN -> {
                        if (!data.isAnyDeviceConnected()) {
                            data.startScanning(true)
                        }
                    }
                    // Pencil and keyboard messages both call refreshPencilUi; the flag chooses
                    // which accessory address is looked up.
                    MSG_REFRESH_PENCIL_UI -> data.refreshPencilUi(true)
                    MSG_REFRESH_KEYBOARD_UI -> data.refreshPencilUi(false)
                }
            }
        }
    }

    /**
     * Each observer only posts a message and never refreshes directly, which coalesces bursts: a
     * second change within 200 ms cancels the first pending refresh and starts the delay again.
     */
    private val pencilBatteryObserver: ContentObserver = object :
        ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "onChange mTabletPencilBatteryLevelObserver"
            )
            // This reads the lateinit handler field. It is assigned in initBluetooth during init,
            // which runs after these property initializers. Observers are registered only later in
            // registerListeners, so the field is set before any onChange can arrive.
            val handler = handler
            // Removing first keeps at most one pending refresh of this kind in the queue.
            handler.removeMessages(MSG_REFRESH_PENCIL_UI)
            handler.sendEmptyMessageDelayed(
                MSG_REFRESH_PENCIL_UI,
                POST_REFRESH_DELAYED.toLong()
            )
        }
    }
    /**
     * This shares MSG_REFRESH_PENCIL_UI with the battery observer, so a presence change and a
     * battery change that arrive close together produce a single refresh.
     */
    private val pencilPresentObserver: ContentObserver = object :
        ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "onChange mTabletPencilPresentObserver"
            )
            val handler = handler
            handler.removeMessages(MSG_REFRESH_PENCIL_UI)
            handler.sendEmptyMessageDelayed(
                MSG_REFRESH_PENCIL_UI,
                POST_REFRESH_DELAYED.toLong()
            )
        }
    }
    /**
     * Keyboard counterparts of the pencil observers, debounced through MSG_REFRESH_KEYBOARD_UI in
     * the same way.
     */
    private val keyboardBatteryObserver: ContentObserver =
        object : ContentObserver(Handler()) {
            override fun onChange(selfChange: Boolean) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "onChange mTabletKeyBoardBatteryLevelObserver"
                )
                val handler = handler
                handler.removeMessages(MSG_REFRESH_KEYBOARD_UI)
                handler.sendEmptyMessageDelayed(
                    MSG_REFRESH_KEYBOARD_UI,
                    POST_REFRESH_DELAYED.toLong()
                )
            }
        }
    private val keyboardPresentObserver: ContentObserver =
        object : ContentObserver(Handler()) {
            override fun onChange(selfChange: Boolean) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "onChange mTabletKeyBoardPresentObserver"
                )
                val handler = handler
                handler.removeMessages(MSG_REFRESH_KEYBOARD_UI)
                handler.sendEmptyMessageDelayed(
                    MSG_REFRESH_KEYBOARD_UI,
                    POST_REFRESH_DELAYED.toLong()
                )
            }
        }
    /**
     * Turns event-manager callbacks into view-model updates. One instance is created and passed to
     * both registerCallback and unregisterCallback, so the unregister call matches the
     * registration.
     */
    protected inner class StateCallback : BluetoothCallback {
        override fun onBluetoothStateChanged(bluetoothState: Int) {
            mViewModel.setConnectionState(bluetoothState)
        }

        override fun onDeviceAdded(cachedDevice: CachedBluetoothDevice) {
            // Routed through onDeviceSyncAdded, which separates bonded devices from unbonded scan
            // results that get batched.
            onDeviceSyncAdded(cachedDevice)
        }

        override fun onDeviceDeleted(cachedDevice: CachedBluetoothDevice) {
            // A deleted device is passed to setPendingDevice, the same call that bonded devices
            // receive before selectDevice.
            mViewModel.setPendingDevice(cachedDevice)
        }

        override fun onDeviceBondStateChanged(
            cachedDevice: CachedBluetoothDevice,
            bondState: Int
        ) {
            // Bond changes go to the primary state channel and connection changes to the secondary
            // one. Each is wrapped in a DeviceState that pairs the device with its int state.
            mViewModel.addPrimaryDeviceState(
                DeviceState(cachedDevice, bondState)
            )
        }

        override fun onConnectionStateChanged(
            cachedDevice: CachedBluetoothDevice?,
            state: Int
        ) {
            // A connection event with a null device is ignored and never reaches the view model.
            if (cachedDevice != null) {
                mViewModel.addSecondaryDeviceState(
                    DeviceState(cachedDevice, state)
                )
            }
        }

        override fun onScanningStateChanged(started: Boolean) {
            // Local handling runs first, so any results still queued are handed to the view model
            // before setEnabled receives the scanning flag.
            this@BluetoothData.onScanningStateChanged(started)
            mViewModel.setEnabled(started)
        }
    }

    /**
     * Created once in initBluetooth; the same instance is used for register and unregister.
     */
    private lateinit var callback: StateCallback
    /**
     * Every read of this field uses a safe call with an off, false or null fallback.
     * clearNonBondedDevices and resetBondedDevices read localManager.bluetoothAdapter instead.
     */
    private var adapter: LocalBluetoothAdapter? = null
    private lateinit var localManager: LocalBluetoothManager
    /**
     * Applies to scan results and to devices pushed through notifyDeviceAdded. Bonded devices in
     * onDeviceSyncAdded do not pass through it. Defaults to ALL_FILTER.
     */
    private var filter: BluetoothDeviceFilter.Filter = BluetoothDeviceFilter.ALL_FILTER
    /**
     * True from startScanning until the first queued scan result. That first result schedules the
     * single 200 ms flush and clears the flag, so later results fall back to the one-second batch
     * path.
     */
    private var shouldAddList = false
    private lateinit var handler: DelayedTaskRunner
    /**
     * Unbonded scan results waiting to be shown. They stay in insertion order until a flush or
     * batch sorts them by rssiForSort.
     */
    private val syncAddDevices = mutableListOf<CachedBluetoothDevice>()
    /**
     * Count of queued devices handed to the view model since the last clearSyncAddDevices, which
     * resets it to zero.
     */
    private var syncAddedNumber: Int = 0

    /**
     * This runs after the property initializers above, so the observers already exist when handler
     * and callback are assigned.
     */
    init {
        initBluetooth()
    }

    val bluetoothState: Int
        get() {
            // Returns STATE_OFF when no adapter was obtained.
            return adapter?.getBluetoothState() ?: BluetoothAdapter.STATE_OFF
        }

    /**
     * Called on a background thread from setLocalName. Nothing happens without an adapter or when
     * the requested name equals the adapter's current name. If the verification helper says names
     * must be checked and the current name is illegal, the market name is written instead of the
     * requested one.
     */
    private fun updateLocalName(bluetoothData: BluetoothData, deviceName: String) {
        val localBluetoothAdapter = bluetoothData.adapter
        var finalDeviceName = deviceName
        if (localBluetoothAdapter != null) {
            if (finalDeviceName != localBluetoothAdapter.name) {
                // The name is masked before it is logged.
                val safeDeviceName = WirelessLogUtils.maskIfEnabled(finalDeviceName)
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "updateLocalName, deviceName=$safeDeviceName"
                )
                if (VerifyDeviceNameHelper.shouldVerifyDeviceName()
                    && VerifyDeviceNameHelper.isDeviceNameIllegal()
                ) {
                    WirelessLogUtils.logDebugIfEnabled(
                        TAG,
                        "updateLocalName, set display name"
                    )
                    finalDeviceName = VerifyDeviceNameHelper.getMarketName()
                }
                localBluetoothAdapter.setName(finalDeviceName)
            }
        }
    }

    val isEnabled: Boolean
        get() {
            return adapter?.isEnabled() ?: false
        }

    /**
     * Requires the adapter state to equal STATE_ON exactly, so any other state, including turning
     * on or off, reads as false.
     */
    val isBluetoothOn: Boolean
        get() {
            // The property is copied to a local so the non-null smart cast holds across both
            // checks.
            val adapter = adapter
            return adapter != null
                    && adapter.getBluetoothState() == BluetoothAdapter.STATE_ON
        }

    fun isDiscovering(): Boolean {
        return adapter?.isDiscovering() ?: false
    }

    /**
     * Earlier pending starts are kept, not replaced, so repeated calls can queue several starts;
     * stopScanning cancels all of them. The immediate variant still goes through the handler, so
     * startScanning runs on the main looper.
     */
    fun scheduleScanStart(isDelayed: Boolean) {
        if (isDelayed) {
            handler.sendEmptyMessageDelayed(
                MSG_START_SCAN,
                START_SCAN_DELAYED.toLong()
            )
        } else {
            handler.sendEmptyMessage(MSG_START_SCAN)
        }
    }

    /**
     * Returns null for a null address, a missing adapter or an unresolvable remote device.
     * Otherwise the cached-device manager does the lookup.
     */
    fun findCachedDevice(address: String?): CachedBluetoothDevice? {
        if (address == null) {
            return null
        } else {
            val bluetoothAdapter = adapter
            val remoteDevice = bluetoothAdapter?.getRemoteDevice(address)
            return if (remoteDevice == null) {
                null
            } else {
                localManager.cachedDeviceManager.findDevice(remoteDevice)
            }
        }
    }

    /**
     * Passes the adapter's current bonded set to the cached-device manager, which uses it to
     * decide what to clear.
     */
    fun clearNonBondedDevices() {
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "clear all none bonded devices"
        )
        val cachedDeviceManager = localManager.cachedDeviceManager
        cachedDeviceManager.clearNonBondedDevices(
            localManager.bluetoothAdapter.bondedDevices
        )
    }

    /**
     * Debounced: each call restarts the one-second timer, so only the last of several quick calls
     * runs the check in DelayedTaskRunner.
     */
    fun scheduleScanCheck() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "checkedForScan+")
        val handler = handler
        handler.removeMessages(MSG_CHECKED_FOR_SCAN)
        handler.sendEmptyMessageDelayed(
            MSG_CHECKED_FOR_SCAN,
            SCAN_CHECK_DELAYED.toLong()
        )
    }

    /**
     * Skips devices that have no BluetoothDevice or that SmartDriveDeviceManager reports as
     * marked. The rest still pass the filter in notifyDeviceAdded, and account devices are added
     * after the loop.
     */
    fun addUnmarkedDevices() {
        val manager = localManager.cachedDeviceManager
        for (device in manager.getCachedDevicesCopy()) {
            if (device.device != null
                && !SmartDriveDeviceManager.getInstance().isMarkedAs(
                    device.address,
                    "2"
                )
            ) {
                notifyDeviceAdded(device)
            }
        }
        AccountDeviceManager.getInstance().addAccountDevices()
    }

    /**
     * Unlike addUnmarkedDevices, this holds back two kinds of device. For devices with an OFree
     * name, at most one, chosen by findLastConnectedDevice, is added after the loop. Member
     * devices are not added one by one; instead they cause a single resetBondedDevices pass at the
     * end. Account devices are added before these deferred ones.
     */
    fun addCachedDevices() {
        var hasOFree = false
        var hasMember = false

        val manager = localManager.cachedDeviceManager
        val cachedDevices = manager.getCachedDevicesCopy()
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "addCachedDevices cachedDevices.size=${cachedDevices.size}"
        )
        for (device in cachedDevices) {
            // For example, if ten cached devices include three with OFree names and one member
            // device, six are notified in the loop, then one OFree entry is added, and
            // resetBondedDevices runs once.
            if (WirelessDeviceUtils.isOFreeName(device.getDeviceRealName())) {
                val safeAddress =
                    WirelessLogUtils.maskIfEnabled(device.getAddress())
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "OFree add later, cachedDevice:$safeAddress"
                )
                hasOFree = true
            } else if (device.isMemberDevice()) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "addCachedDevices, has member device, reset bonded device later"
                )
                hasMember = true
            } else {
                notifyDeviceAdded(device)
            }
        }
        AccountDeviceManager.getInstance().addAccountDevices()
        if (hasOFree) {
            val device = findLastConnectedDevice()
            if (device != null) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "addCachedDevices has connectedOfree"
                )
                notifyDeviceAdded(device)
            }
        }
        if (hasMember) {
            resetBondedDevices()
        }
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "addCachedDevices() end"
        )
    }

    /**
     * The write happens on a background thread; the caller returns immediately and gets no result.
     */
    fun setLocalName(deviceName: String) {
        ThreadUtils.postOnBackgroundThread {
            updateLocalName(this, deviceName)
        }
    }

    /**
     * Cancels pending scan starts and scan checks, and empties the queue, which also cancels the
     * batch timer, before stopping discovery. Clearing shouldAddList means a late result is not
     * treated as the first of a new scan.
     */
    fun stopScanning() {
        val handler = handler
        handler.removeMessages(MSG_START_SCAN)
        handler.removeMessages(MSG_CHECKED_FOR_SCAN)
        clearSyncAddDevices()
        shouldAddList = false
        adapter?.stopScanning()
    }

    /**
     * Empties the queue first, so results from an earlier scan are not shown under the new one.
     * The force flag is passed to the adapter; without an adapter only the queue reset and the
     * flag change happen.
     */
    fun startScanning(force: Boolean) {
        clearSyncAddDevices()
        shouldAddList = true
        adapter?.startScanning(force)
    }

    /**
     * Only devices processed after this call are checked against the new filter; entries already
     * shown are not filtered again.
     */
    fun setDeviceFilter(filter: BluetoothDeviceFilter.Filter) {
        this.filter = filter
    }

    /**
     * Returns false when there is no adapter; otherwise returns the adapter's own result.
     */
    fun setBluetoothEnabled(enabled: Boolean): Boolean {
        return adapter?.setBluetoothEnabled(enabled) ?: false
    }

    /**
     * For each bonded device found in the cache, setPendingDevice is called first, then
     * selectDevice unless it is a member device. This matches the bonded branch of
     * onDeviceSyncAdded but without the marked-device check. A null bonded set skips straight to
     * adding account devices.
     */
    fun resetBondedDevices() {
        val cachedDeviceManager = localManager.cachedDeviceManager
        val bluetoothAdapter = localManager.bluetoothAdapter
        val deviceSet = bluetoothAdapter.bondedDevices
        if (deviceSet != null) {
            for (device in deviceSet) {
                val cachedDevice = cachedDeviceManager.findDevice(device)
                if (cachedDevice != null) {
                    mViewModel.setPendingDevice(cachedDevice)
                    if (cachedDevice.isMemberDevice()) {
                        WirelessLogUtils.logDebugIfEnabled(
                            TAG,
                            "resetBondedDevices, isMemberDevice, no need add"
                        )
                    } else {
                        mViewModel.selectDevice(cachedDevice)
                    }
                }
            }
        }
        AccountDeviceManager.getInstance().addAccountDevices()
    }

    /**
     * Undoes registerListeners. removeCallbacksAndMessages(null) drops every pending message and
     * posted runnable, including the one-shot flush, so no delayed work runs afterwards. With a
     * null context the callback is still unregistered, but tablet observers stay registered.
     */
    fun unregisterListeners(
        context: Context?
    ) {
        localManager.setForegroundActivity(null)
        val eventManager = localManager.eventManager
        if (eventManager != null) {
            eventManager.unregisterCallback(callback)
        }
        handler.removeCallbacksAndMessages(null)
        // This tablet check must give the same result as in registerListeners so the same four
        // observers are removed.
        if (FeatureOption.isTabletDevice()) {
            if (context != null) {
                val contentResolver: ContentResolver? = context.getContentResolver()
                if (contentResolver != null) {
                    contentResolver.
                    unregisterContentObserver(pencilPresentObserver)
                }
            }

            if (context != null) {
                val contentResolver: ContentResolver? = context.getContentResolver()
                if (contentResolver != null) {
                    contentResolver.
                    unregisterContentObserver(pencilBatteryObserver)
                }
            }
            if (context != null) {
                val contentResolver: ContentResolver? = context.getContentResolver()
                if (contentResolver != null) {
                    contentResolver.
                    unregisterContentObserver(keyboardPresentObserver)
                }
            }

            if (context != null) {
                val contentResolver: ContentResolver? = context.getContentResolver()
                if (contentResolver != null) {
                    contentResolver.
                    unregisterContentObserver(keyboardBatteryObserver)
                }
            }
        }
    }

    /**
     * Sets the context as the foreground activity and subscribes the callback to the event
     * manager. Pair each call with unregisterListeners.
     */
    fun registerListeners(
        context: Context?
    ) {
        localManager.setForegroundActivity(context)
        val eventManager = localManager.eventManager
        if (eventManager != null) {
            eventManager.registerCallback(callback)
        }
        // On tablets four Settings.Global keys are watched without descendants. Both pencil keys
        // feed MSG_REFRESH_PENCIL_UI and both keyboard keys feed MSG_REFRESH_KEYBOARD_UI. A null
        // context or resolver skips registration.
        if (FeatureOption.isTabletDevice()) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "register pencil observer"
            )

            if (context != null) {
                val contentResolver: ContentResolver? = context.getContentResolver()
                val uri =
                    Settings.Global.getUriFor("ipe_pencil_charging_state")
                if (contentResolver != null) {
                    contentResolver.registerContentObserver(
                        uri, false, pencilPresentObserver
                    )
                }
            }
            if (context != null) {
                val contentResolver: ContentResolver? = context.getContentResolver()
                val uri =
                    Settings.Global.getUriFor("ipe_pencil_battery_level")
                if (contentResolver != null) {
                    contentResolver.registerContentObserver(
                        uri, false, pencilBatteryObserver
                    )
                }
            }

            if (context != null) {
                val contentResolver: ContentResolver? = context.getContentResolver()
                val uri =
                    Settings.Global.getUriFor("ipe_keyboard_charging_state")
                if (contentResolver != null) {
                    contentResolver.registerContentObserver(
                        uri, false, keyboardPresentObserver
                    )
                }
            }

            if (context != null) {
                val contentResolver: ContentResolver? = context.getContentResolver()
                val uri =
                    Settings.Global.getUriFor("ipe_keyboard_battery_level")
                if (contentResolver != null) {
                    contentResolver.registerContentObserver(
                        uri, false, keyboardBatteryObserver
                    )
                }
            }
        }
    }

    /**
     * Called once from init. localManager, handler and callback are lateinit and are assigned here
     * before any other method can use them.
     */
    private fun initBluetooth() {
        val context = WirelessSettingsApp.getContext()
        localManager = Utils.getLocalBtManager(context)
        adapter = localManager.bluetoothAdapter
        handler = DelayedTaskRunner(this)
        callback = StateCallback()
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "init Platform: HARDWARE=${Build.HARDWARE}"
        )
    }

    /**
     * Picks the single OFree device that addCachedDevices shows, or returns null when metadata is
     * disabled. A connected OFree comes first; if several are connected, the last one seen wins
     * and its address is saved. Next comes the device matching the saved address, then the first
     * disconnected OFree. For example, with saved address X and cache order [A off, X off, B
     * connected], X matches first, then B overwrites it and is saved and returned.
     */
    private fun findLastConnectedDevice(): CachedBluetoothDevice? {
        val context = WirelessSettingsApp.getContext()
        if (!FeatureOption.isMetaDataEnabledForContext(context)) {
            return null
        }
        val appContext = WirelessSettingsApp.getContext()
        var lastConnectedOfreeAddr = SettingsUtils.getPreferenceString(
            appContext,
            "wirelesssettings_last_connected_o_free"
        )
        val safeAddr =
            WirelessLogUtils.maskIfEnabled(lastConnectedOfreeAddr)
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "lastConnectedOfreeAddr: $safeAddr"
        )

        var lastConnectedOfree: CachedBluetoothDevice? = null
        var firstOFree: CachedBluetoothDevice? = null
        val cachedDeviceManager: CachedBluetoothDeviceManager =
            localManager.cachedDeviceManager

        for (cachedDevice in cachedDeviceManager.getCachedDevicesCopy()) {
            if (WirelessDeviceUtils.isOFreeName(
                    cachedDevice.getDeviceRealName()
                )
            ) {
                // The comparison uses lastConnectedOfreeAddr, which is updated when a connected
                // device is seen. After that point, only that device's address can match.
                if (lastConnectedOfreeAddr != null
                    && lastConnectedOfreeAddr == cachedDevice.getAddress()
                ) {
                    WirelessLogUtils.logDebugIfEnabled(
                        TAG,
                        "found last connected O-Free"
                    )
                    lastConnectedOfree = cachedDevice
                }
                if (!cachedDevice.isConnected()) {
                    if (firstOFree == null) {
                        WirelessLogUtils.logDebugIfEnabled(
                            TAG,
                            "record the first O-Free"
                        )
                        firstOFree = cachedDevice
                    }
                } else {
                    val safeDeviceAddress =
                        WirelessLogUtils.maskIfEnabled(cachedDevice.getAddress())
                    WirelessLogUtils.logDebugIfEnabled(
                        TAG,
                        "display connected device: $safeDeviceAddress"
                    )
                    // Saving the address here makes the next call prefer this device even after it
                    // disconnects.
                    SettingsUtils.putPreferenceString(
                        WirelessSettingsApp.getContext(),
                        "wirelesssettings_last_connected_o_free",
                        cachedDevice.getAddress()
                    )
                    lastConnectedOfree = cachedDevice
                    lastConnectedOfreeAddr = cachedDevice.getAddress()
                }
            }
        }
        // A chosen device without an underlying BluetoothDevice is replaced by firstOFree, which
        // may itself be null.
        if (lastConnectedOfree != null
            && lastConnectedOfree.getDevice() != null
        ) {
            val safeDeviceAddress =
                WirelessLogUtils.maskIfEnabled(lastConnectedOfree.getAddress())
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "add lastConnectedOfree: $safeDeviceAddress"
            )
        } else {
            val safeDeviceAddress =
                WirelessLogUtils.maskIfEnabled(firstOFree?.getAddress())
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "add one O-Free for no connected O-Free: $safeDeviceAddress"
            )
            lastConnectedOfree = firstOFree
        }
        return lastConnectedOfree
    }

    /**
     * Returns true only for a bonded, cached device with a non-LE-Audio, non-CSIP profile in
     * STATE_CONNECTING or STATE_DISCONNECTING. Devices that are fully connected give false, as do
     * a missing adapter or bonded set.
     */
    private fun isAnyDeviceConnected(): Boolean {
        var result = false
        val bluetoothAdapter = adapter
        val deviceSet = bluetoothAdapter?.bondedDevices
        if (deviceSet == null) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "MSG_CHECKED_FOR_SCAN, no bondedDevice."
            )
        }
        if (deviceSet != null) {
            for (device in deviceSet) {
                var cachedDevice: CachedBluetoothDevice?
                if (device == null) {
                    WirelessLogUtils.logDebugIfEnabled(
                        TAG,
                        "MSG_CHECKED_FOR_SCAN: device is null."
                    )
                } else {
                    val localManager = localManager
                    val manager = localManager.cachedDeviceManager
                    cachedDevice = manager?.findDevice(device)
                    if (cachedDevice == null) {
                        WirelessLogUtils.logDebugIfEnabled(
                            TAG,
                            "MSG_CHECKED_FOR_SCAN: cachedDevice is null."
                        )
                    } else {
                        val profiles: Collection<LocalBluetoothProfile?> =
                            cachedDevice.getProfiles()
                        for (profile in profiles) {
                            // LE Audio and CSIP set-coordinator profiles are skipped in this state
                            // check.
                            if (profile is LeAudioProfile || profile is CsipSetCoordinatorProfile) {
                                WirelessLogUtils.logDebugIfEnabled(
                                    TAG,
                                    "profile is $profile, just continue"
                                )
                            } else {
                                val state = cachedDevice.getProfileConnectionState(
                                    profile as LocalBluetoothProfile?
                                )
                                if (state == BluetoothProfile.STATE_CONNECTING
                                    || state == BluetoothProfile.STATE_DISCONNECTING
                                ) {
                                    result = true
                                    // break leaves only the profile loop; the check just below
                                    // then returns for the whole method.
                                    break
                                }
                            }
                        }
                        if (result) {
                            return result
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * Gets the pencil (true) or keyboard (false) address from WirelessDeviceUtils and asks the
     * matching cached device to refresh. An empty address, a missing adapter or an uncached device
     * ends the call silently.
     */
    private fun refreshPencilUi(isPencil: Boolean) {
        val context = WirelessSettingsApp.getContext() ?: return

        val pencilAddr = WirelessDeviceUtils.getPencilOrKeyboardAddress(context, isPencil)
        if (TextUtils.isEmpty(pencilAddr)) {
            return
        }

        val bluetoothAdapter = adapter
        val device = bluetoothAdapter?.getRemoteDevice(pencilAddr) ?: return
        val cachedDevice = localManager.cachedDeviceManager.findDevice(device) ?: return
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "refresh pencil UI: $isPencil"
        )
        cachedDevice.refresh()
    }

    /**
     * Filter gate for devices pushed from the cached list; devices that do not match are dropped
     * without logging.
     */
    private fun notifyDeviceAdded(device: CachedBluetoothDevice) {
        if (filter.matches(device.device)) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "onDeviceAdded dev is ${BluetoothAddressUtils.maskCachedDeviceAddress(device)}"
            )
            mViewModel.selectDevice(device)
        }
    }

    /**
     * Devices rejected by UNBONDED_DEVICE_FILTER are handled as bonded. They go straight to the
     * view model unless SmartDriveDeviceManager reports them as marked, and member devices stop
     * after setPendingDevice. Unbonded devices that pass the filter are queued for one of the
     * release paths.
     */
    private fun onDeviceSyncAdded(device: CachedBluetoothDevice) {
        if (!BluetoothDeviceFilter.UNBONDED_DEVICE_FILTER.matches(device.device)) {
            val bluetoothStorage = SmartDriveDeviceManager.getInstance()
            if (bluetoothStorage.isMarkedAs(
                    device.address,
                    "2"
                )
            ) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "onDeviceSyncAdded, isAlreadyMarkCarBluetooth, no need add"
                )
                return
            }

            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "onDeviceSyncAdded onDeviceAdded for bonded device"
            )
            mViewModel.setPendingDevice(device)
            if (device.isMemberDevice()) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "onDeviceSyncAdded, isMemberDevice, no need add"
                )
                return
            }

            mViewModel.selectDevice(device)
        } else if (filter.matches(device.device)) {
            syncAddDevices.add(device)
            val handler = handler
            if (shouldAddList) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "onDeviceSyncAdded --- mShouldAddList startdelay "
                )
                handler.postDelayed(
                    {
                        flushSyncAddDevices(this)
                    },
                    POST_REFRESH_DELAYED.toLong()
                )
                shouldAddList = false
            } else {
                // Only the first item added to an empty queue starts the timer.
                // showAvailableDevices starts it again while items remain.
                if (syncAddDevices.size == 1) {
                    handler.removeMessages(MSG_SHOW_AVAILABLE_DEVICES)
                    handler.sendEmptyMessageDelayed(
                        MSG_SHOW_AVAILABLE_DEVICES,
                        SHOW_AVAILABLE_DEVICES_DELAYED.toLong()
                    )
                }
            }
        }
    }

    /**
     * One-shot flush posted as a runnable after the first scan result. It sorts the whole queue
     * ascending by rssiForSort, copies and empties it, then gives every device to the view model
     * in that order, with no size cap.
     */
    private fun flushSyncAddDevices(bluetoothData: BluetoothData) {
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "onDeviceSyncAdded --- start mSyncAddDevices=${bluetoothData.syncAddDevices.size}"
        )
        val devices = bluetoothData.syncAddDevices
        if (devices.size > 1) {
            devices.sortWith(compareBy { it.rssiForSort })
        }

        val list = ArrayList<CachedBluetoothDevice>()
        list.addAll(bluetoothData.syncAddDevices)
        bluetoothData.syncAddDevices.clear()

        // The count grows by the snapshot size before any device is handed over.
        bluetoothData.syncAddedNumber = bluetoothData.syncAddedNumber + list.size
        var index = 0
        val size = list.size
        if (0 < size) {
            // The size check above guards this do-while, so get(0) is never called on an empty
            // list.
            do {
                val cachedDevice: CachedBluetoothDevice = list.get(index)
                bluetoothData.mViewModel.selectDevice(cachedDevice)
                val isLastIndex = (index + 1 == size)
                index++
            } while (!isLastIndex)
        }
    }

    /**
     * Batch path: when Bluetooth is not on, the queue is discarded. Otherwise up to 100 devices
     * are taken from the front after sorting ascending by rssiForSort. If any remain, another run
     * is scheduled one second later.
     */
    private fun showAvailableDevices() {
        if (!isBluetoothOn) {
            clearSyncAddDevices()
            return
        }

        // addSize is read before sorting; sorting does not change the size, so the cap below still
        // applies correctly.
        var addSize = syncAddDevices.size
        if (syncAddDevices.size > 1) {
            syncAddDevices.sortWith(compareBy { it.rssiForSort })
        }

        if (addSize <= 0) {
            return
        }

        if (addSize > MAX_AVAILABLE_DEVICES_SIZE) {
            addSize = MAX_AVAILABLE_DEVICES_SIZE
        }

        // An exception during removal or selectDevice is logged and ends this batch. Devices
        // already removed are not put back, and another run is still scheduled if items remain.
        try {
            for (index in 1..addSize) {
                val cachedDevice: CachedBluetoothDevice = syncAddDevices.removeAt(0)
                mViewModel.selectDevice(cachedDevice)
                syncAddedNumber += 1
            }
        } catch (e: Exception) {
            WirelessLogUtils.logError(
                TAG,
                "handleShowAvailableDevice error happens."
            )
        }
        if (syncAddDevices.size > 0) {
            val handler = handler
            handler.removeMessages(MSG_SHOW_AVAILABLE_DEVICES)
            handler.sendEmptyMessageDelayed(
                MSG_SHOW_AVAILABLE_DEVICES,
                SHOW_AVAILABLE_DEVICES_DELAYED.toLong()
            )
        }
    }


    /**
     * Called from StateCallback before the view model is updated. When scanning stops with
     * Bluetooth on, everything still queued is shown at once, unsorted and uncapped, and the queue
     * is emptied. When scanning starts, or Bluetooth is not on, the queue is left as it is.
     */
    fun onScanningStateChanged(isScanning: Boolean) {
        if (!isScanning && isBluetoothOn && syncAddDevices.size > 0) {
            var addList = mutableListOf<CachedBluetoothDevice>()
            addList.addAll(syncAddDevices)
            syncAddDevices.clear()
            syncAddedNumber += addList.size
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "onScanningStateChanged false, addList.size is ${addList.size}"
            )
            for (element in addList) {
                mViewModel.selectDevice(element)
            }
        }
    }
    /**
     * 清除缓存列表中的蓝牙
     */
    private fun clearSyncAddDevices() {
        syncAddedNumber = 0
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "clearSyncAddDevices() size is " +
                    "${syncAddDevices.size} mSyncAddedNumber is $syncAddedNumber"
        )
        syncAddDevices.clear()
        val handler = handler
        // Cancelling the batch message means a queue emptied here is not processed later. An
        // already posted flush runnable is not removed and simply finds an empty queue.
        handler.removeMessages(MSG_SHOW_AVAILABLE_DEVICES)
    }
}
