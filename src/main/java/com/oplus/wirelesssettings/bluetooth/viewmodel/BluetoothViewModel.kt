/*
 * A ViewModel that holds the LiveData state for a Bluetooth device screen and passes commands on
 * to a BluetoothData controller. `init` must run first: it creates the controller, stores the
 * context and attaches to the lifecycle. Until then, every controller-backed call does nothing or
 * returns its fallback. Between ON_START and ON_STOP, the controller's listeners and the
 * smart-drive query callback are registered, and query results reach `queryResults` only in that
 * window. Battery callbacks from the pods and pencil managers refresh the matching cached device,
 * and `onCleared` removes both battery listeners.
 */
package com.oplus.wirelesssettings.bluetooth.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.android.settingslib.bluetooth.BluetoothDeviceFilter
import com.android.settingslib.bluetooth.CachedBluetoothDevice
import com.oplus.wirelesssettings.utils.WirelessDeviceUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import account.device.BluetoothData
import account.device.DeviceState
import account.device.SmartDriveDeviceManager
import java.util.HashMap
import app.pencil.PencilInfoManager
import app.pencil.PodsBatteryHelper
import pods.PodsDataManager

class BluetoothViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver, PodsBatteryHelper.BatteryChangeListener, PencilInfoManager.BatteryListener {
    private var context: Context? = null

    /**
     * Null until `init`, so each delegating method uses a safe call and returns false, 10 or
     * nothing before then.
     */
    private var controller: BluetoothData? = null

    private val bluetoothEnabled = MutableLiveData<Boolean>()

    private val connectionState = MutableLiveData<Int>()

    private val selectedDevice = MutableLiveData<CachedBluetoothDevice>()

    private val pendingDevice = MutableLiveData<CachedBluetoothDevice>()

    private val primaryDeviceState = MutableLiveData<DeviceState>()

    private val secondaryDeviceState = MutableLiveData<DeviceState>()

    private val queryResults = MutableLiveData<HashMap<CachedBluetoothDevice, String>>()

    /**
     * Registered only from `onStart` to `onStop`, so a refresh that finishes while the screen is
     * stopped never updates `queryResults`.
     */
    private val queryCallback: SmartDriveDeviceManager.Listener = object :
        SmartDriveDeviceManager.Listener {
        override fun onDevicesUpdated(map: HashMap<CachedBluetoothDevice, String>) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothViewModel", "query complete!")
            getQueryResultsLiveData().setValue(map)
        }
    }

    fun getConnectionStateLiveData(): MutableLiveData<Int> {
        return connectionState
    }

    fun getBluetoothState(): Int {
        // Before `init`, with no controller, this returns 10 rather than a state read from the
        // controller.
        return controller?.bluetoothState ?: 10
    }

    fun getPrimaryDeviceStateLiveData(): MutableLiveData<DeviceState> {
        return primaryDeviceState
    }

    fun getQueryResultsLiveData(): MutableLiveData<HashMap<CachedBluetoothDevice, String>> {
        return queryResults
    }

    fun getSecondaryDeviceStateLiveData(): MutableLiveData<DeviceState> {
        return secondaryDeviceState
    }

    fun getSelectedDevice(): MutableLiveData<CachedBluetoothDevice> {
        return selectedDevice
    }

    /**
     * Reports the controller's discovering flag, and false when there is no controller.
     */
    fun isConnected(): Boolean {
        return controller?.isDiscovering() ?: false
    }

    fun setConnectionState(state: Int) {
        connectionState.setValue(state)
    }

    fun setDeviceName(deviceName: String) {
        controller?.setLocalName(deviceName)
    }

    fun setEnabled(enabled: Boolean) {
        bluetoothEnabled.setValue(enabled)
    }

    fun startQuery() {
        SmartDriveDeviceManager.getInstance().refreshSmartDevice()
    }

    fun stopScan() {
        controller?.addCachedDevices()
    }

    fun getPendingDevice(): MutableLiveData<CachedBluetoothDevice> {
        return pendingDevice
    }

    fun isEnabled(): Boolean {
        return controller?.isEnabled ?: false
    }

    fun pauseScan() {
        controller?.addUnmarkedDevices()
    }

    fun resumeScan() {
        controller?.scheduleScanCheck()
    }

    fun getEnabledLiveData(): MutableLiveData<Boolean> {
        return bluetoothEnabled
    }

    fun disconnectAll() {
        controller?.clearNonBondedDevices()
    }

    fun setAutoConnect(enabled: Boolean) {
        controller?.scheduleScanStart(enabled)
    }

    fun setDiscoveryEnabled(enabled: Boolean): Boolean {
        return controller?.setBluetoothEnabled(enabled) ?: false
    }

    fun setDeviceFilter(filter: BluetoothDeviceFilter.Filter) {
        controller?.setDeviceFilter(filter)
    }

    fun refreshDevices() {
        controller?.stopScanning()
    }

    /**
     * Both battery overloads look up the cached device by MAC address and refresh it; an unknown
     * address or a missing controller ends the safe-call chain with no effect.
     */
    override fun onBatteryChanged(mac: String, value: Int, extra: Int) {
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothViewModel", "onBatteryChange:")
        controller?.findCachedDevice(mac)?.refresh()
    }

    override fun onBatteryChanged(mac: String) {
        controller?.findCachedDevice(mac)?.refresh()
    }

    private var smartDriveMode = false

    fun isSmartDriveMode(): Boolean {
        return smartDriveMode
    }

    /**
     * Entering smart drive mode reads the car marks again, so the picker sees the current ones.
     */
    fun setSmartDriveMode(enabled: Boolean) {
        // The flag is set before the query starts, so a caller that checks `isSmartDriveMode`
        // while results arrive sees true.
        smartDriveMode = enabled
        if (enabled) {
            startQuery()
        }
    }

    companion object {

    }

    /**
     * The pencil listener is added only in `selectDevice`, but removing it here covers the case
     * where a peripheral was ever selected.
     */
    protected override fun onCleared() {
        super.onCleared()
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothViewModel", "onCleared")
        PodsDataManager.getInstance().getConfig().removeBatteryChangeListener(this)
        PencilInfoManager.instance.removeListener(this)
    }

    /**
     * For a peripheral, this connects the pencil manager, listens for its battery updates and
     * tracks the address before the selection is published, so observers see the device after
     * tracking has begun.
     */
    fun selectDevice(cachedDevice: CachedBluetoothDevice) {
        if (WirelessDeviceUtils.isPeripheralDevice(cachedDevice)) {
            PencilInfoManager.instance.ensureConnection(getApplication<Application>())
            PencilInfoManager.instance.addListener(this)
            val manager = PencilInfoManager.instance
            val address = cachedDevice.address
            manager.trackDevice(address)
        }
        selectedDevice.setValue(cachedDevice)
    }

    fun addSecondaryDeviceState(deviceStateHolder: DeviceState) {
        secondaryDeviceState.setValue(deviceStateHolder)
    }

    fun startScan() {
        controller?.resetBondedDevices()
    }

    /**
     * The controller is created before `addObserver` because a lifecycle that is already started
     * delivers ON_START straight away, and `onStart` needs the controller in place.
     */
    fun init(context: Context?, lifecycle: Lifecycle) {
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothViewModel", "init")
        this.context = context
        controller = BluetoothData(this)
        lifecycle.addObserver(this)
        startQuery()
        PodsDataManager.getInstance().getConfig().addBatteryChangeListener(this)
    }

    fun isScanning(): Boolean {
        return controller?.isBluetoothOn ?: false
    }

    /**
     * A peripheral that becomes pending stops being tracked by the pencil manager before it is
     * published.
     */
    fun setPendingDevice(cachedDevice: CachedBluetoothDevice) {
        if (WirelessDeviceUtils.isPeripheralDevice(cachedDevice)) {
            PencilInfoManager.instance.untrackDevice(cachedDevice.address)
        }
        pendingDevice.setValue(cachedDevice)
    }

    fun addPrimaryDeviceState(deviceStateHolder: DeviceState) {
        primaryDeviceState.setValue(deviceStateHolder)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        controller?.registerListeners(context)
        SmartDriveDeviceManager.getInstance().addListener(queryCallback)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        controller?.unregisterListeners(context)
        SmartDriveDeviceManager.getInstance().removeListener(queryCallback)
    }
}
