/*
 * Shows Bluetooth devices in two preference groups, one for bonded or account devices and one for
 * other found devices, and keeps them in step with a BluetoothViewModel. Observers registered in
 * onCreate get adapter-state, scan-state, device-add, device-remove, bond-state and
 * connection-state events; each goes through onDeviceAdded, onDeviceDeleted or updateCachedDevice,
 * which edit the groups and two WeakHashMaps that record which preference shows which device. The
 * page is rebuilt as a whole by updateContent3 or refreshDeviceListGroup, which clear the maps and
 * groups, add the paired group and then the available group, and then call startScanning. Device
 * clicks start pairing or connecting and then stop the scan.
 */
package app.pencil

import account.device.AccountDeviceManager
import account.device.DeviceState
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothCsipSetCoordinator
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemProperties
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.android.settings.bluetooth.Utils
import com.android.settingslib.bluetooth.BluetoothDeviceFilter
import com.android.settingslib.bluetooth.CachedBluetoothDevice
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.DimenRes
import com.oplus.wirelesssettings.DrawableRes
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.bluetooth.BluetoothTileDevicePreference
import com.oplus.wirelesssettings.bluetooth.viewmodel.BluetoothViewModel
import com.oplus.wirelesssettings.dependent.ProgressCategory
import com.oplus.wirelesssettings.dependent.ViewModelFactory
import com.oplus.wirelesssettings.utils.BtUtils
import com.oplus.wirelesssettings.utils.WirelessDeviceUtils
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.SysUiInlineViewThemeAdapter
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.utils.isOplusOs30Plus
import java.util.WeakHashMap

class BluetoothTileDetailFragment : COUIPreferenceFragment() {
    private var mPairedDevicesGroup: PreferenceGroup? = null

    private var mDeviceListGroup: ProgressCategory? = null

    private var mNoBtDevices: COUIPreference? = null

    private var mEmptyView: View? = null

    private var mMessageTipView: TextView? = null

    private var mImageView: ImageView? = null

    /**
     * Set true by startScanning and false by removeAllDevices and by a connection event from a
     * device that isWirelessAccessory names; onResume keeps the existing list only while this is
     * true, and otherwise rebuilds through updateContent3.
     */
    private var mScanStatusChanged = false

    /**
     * True between onPause and onResume; removeAllDevices reads it to skip stopScanning, since
     * onPause has already called it.
     */
    private var mPause = false

    private var connectingDevice: BluetoothDevice? = null

    private val mBluetoothViewModel: BluetoothViewModel by lazy {
        val factory: ViewModelProvider.Factory =
            ViewModelFactory.getInstance(WirelessSettingsApp.getCurrentApplication())
        val viewModel = ViewModelProvider(
            this@BluetoothTileDetailFragment, factory
        ).get<BluetoothViewModel>(
            BluetoothViewModel::class.java
        )
        viewModel
    }

    /**
     * Ignores the checked value: any toggle of the list's button rebuilds the whole list, but only
     * while the view model reports scanning.
     */
    private val scanButtonListener: CompoundButton.OnCheckedChangeListener =
        object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (!mBluetoothViewModel.isScanning()) {
                    return
                }
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "press scan button"
                )
                refreshDeviceListGroup()
            }

        }

    /**
     * Maps each device to its preference in the available-devices group. Keys are held weakly, so
     * an entry can vanish once the cached device has no other strong reference; these maps are
     * lookups, not owners.
     */
    private val devicePreferenceMap: MutableMap<CachedBluetoothDevice, BluetoothTileDevicePreference?> =
        WeakHashMap()

    /**
     * Same kind of map for the paired group; its keys are also searched for the first device whose
     * real name isOFreeName accepts.
     */
    private val mBtPairedDevicePreferenceMap: MutableMap<CachedBluetoothDevice, BluetoothTileDevicePreference?> =
        WeakHashMap()

    /**
     * Bound to the main looper; onDestroy clears every pending callback and message on it.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())

    private val mDeviceManager: AccountDeviceManager = AccountDeviceManager.getInstance()

    /**
     * While scanning, a device that is not bonded is taken off the list and put back only if it is
     * still an account device; createDevicePreference then puts it in the paired group. Bonded
     * devices are left as they are.
     */
    private val accountDeviceListener: AccountDeviceManager.AccountDeviceListener =
        AccountDeviceManager.AccountDeviceListener { device ->
            if (!mBluetoothViewModel.isScanning()) {
                return@AccountDeviceListener
            }
            val deviceBondState = device.bondState
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "onAccountDeviceChanged bondState=$deviceBondState"
            )
            if (deviceBondState == BluetoothDevice.BOND_BONDED) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "just need refresh"
                )
                return@AccountDeviceListener
            }
            onDeviceDeleted(device)
            if (mDeviceManager.isAccountDevice(device.address)) {
                onDeviceAdded(device)
            }
        }

    /**
     * Feeds connection-state events from the secondary device-state LiveData into
     * onConnectionStateChanged.
     */
    private val connectedLiveData =
        Observer<DeviceState> { deviceStatus ->
            onConnectionStateChanged(deviceStatus.device, deviceStatus.state)
        }

    /**
     * Feeds bond-state events from the primary device-state LiveData into
     * onDeviceBondStateChanged.
     */
    private val mPairingLiveData =
        Observer<DeviceState> { deviceStatus ->
            onDeviceBondStateChanged(
                deviceStatus.device, deviceStatus.state
            )
        }

    /**
     * Events that arrive while not resumed are dropped; onResume calls updateContent3 again with
     * the current state, except when a scan is still marked as running.
     */
    private val mBluetoothChangeLiveData =
        Observer<Int> {
            if (isResumed) {
                onBluetoothStateChanged(it)
            }
        }

    /**
     * A bonded device whose name isOFreeName accepts goes through handleOFreeToAdd first, which
     * returns true whenever the paired map already holds such a device; then the usual add is
     * skipped.
     */
    private val mAddDeviceLiveData =
        Observer<CachedBluetoothDevice> { device ->
            if (!isResumed()) return@Observer

            if (BluetoothDevice.BOND_BONDED == device.cacheBondState && WirelessDeviceUtils.isOFreeName(
                    device.deviceRealName
                )
            ) {
                if (handleOFreeToAdd(device)) {
                    return@Observer
                }
            }
            onDeviceAdded(device)
        }

    /**
     * Removals are dropped while not resumed, so the preference of a removed device can stay until
     * the next rebuild.
     */
    private val mDeleteDeviceLiveData =
        Observer<CachedBluetoothDevice> { device ->
            if (isResumed()) {
                onDeviceDeleted(device)
            }
        }

    private val mScanStateLiveData: Observer<Boolean> =
        Observer {
            if (isResumed) {
                onScanningStateChanged(it)
            }
        }

    /**
     * To get the feature option for showing the devices without names.
     */
    private val showDevicesWithoutNames: Boolean by lazy {
        // Read once per fragment instance on first access and false when the property is not set;
        // every later preference gets the same value.
        val show = SystemProperties.getBoolean("persist.bluetooth.showdeviceswithoutnames", false)
        WirelessLogUtils.logDebugIfEnabled(TAG, "mShowDevicesWithoutNames=$show")
        show
    }

    /**
     * Takes both groups off the screen and then removes every screen entry past the first two,
     * going from the end so that indexes do not shift. Example: with 5 entries, indexes 4, 3 and 2
     * are removed and 0 and 1 stay.
     */
    private fun clearPreferenceGroups() {
        if (mPairedDevicesGroup != null) {
            mPairedDevicesGroup!!.removeAll()
            preferenceScreen.removePreference(mPairedDevicesGroup!!)
        }
        if (mDeviceListGroup != null) {
            mDeviceListGroup!!.removeAll()
            preferenceScreen.removePreference(mDeviceListGroup!!)
        }
        val count = preferenceScreen.preferenceCount
        if (count > 2) {
            for (i in count - 1 downTo 2) {
                val preference = preferenceScreen.getPreference(i)
                preferenceScreen.removePreference(preference)
            }
        }
    }

    /**
     * Needs a context, so the first access must come after attach; initDeviceListGroup in onCreate
     * is the first user.
     */
    private val themeAdapterHolder: SysUiInlineViewThemeAdapter.SysUiThemeConfig by lazy {
        SysUiInlineViewThemeAdapter.SysUiThemeConfig(
            requireContext()
        )
    }

    /**
     * Logs only, to show when the garbage collector frees the instance.
     */
    protected fun finalize() {
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "onFinalize: " + this@BluetoothTileDetailFragment
        )
    }

    // region lifecycle
    override fun onCreate(icicle: Bundle?) {
        // Without a local Bluetooth manager this returns before groups, observers and the account
        // listener are set up, so mDeviceListGroup stays null; the null checks on the groups
        // elsewhere cover that case.
        super.onCreate(icicle)
        val bluetoothManager =
            Utils.getLocalBtManager(context)
        if (bluetoothManager == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "Bluetooth is not supported on this device")
            return
        }
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "onCreate: $this"
        )

        // Groups must exist before the observers are added, because LiveData can deliver its
        // current value as soon as the lifecycle is started.
        initDeviceListGroup()
        observeViewModel()
        mDeviceManager.addListener(accountDeviceListener)
    }

    override fun onDestroy() {
        // The account listener is removed first so that no callback can reach the groups while
        // they are being cleared below.
        mDeviceManager.removeListener(accountDeviceListener)
        mHandler.removeCallbacksAndMessages(null)
        removeAllDevices()
        super.onDestroy()
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "onDestroy: "
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "onPause: "
        )
        mPause = true
        // Called before view teardown, while listView can still be reached.
        stopScanning()
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        if (preference !is BluetoothTileDevicePreference) {
            return super.onPreferenceTreeClick(preference)
        }
        onDevicePreferenceClick(preference)
        return true
    }

    private fun onDevicePreferenceClick(btDevicePreference: BluetoothTileDevicePreference) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onDevicePreferenceClick: ")
        val cachedBluetoothDevice = btDevicePreference.cachedDevice
        // Makes a device active only when it is media-connected but not yet the active media
        // device and both platform checks pass; this runs before the bond-state handling, whatever
        // the bond state is.
        if (SettingsUtils.isRlmEnabled() && isOplusOs30Plus() && cachedBluetoothDevice.isMediaConnectedDevice && !cachedBluetoothDevice.isActiveMediaDevice) {
            cachedBluetoothDevice.setActive()
        }
        connectingDevice = cachedBluetoothDevice.device
        // BONDING does nothing here, but it still reaches stopScanning below, as NONE (after
        // startPairing) and a connect attempt also do. Only the bonded, already-connected or
        // not-connectable case returns early and leaves the scan running.
        when (cachedBluetoothDevice.bondState) {
            BluetoothDevice.BOND_BONDING -> {}
            BluetoothDevice.BOND_NONE -> {
                cachedBluetoothDevice.startPairing()
            }

            BluetoothDevice.BOND_BONDED -> {
                if (FeatureOption.isMetaDataEnabledForContext(context) && WirelessDeviceUtils.isOFreeName(
                        cachedBluetoothDevice.deviceRealName
                    )
                ) {
                    // If oplusConnect returns false, connectAnotherOFree2 is tried with the same
                    // device.
                    val result = cachedBluetoothDevice.oplusConnect(true)
                    WirelessLogUtils.logDebugIfEnabled(
                        TAG,
                        "onDevicePreferenceClick: bConnecting= $result"
                    )
                    if (!result) {
                        WirelessDeviceUtils.connectAnotherOFree2(context, cachedBluetoothDevice)
                    }
                } else {
                    if (!cachedBluetoothDevice.isConnected && BtUtils.isConnectableDevice(
                            cachedBluetoothDevice
                        )
                    ) {
                        cachedBluetoothDevice.connect()
                    } else {
                        WirelessLogUtils.logDebugIfEnabled(
                            TAG,
                            "onDevicePreferenceClick: device connected or not connectAble, ignore"
                        )
                        return
                    }
                }
            }
        }
        stopScanning()
    }

    fun onBluetoothStateChanged(bluetoothState: Int) {
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "onBluetoothStateChanged bluetoothState=$bluetoothState"
        )
        // Only STATE_OFF stops the scan here; updateContent3 then clears the lists for STATE_OFF
        // or rebuilds them for STATE_ON.
        if (bluetoothState == BluetoothAdapter.STATE_OFF) {
            stopScanning()
        }
        updateContent3(bluetoothState)
    }

    override fun onResume() {
        super.onResume()
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "onResume: "
        )
        mPause = false

        // Refreshes the codec shown for every active device in the paired map before the list is
        // rebuilt or kept.
        updateConnectedDevicePrf()

        if (mScanStatusChanged && mBluetoothViewModel.isScanning()) {
            // An available group with no visible device, the no-devices entry not counted, is
            // rebuilt in full. Otherwise the found devices stay, the paired group is emptied and
            // taken off the screen, and the scan is started again.
            if (getPrefGroupVisibleCount(mDeviceListGroup) == 0) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "onResume, mDeviceListGroup.size=0, need refresh"
                )
                refreshDeviceListGroup()
            } else {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "bluetoothSetting resume scan, add new device"
                )
                removeAllBondedDevices()
                mBluetoothViewModel.startScan()
                startScanning()
            }
        } else {
            // The adapter state is passed on. updateContent3 acts only when the value
            // equals STATE_ON or STATE_OFF, and any other value does nothing.
            updateContent3(mBluetoothViewModel.getBluetoothState())
        }
    }

    override fun onStop() {
        super.onStop()
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "onStop: "
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.mEmptyView = view.findViewById(ResourceIds2.emptyView)
        mImageView = view.findViewById(ResourceIds2.emptyImage)
        mImageView?.setImageResource(DrawableRes.emptyIcon)

        mMessageTipView = view.findViewById(android.R.id.empty)
        mMessageTipView?.setText(StringRes.emptyMessage)

        // Bottom padding only, so the last row can scroll clear of the bottom edge.
        listView.setPaddingRelative(
            0, 0, 0, resources.getDimensionPixelSize(DimenRes.listBottomPadding)
        )
    }
    // endregion

    /**
     * 更新蓝牙设备的内容
     *
     * @param bluetoothState 用于判断该蓝牙适配器的状态
     */
    private fun updateContent3(bluetoothState: Int) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "updateContent() bluetoothState=$bluetoothState")
        when (bluetoothState) {
            BluetoothAdapter.STATE_ON -> {
                // STATE_ON rebuilds from scratch: old entries and groups are cleared, the screen
                // keeps insertion order so the paired group comes before the available group, and
                // scanning starts only after both groups are in place.
                removeAllDevices()
                clearPreferenceGroups()
                preferenceScreen.isOrderingAsAdded = true
                onAddPairDevicesCategory()
                onAddAvailableDevicesCategory()
                startScanning()
            }

            BluetoothAdapter.STATE_OFF -> {
                removeAllDevices()
                clearPreferenceGroups()
            }
        }
    }

    private fun replaceConnectedPairedDevice(device: CachedBluetoothDevice) {
        // Does nothing unless the paired map already holds a device whose name isOFreeName
        // accepts; that entry is removed and the newly connected device is re-placed through
        // updateCachedDevice.
        val oldDevice =
            mBtPairedDevicePreferenceMap.keys.firstOrNull { WirelessDeviceUtils.isOFreeName(it.deviceRealName) }
                ?: return
        onDeviceDeleted(oldDevice)
        updateCachedDevice(device)
        WirelessLogUtils.logDebugIfEnabled(TAG, "new OFree connected to update")
    }

    private fun addCachedDevices() {
        // Only asks the view model to stop scanning; it adds no preferences itself. Devices reach
        // the groups later through onDeviceAdded.
        mBluetoothViewModel.stopScan()
    }

    private fun createDevicePreference(cachedDevice: CachedBluetoothDevice) {
        val pairedDevicesGroup = mPairedDevicesGroup
        val listPreference = BluetoothTileDevicePreference(
            requireContext(), themeAdapterHolder, cachedDevice, showDevicesWithoutNames
        )
        // Bonded and account devices go to the paired group only while that group exists
        if ((cachedDevice.bondState == BluetoothDevice.BOND_BONDED || mDeviceManager.isAccountDevice(
                cachedDevice.address
            )) && pairedDevicesGroup != null
        ) {
            // The group may have been taken off the screen while it was empty, so it is added
            // again before its first preference goes in.
            preferenceScreen.addPreference(pairedDevicesGroup)
            pairedDevicesGroup.addPreference(listPreference)
            mBtPairedDevicePreferenceMap[cachedDevice] = listPreference
        } else {
            // A group with no preference manager is not attached to the screen yet, and adding to
            // it is skipped.
            if (mDeviceListGroup?.preferenceManager == null) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "mDeviceListGroup.getPreferenceManager() is null, do not addPreference"
                )
                return
            }
            // On tablets, input devices that isTabletInputDevice accepts are kept out of the
            // available group; they can still appear in the paired group above.
            if (FeatureOption.isTabletDevice() && WirelessDeviceUtils.isTabletInputDevice(cachedDevice.deviceRealName)) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "pencil not add into available device list")
                return
            }
            // Hides the no-devices entry as soon as a real device is added.
            setNoDeviceVisible(false)
            mDeviceListGroup?.addPreference(listPreference)
            devicePreferenceMap[cachedDevice] = listPreference
        }

    }

    private fun getPrefGroupVisibleCount(group: PreferenceGroup?): Int {
        if (group == null) {
            return 0
        }
        val count = group.preferenceCount
        var visibleCount = 0
        var preference: Preference?
        for (i in 0 until count) {
            preference = group.getPreference(i)
            // The no-devices entry is never counted. Example: that entry visible plus two visible
            // devices and one hidden one gives 2.
            if (preference.isVisible && "bt_no_device_preference" != preference.key) {
                visibleCount++
            }
        }
        return visibleCount
    }

    private fun initNoDevicePreference() {
        // A new entry is made on each call, and the old one is dropped by the removeAll just
        // before in onAddAvailableDevicesCategory, so only one exists at a time. It starts hidden
        // and disabled; updateProgressUi decides when to show it.
        mNoBtDevices = COUIPreference(context)
        mNoBtDevices!!.setKey("bt_no_device_preference")
        mNoBtDevices!!.setTitle(StringRes.noDevices)
        mNoBtDevices!!.setEnabled(false)
        mNoBtDevices!!.isVisible = false
        val preferenceGroup = mDeviceListGroup
        preferenceGroup?.addPreference(mNoBtDevices!!)
    }

    /**
     * 添加更新所有可用设备列表的功能
     */
    private fun onAddAvailableDevicesCategory() {
        // If onCreate returned early the group is null, and only the no-devices entry is created;
        // it is not added to any group.
        if (mDeviceListGroup != null) {
            mDeviceListGroup!!.removeAll()
            preferenceScreen.addPreference(mDeviceListGroup!!)
        }
        initNoDevicePreference()
        // Since onAddPairDevicesCategory runs first in every rebuild, this unbonded filter is the
        // one left set on the view model afterwards.
        val filter = BluetoothDeviceFilter.UNBONDED_DEVICE_FILTER
        setFilter(filter)
        addCachedDevices()
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "onAddAvailableDevicesCategory: numberOfAvailableDevices=" + getPrefGroupVisibleCount(
                mDeviceListGroup
            )
        )
    }

    private fun onAddPairDevicesCategory() {
        if (mPairedDevicesGroup == null) {
            // Made once and reused; later calls only empty it and add it back to the screen.
            mPairedDevicesGroup =
                SysUiInlineViewThemeAdapter.SysUiInlinePreferenceCategory(requireContext(), null, themeAdapterHolder).apply {
                    setTitle(StringRes.pairedDevices)
                }
        }

        mPairedDevicesGroup!!.removeAll()
        preferenceScreen.addPreference(mPairedDevicesGroup!!)
        val filter = BluetoothDeviceFilter.BONDED_DEVICE_FILTER
        setFilter(filter)
        addCachedDevices()
        val bondedDevicesCount = getPrefGroupVisibleCount(mPairedDevicesGroup)
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "onAddPairDevicesCategory numberOfPairedDevices=$bondedDevicesCount"
        )
        // An empty paired group is taken off the screen; createDevicePreference adds it back when
        // a bonded or account device comes in.
        if (bondedDevicesCount <= 0) {
            preferenceScreen.removePreference(mPairedDevicesGroup!!)
        }
    }

    private fun onConnectionStateChanged(
        cachedDevice: CachedBluetoothDevice,
        state: Int
    ) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onConnectionStateChanged connectionState=$state")
        var updateAllIfNeed = false
        // Only fully connected or fully disconnected states cause the list check below; connecting
        // and disconnecting states only run the checks for the named device kinds.
        if (BluetoothProfile.STATE_CONNECTED == state || state == BluetoothProfile.STATE_DISCONNECTED) {
            updateAllIfNeed = true
        }
        if ((state == BluetoothProfile.STATE_CONNECTED
                    ) && WirelessDeviceUtils.isOFreeName(cachedDevice.deviceRealName)
        ) {
            replaceConnectedPairedDevice(cachedDevice)
        }
        if (state == BluetoothProfile.STATE_CONNECTED
            && WirelessDeviceUtils.isWirelessAccessory(cachedDevice.name)
        ) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "may show panel, need to refresh list when onResume"
            )
            // With this false, the next onResume takes the updateContent3 path and rebuilds the
            // list instead of keeping it.
            mScanStatusChanged =
                false
        }
        if (isResumed && updateAllIfNeed) {
            val noDevicePref =
                mDeviceListGroup?.findPreference<Preference?>("bt_no_device_preference")
            val preferenceVisibleCount = getPrefGroupVisibleCount(mDeviceListGroup)
            // 列表为空或只剩“无设备”提示时整体刷新，否则移除“无设备”提示
            if (preferenceVisibleCount == 0) {
                refreshDeviceListGroup()
            } else if (noDevicePref != null) {
                mDeviceListGroup?.removePreference(noDevicePref)
            }
        }
    }

    private fun onDeviceAdded(cachedDevice: CachedBluetoothDevice?) {
        // Skipped when the device is already in either map or the view model is not scanning, so
        // repeated add events never make a second preference for one device.
        if (cachedDevice == null || cachedDevice.device == null) {
            return
        }
        if (devicePreferenceMap[cachedDevice] != null) {
            return
        }
        if (mBtPairedDevicePreferenceMap[cachedDevice] != null) {
            return
        }
        if (!mBluetoothViewModel.isScanning()) {
            return
        }
        createDevicePreference(cachedDevice)
    }

    private fun onDeviceBondStateChanged(
        cachedDevice: CachedBluetoothDevice,
        bondState: Int
    ) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onDeviceBondStateChanged bondState=$bondState")
        // BONDING events change nothing; the preference stays where it is until the bond finishes
        // or fails.
        if (bondState == BluetoothDevice.BOND_BONDING) {
            return
        }
        if (bondState == BluetoothDevice.BOND_BONDED && WirelessDeviceUtils.isOFreeName(cachedDevice.deviceRealName)) {
            if (handleOFreeToUpdate(cachedDevice)) {
                return
            }
        }
        // A member of a valid coordinated set is not re-placed; only the set's main device is
        // moved between groups.
        if (cachedDevice.groupId != BluetoothCsipSetCoordinator.GROUP_ID_INVALID && cachedDevice.isMemberDevice) {
            // ignore sub device
            WirelessLogUtils.logDebugIfEnabled(TAG, "member device, not update")
            return
        }
        updateCachedDevice(cachedDevice)
    }

    private fun onDeviceDeleted(cachedDevice: CachedBluetoothDevice?) {
        cachedDevice ?: return
        // A device is looked up in both maps, so this works whichever group holds it and does
        // nothing for an unknown device.
        val pairing = devicePreferenceMap.remove(cachedDevice)
        if (pairing != null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "onDeviceDeleted, remove unbonded device")
            mDeviceListGroup?.removePreference(pairing)
        }
        val pairedDevice = mBtPairedDevicePreferenceMap.remove(cachedDevice)
        if (pairedDevice != null) {
            val pairedDevicesGroup = mPairedDevicesGroup
            pairedDevicesGroup?.removePreference(pairedDevice)
            if (pairedDevicesGroup != null) {
                val count = pairedDevicesGroup.preferenceCount
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "onDeviceDeleted, remove bonded device, numberOfPairedDevices=$count"
                )
                // Counts every entry in the paired group, hidden ones too; when it reaches zero
                // the group leaves the screen.
                if (count <= 0) {
                    preferenceScreen.removePreference(pairedDevicesGroup)
                }
            }
        }
    }

    private fun onScanningStateChanged(started: Boolean) {
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothTileDetailFragment", "onScanningStateChanged started=" + started)
        
        val tag = "WS_BT_BluetoothTileDetailFragment"
        val msg = StringBuilder()
            .append("mDevicePreferenceMap.size=").append(devicePreferenceMap.size)
            .append(" visibleCount=").append(getPrefGroupVisibleCount(mDeviceListGroup))
            .append(" mDevicePreferencePairedMap.size=").append(mBtPairedDevicePreferenceMap.size)
            .append(" visibleCount=").append(getPrefGroupVisibleCount(mPairedDevicesGroup))
            .toString()
        WirelessLogUtils.logDebugIfEnabled(tag, msg)
        
        // Item animations are turned off before the loading state changes.
        listView.itemAnimator = null
        updateProgressUi(started)
    }

    private fun refreshDeviceListGroup() {
        // Does nothing unless the view model reports scanning; callers that expect a rebuild get
        // none while it is not scanning.
        if (mBluetoothViewModel.isScanning()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "refreshDeviceListGroup")
            removeAllDevices()
            onAddPairDevicesCategory()
            onAddAvailableDevicesCategory()
            startScanning()
        }
    }

    private fun removeAllBondedDevices() {
        // Unlike removeAllDevices, this keeps the found devices and the scan, and takes the paired
        // group off the screen.
        mBtPairedDevicePreferenceMap.clear()
        val pairedDevicesGroup = mPairedDevicesGroup
        if (pairedDevicesGroup != null) {
            pairedDevicesGroup.removeAll()
            preferenceScreen.removePreference(pairedDevicesGroup)
        }
    }

    private fun removeAllDevices() {
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "removeAllDevices"
        )
        // Paused means onPause has already stopped the scan, so it is not stopped again, for
        // example when onDestroy follows onPause.
        if (!mPause) {
            stopScanning()
        }
        // The paired group is emptied but stays on the screen; clearPreferenceGroups or
        // onAddPairDevicesCategory deal with it after this.
        mBtPairedDevicePreferenceMap.clear()
        if (mPairedDevicesGroup != null) {
            mPairedDevicesGroup!!.removeAll()
        }
        removeAllNonBondedDevices()
        mScanStatusChanged = false
    }

    private fun removeAllNonBondedDevices() {
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "removeAllNonBondedDevices"
        )
        devicePreferenceMap.clear()
        if (mDeviceListGroup != null) {
            mDeviceListGroup!!.removeAll()
        }
        // Clearing the found devices also asks the view model to disconnectAll.
        mBluetoothViewModel.disconnectAll()
    }

    private fun setFilter(filter: BluetoothDeviceFilter.Filter) {
        mBluetoothViewModel.setDeviceFilter(filter)
    }

    private fun startScanning() {
        // The view model's isConnected value decides both whether stopScanning runs first and the
        // argument given to setAutoConnect below.
        val isDiscovering = mBluetoothViewModel.isConnected()
        WirelessLogUtils.logDebugIfEnabled(TAG,
            "startScanning: isDiscovering=$isDiscovering")
        if (isDiscovering) {
            stopScanning()
        }
        // Marks the list as kept, so onResume can reuse it instead of rebuilding it.
        mScanStatusChanged = true

        // With at least one visible paired device resumeScan is called; with none, setAutoConnect
        // is called instead.
        if (getPrefGroupVisibleCount(mPairedDevicesGroup) > 0) {
            mBluetoothViewModel.resumeScan()
        } else {
            mBluetoothViewModel.setAutoConnect(isDiscovering)
        }
        updateProgressUi(true)
    }

    private fun stopScanning() {
        // Touches listView, so it needs the view to still exist; every caller shown runs from a
        // view-stage callback or while the list is on screen.
        mBluetoothViewModel.refreshDevices()
        listView.itemAnimator = null
        updateProgressUi(false)
    }

    private fun handleOFreeToAdd(currentDevice: CachedBluetoothDevice?): Boolean {
        val findDevice =
            mBtPairedDevicePreferenceMap.keys.firstOrNull { WirelessDeviceUtils.isOFreeName(it.deviceRealName) }
        // Nothing changes when no such paired device exists, when current is null, or when the one
        // found is current itself. A connected one found wins and the new device is dropped; one
        // that is not connected is replaced by the new device. The result is true whenever such a
        // paired device was found, even if nothing changed.
        if (findDevice != null && currentDevice != null && findDevice != currentDevice) {
            if (findDevice.isConnected) {
                onDeviceDeleted(currentDevice)
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "hasOFreeToAdd, OFree not add"
                )
            } else {
                onDeviceDeleted(findDevice)
                onDeviceAdded(currentDevice)
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "hasOFreeToAdd, OFree is add to new device"
                )
            }
        }
        return findDevice != null
    }

    private fun handleOFreeToUpdate(currentDevice: CachedBluetoothDevice?): Boolean {
        val findDevice =
            mBtPairedDevicePreferenceMap.keys.firstOrNull { WirelessDeviceUtils.isOFreeName(it.deviceRealName) }
        // Same rule as handleOFreeToAdd, except the new device is re-placed through
        // updateCachedDevice; a true result stops onDeviceBondStateChanged from placing it again.
        if (findDevice != null && currentDevice != null && findDevice != currentDevice) {
            if (findDevice.isConnected) {
                onDeviceDeleted(currentDevice)
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "hasOFreeToUpdate, OFree not update"
                )
            } else {
                onDeviceDeleted(findDevice)
                updateCachedDevice(currentDevice)
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "hasOFreeToUpdate, OFree is update to new device"
                )
            }
        }
        return findDevice != null
    }

    private fun updateCachedDevice(cachedDevice: CachedBluetoothDevice) {
        WirelessLogUtils.logDebugIfEnabled(TAG,
            "updateCachedDevice")
        // Removes the device from both groups first, so it can be re-placed by its current bond
        // state.
        onDeviceDeleted(cachedDevice)
        val preferenceGroupSize = getPrefGroupVisibleCount(mDeviceListGroup)
        // With visible found devices, only bonded or account devices come back, into the paired
        // group; a device that lost its bond stays out until it is reported again. With none
        // visible, a resumed page is rebuilt instead.
        if (preferenceGroupSize > 0) {
            if (cachedDevice.bondState == BluetoothDevice.BOND_BONDED || mDeviceManager.isAccountDevice(
                    cachedDevice.address
                )
            ) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "onDeviceAdded"
                )
                onDeviceAdded(cachedDevice)
            }
        } else {
            if (isResumed) {
                refreshDeviceListGroup()
            }
        }
    }

    private fun updateConnectedDevicePrf() {
        for ((key, value) in mBtPairedDevicePreferenceMap) {
            // Null preferences and inactive devices are skipped.
            if (value != null && key.isActiveDevice) {
                value.refreshCodec()
            }
        }
    }

    private fun updateEmptyViewVisibility(state: Boolean) {
        // The empty view and the list are never both visible: one is shown and the other gone.
        if (state) {
            mEmptyView?.visibility = View.VISIBLE
            listView.visibility = View.GONE
        } else {
            mEmptyView?.visibility = View.GONE
            listView.visibility = View.VISIBLE
        }
    }

    private fun updateProgressUi(start: Boolean) {
        mDeviceListGroup?.setLoading(start)
        // The empty view follows the view model's own scanning flag, not the start value. The
        // no-devices entry shows only when the scan is stopped and no device is visible. Example:
        // stopScanning with an empty available group turns loading off and shows the no-devices
        // entry.
        updateEmptyViewVisibility(!mBluetoothViewModel.isScanning())
        setNoDeviceVisible(!start && getPrefGroupVisibleCount(mDeviceListGroup) == 0)
    }

    private fun setNoDeviceVisible(visible: Boolean) {
        mNoBtDevices?.isVisible = visible
    }

    private fun initDeviceListGroup() {
        // Screen entries from the XML resource are loaded first; the device group is only created
        // here and joins the screen later in onAddAvailableDevicesCategory.
        addPreferencesFromResource(ApPreferenceRes.bluetoothTileDetail)
        mDeviceListGroup =
            SysUiInlineViewThemeAdapter.SysUiInlineProgressCategory(requireContext(), null, themeAdapterHolder).apply {
                setKey("bt_device_list")
                setTitle(StringRes.availableDevices)
                setOnCheckedListener(scanButtonListener)
            }
    }

    private fun observeViewModel() {
        // The view model is initialised before any of its LiveData is observed. Each observer is
        // tied to the fragment's own lifecycle, so it stops on destroy, not on view teardown.
        mBluetoothViewModel.init(context, lifecycle)
        mBluetoothViewModel.getConnectionStateLiveData().observe(
            this, mBluetoothChangeLiveData
        )
        mBluetoothViewModel.getEnabledLiveData().observe(
            this, mScanStateLiveData
        )
        mBluetoothViewModel.getSelectedDevice().observe(
            this, mAddDeviceLiveData
        )
        mBluetoothViewModel.getPendingDevice().observe(
            this, mDeleteDeviceLiveData
        )
        mBluetoothViewModel.getPrimaryDeviceStateLiveData().observe(
            this, mPairingLiveData
        )
        mBluetoothViewModel.getSecondaryDeviceStateLiveData().observe(
            this, connectedLiveData
        )
    }

    companion object {
        private const val TAG = "WS_BT_BluetoothTileDetailFragment"
    }
}
