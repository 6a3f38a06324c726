/*
 * Base settings fragment that shows Bluetooth devices in two lists: a progress-style group of
 * available devices and a separate group of paired or account devices. Each list is backed by a
 * weak map from cached device to its entry. onCreate builds the available group and subscribes to
 * view-model live data, whose callbacks route into the add, delete, bond-state and
 * connection-state handlers. createDevicePreference picks the group by bond state or account
 * membership. onDeviceDeleted takes the paired group off the screen once it empties. Scan start
 * and stop toggle the group's loading indicator and an empty-list placeholder, and a delayed task
 * re-sorts entries by signal strength after a scan ends.
 */
package com.android.settings.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.CompoundButton;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.android.settings.RestrictedSettingsFragment;
import com.android.settingslib.bluetooth.BluetoothDeviceFilter;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.garberex.appcompat.preference.COUIPreference;
import com.garberex.appcompat.statusbar.COUIStatusBarResponseUtil;
import com.oplus.wirelesssettings.bluetooth.viewmodel.BluetoothViewModel;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.ListScroller;
import com.oplus.wirelesssettings.dependent.ProgressCategory;
import com.oplus.wirelesssettings.dependent.ViewModelFactory;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.WirelessDeviceUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import account.device.AccountDeviceManager;
import animator.BluetoothListItemAnimator;

import java.util.WeakHashMap;

/**
 * Also listens for status-bar clicks, which scroll the list back toward the top.
 */
public abstract class DeviceListPreferenceFragment extends RestrictedSettingsFragment
        implements COUIStatusBarResponseUtil.StatusBarClickListener {
    /**
     * Last bond state passed to onDeviceBondStateChanged. The post-scan re-sort is skipped while
     * it equals BOND_BONDING. The constructor and onStop reset it to BOND_NONE.
     */
    protected int mBondState;

    private COUIPreference mNoDevicePreference;

    public Activity mActivity;
    protected BluetoothViewModel mViewModel;
    /**
     * Created in onCreate as a ProgressCategory, so the instanceof checks in refreshDeviceList and
     * updateProgressUi pass once onCreate has finished.
     */
    public PreferenceGroup mDeviceListGroup;
    /**
     * Nothing in this class assigns this group, so code that adds to it first checks it for null.
     * It is placed on the screen when it gains an entry and taken off when it becomes empty.
     */
    public PreferenceGroup mDeviceListGroupForPaired;
    /**
     * Maps each cached device to its entry in the available group. Keys are weak, so a device
     * dropped elsewhere leaves the map without a delete call. A device sits in at most one of the
     * two maps, because onDeviceAdded returns early when either map already holds it.
     */
    final WeakHashMap<CachedBluetoothDevice, BluetoothDevicePreference> mDevicePreferenceMap =
            new WeakHashMap<CachedBluetoothDevice, BluetoothDevicePreference>();
    final WeakHashMap<CachedBluetoothDevice, BluetoothDevicePreference>
            mDevicePreferencePairedMap = new WeakHashMap<>();
    boolean mShowDevicesWithoutNames;
    /**
     * Set from the clicked entry in onPreferenceTreeClick, before the click is handed to the
     * entry.
     */
    BluetoothDevice mSelectedDevice;
    /**
     * Last scanning state reported to onScanningStateChanged. A change from true to false
     * schedules the re-sort. New entries sort by RSSI only while it is false.
     */
    protected boolean mScanStart;
    /**
     * True from onPause until the next onResume. removeAllDevices then skips stopScanning, because
     * onPause has already called it.
     */
    protected boolean mHasStopByPause;
    protected boolean mInitialScanStarted;
    private static final String TAG = "WS_BT_DeviceListPreferenceFragment";
    /**
     * Bound to the main looper so delayed list work runs on the UI thread. onDestroy drops all its
     * pending callbacks so the re-sort cannot run after teardown.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected boolean mIsNightMode = false;
    /**
     * True when the night-mode flag saved before recreation differs from the current one. For
     * example, saved true and current false gives true.
     */
    protected boolean mIsUiModeChange = false;

    private BluetoothDeviceFilter.Filter mFilter = BluetoothDeviceFilter.ALL_FILTER;
    private COUIStatusBarResponseUtil mStatusUtil;
    private ListScroller mScrollToTopTask;
    protected BluetoothListItemAnimator mBluetoothListItemAnimator;

    /**
     * The bond state starts at BOND_NONE, so the first post-scan re-sort is not blocked.
     */
    protected DeviceListPreferenceFragment(String restrictedKey) {
        super(restrictedKey);
        mBondState = BluetoothDevice.BOND_NONE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The fragment has no activity yet, so setup stops here and mViewModel stays null.
        // onDestroy checks for that null.
        if (mActivity == null) {
            return;
        }
        // Without a local Bluetooth manager the groups and the view model are never created. The
        // mStatusUtil null check in onResume and onPause then turns those methods into no-ops.
        if (Utils.getLocalBtManager(mActivity) == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "Bluetooth is not supported on this device");
            return;
        }
        addPreferencesForActivity();

        mDeviceListGroup = new ProgressCategory(mActivity, null);
        mDeviceListGroup.setKey(KEY_BT_DEVICE_LIST);

        final int title = StringRes.bt_device_list_title;
        mDeviceListGroup.setTitle(title);

        ((ProgressCategory) mDeviceListGroup).setOnCheckedListener(mOnCheckedChangeListener);
        // Status-bar helper, paused and resumed together with the fragment. Its clicks arrive in
        // onStatusBarClicked.
        mStatusUtil = new COUIStatusBarResponseUtil(mActivity);
        mStatusUtil.setStatusBarClickListener(this);

        // The system property defaults to false, so unnamed devices are hidden unless it is set.
        // The value is passed to every new device entry.
        mShowDevicesWithoutNames = SystemProperties.getBoolean(
                BLUETOOTH_SHOW_DEVICES_WITHOUT_NAMES_PROPERTY, false);
        WirelessLogUtils.logDebugIfEnabled(TAG, "mShowDevicesWithoutNames=" + mShowDevicesWithoutNames);

        mIsNightMode = SettingsUtils.isResourceBooleanEnabled();
        if (savedInstanceState != null) {
            mIsUiModeChange = savedInstanceState.getBoolean(KEY_LAST_IS_NIGHT_MODE, false)
                    != mIsNightMode;
            WirelessLogUtils.logDebugIfEnabled(TAG, "mIsUiModeChange=" + mIsUiModeChange);
        }

        // The factory is keyed to the application, and the view model is scoped to this fragment,
        // so it survives configuration changes along with the live data below.
        mViewModel = new ViewModelProvider(this,
                ViewModelFactory.getInstance(mActivity.getApplication())).get(BluetoothViewModel.class);
        mViewModel.init(mActivity, getLifecycle());
        // These observers drop updates while the fragment is not resumed. The two device-state
        // observers further down forward every update regardless.
        mViewModel.getConnectionStateLiveData().observe(this, integer -> { if (isResumed()) {onBluetoothStateChanged(integer); } });
        mViewModel.getEnabledLiveData().observe(this, scanning -> { if (isResumed()) { onScanningStateChanged(scanning); } });
        mViewModel.getSelectedDevice().observe(this, device -> {
            if (isResumed()) {
                // A newly found bonded device whose real name passes isOFreeName is not added if
                // the paired list already holds such a device. hasOfreeToAdd decides which of the
                // two entries stays.
                if (device.getCacheBondState() == BluetoothDevice.BOND_BONDED
                        && WirelessDeviceUtils.isOFreeName(device.getDeviceRealName())) {
                    if (hasOfreeToAdd(device)) {
                        return;
                    }
                }
                onDeviceAdded(device);
            }
        });
        mViewModel.getPendingDevice().observe(this, device -> { if (isResumed()) { onDeviceDeleted(device); } });
        // Primary state carries a bond state and goes to the bond handler. Secondary state carries
        // a connection state and goes to the connection handler.
        mViewModel.getPrimaryDeviceStateLiveData().observe(this, deviceState -> { onDeviceBondStateChanged(deviceState.getDevice(), deviceState.getState()); });
        mViewModel.getSecondaryDeviceStateLiveData().observe(this, deviceState -> { onConnectionStateChanged(deviceState.getDevice(), deviceState.getState()); });
        // Registered here and removed in onDestroy, so account changes reach this fragment only
        // while it exists.
        AccountDeviceManager.Companion.getInstance().addListener(mAccountDeviceCallback);
    }

    /**
     * Called once per onCreate, before the available group is built, so a subclass can create the
     * paired group and other entries there.
     */
    public abstract void addPreferencesForActivity();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate after recreation to set mIsUiModeChange.
        outState.putBoolean(KEY_LAST_IS_NIGHT_MODE, mIsNightMode);
    }

    @Override
    public void onDestroy() {
        AccountDeviceManager.Companion.getInstance().removeListener(mAccountDeviceCallback);
        // Cancels the delayed re-sort posted in onScanningStateChanged.
        mHandler.removeCallbacksAndMessages(null);
        if (mViewModel != null) {
            // Skipped when onCreate returned early, because removeAllDevices calls into the view
            // model.
            removeAllDevices();
        }

        super.onDestroy();
    }

    /**
     * Attached to the progress category's check control. It rebuilds the list only when the view
     * model reports scanning; otherwise it does nothing.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = (buttonView, isChecked) -> {
        if (mViewModel.isScanning()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "press scan button");
            refreshDeviceListGroup();
        }
    };

    public void onBluetoothStateChanged(int bluetoothState) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onBluetoothStateChanged bluetoothState=" + bluetoothState);
        // Only the OFF state is handled. The scan UI is then stopped, and other adapter states are
        // only logged.
        if (bluetoothState == BluetoothAdapter.STATE_OFF) {
            stopScanning();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The scan entry restarts discovery, and device entries stop scanning and delegate to the
        // entry. Every other key goes to the superclass, whose result is returned. Both handled
        // cases return true.
        if (KEY_BT_SCAN.equals(preference.getKey())) {
            refreshDeviceListGroup();
        } else if (preference instanceof BluetoothDevicePreference) {
            BluetoothDevicePreference btPreference = (BluetoothDevicePreference)preference;
            CachedBluetoothDevice device = btPreference.getCachedDevice();
            mSelectedDevice = device.getDevice();
            onDevicePreferenceClick(btPreference);
        } else {
            return super.onPreferenceTreeClick(preference);
        }
        return true;
    }

    void onDevicePreferenceClick(BluetoothDevicePreference btPreference) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onDevicePreferenceClick()");
        // Scanning stops before the entry's own click handling runs, so the list stays still while
        // the entry pairs or connects.
        stopScanning();

        btPreference.onClicked();
    }

    public void onDeviceBondStateChanged(CachedBluetoothDevice cachedDevice, int bondState) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onDeviceBondStateChanged bondState=" + bondState);
        // Stored before any early return, so the BONDING value is recorded and blocks the
        // post-scan re-sort.
        mBondState = bondState;

        // A bond that is still in progress changes no entries. The list is updated only once the
        // bond settles as bonded or not bonded.
        if (bondState == BluetoothDevice.BOND_BONDING) {
            return;
        }

        // A bonded OFree device defers to hasOfreeToUpdate. When that method finds an OFree entry
        // already paired, it has already adjusted the list, and nothing more happens here.
        if (bondState == BluetoothDevice.BOND_BONDED
                && WirelessDeviceUtils.isOFreeName(cachedDevice.getDeviceRealName())) {
            if (hasOfreeToUpdate(cachedDevice)) {
                return;
            }
        }

        // Member devices get no entry of their own here, so their bond changes leave the list as
        // it is.
        if (cachedDevice.isMemberDevice()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "member device, not update");
            return;
        }
        updateCachedDevice(cachedDevice);
    }

    /**
     * Takes the first paired key that the iteration meets whose real name passes isOFreeName, and
     * returns true if one exists. If that key is a different device and is connected, the incoming
     * device's entry is removed. If it is not connected, the old entry is removed and the incoming
     * device is rebuilt through updateCachedDevice. When the key is the incoming device itself,
     * nothing changes, but true is still returned.
     */
    private boolean hasOfreeToUpdate(CachedBluetoothDevice cachedDevice) {
        boolean hasOfree = false;
        CachedBluetoothDevice mDeviceExit = null;
        for (CachedBluetoothDevice device : mDevicePreferencePairedMap.keySet()) {
            String name = device.getDeviceRealName();
            if (WirelessDeviceUtils.isOFreeName(name)) {
                hasOfree = true;
                WirelessLogUtils.logDebugIfEnabled(TAG, "mDevicePreferencePairedMap hasOfree");
                if (cachedDevice != null && !device.equals(cachedDevice)) {
                    mDeviceExit = device;
                }
                break;
            }
        }
        if (mDeviceExit != null) {
            if (mDeviceExit.isConnected()) {
                onDeviceDeleted(cachedDevice);
                WirelessLogUtils.logDebugIfEnabled(TAG, "hasOfreeToUpdate, OFree not update");
            } else {
                onDeviceDeleted(mDeviceExit);
                updateCachedDevice(cachedDevice);

                WirelessLogUtils.logDebugIfEnabled(TAG, "hasOfreeToUpdate, OFree is update to new device");
            }
        }
        return hasOfree;
    }

    /**
     * Creates an entry only when the device and its BluetoothDevice are present, it is in neither
     * map, and a scan is in progress. Otherwise the call is a no-op.
     */
    private void onDeviceAdded(CachedBluetoothDevice cachedDevice) {
        if (cachedDevice == null) {
            return;
        }
        if (cachedDevice.getDevice() == null) {
            return;
        }

        if (mDevicePreferenceMap.get(cachedDevice) != null) {
            return;
        }

        if (mDevicePreferencePairedMap.get(cachedDevice) != null) {
            return;
        }

        // Devices reported outside a scan are ignored. The next refresh restarts scanning and
        // picks them up again.
        if (!mViewModel.isScanning()) {
            return;
        }

        createDevicePreference(cachedDevice);
    }

    private void onDeviceDeleted(CachedBluetoothDevice cachedDevice) {
        // A device is tried against both maps because the caller may not know which list holds it.
        // Removing a device that is in neither map changes nothing.
        BluetoothDevicePreference preference = mDevicePreferenceMap.remove(cachedDevice);
        if (preference != null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "onDeviceDeleted, remove unbonded device");
            mDeviceListGroup.removePreference(preference);
        }

        BluetoothDevicePreference bondedPreference = mDevicePreferencePairedMap.remove(cachedDevice);
        if (bondedPreference != null) {
            mDeviceListGroupForPaired.removePreference(bondedPreference);
            final int numberOfPairedDevices =
                    mDeviceListGroupForPaired.getPreferenceCount();
            WirelessLogUtils.logDebugIfEnabled(TAG, "onDeviceDeleted, remove bonded device, numberOfPairedDevices=" + numberOfPairedDevices);
            // Once the last paired entry is gone, the whole group leaves the screen so no empty
            // header is shown. createDevicePreference puts it back when a new paired entry
            // arrives.
            if (numberOfPairedDevices <= 0) {
                getPreferenceScreen().removePreference(mDeviceListGroupForPaired);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops here when settings are restricted or when onCreate ended before creating the
        // status-bar helper.
        if (isUiRestricted() || mStatusUtil == null) {
            return;
        }
        mStatusUtil.onResume();
        mHasStopByPause = false;
        // Refreshes codec details on the active paired entries each time the page returns.
        updateConnectedDevicePrf();
    }

    @Override
    public void onPause() {
        super.onPause();
        WirelessLogUtils.logDebugIfEnabled(TAG, "onPause()");
        if (isUiRestricted() || mStatusUtil == null) {
            return;
        }
        mStatusUtil.onPause();
        // Recorded before stopping so removeAllDevices does not stop the scan a second time.
        mHasStopByPause = true;
        stopScanning();
    }

    public void onScanningStateChanged(boolean started) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onScanningStateChanged started=" + started);
        WirelessLogUtils.logDebugIfEnabled(TAG, "mDevicePreferenceMap.size=" + mDevicePreferenceMap.size()
                + " visibleCount=" + getPrefGroupVisibleCount(mDeviceListGroup)
                + ", mDevicePreferencePairedMap.size=" + mDevicePreferencePairedMap.size()
                + " visibleCount=" + getPrefGroupVisibleCount(mDeviceListGroupForPaired));
        // Only a change from scanning to stopped posts the re-sort. Repeated stop reports leave
        // mScanStart false and post nothing more.
        if (mScanStart && started == false) {
            // Scanning just stopped: re-sort the list shortly afterwards
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The re-sort is skipped if the view model reports a connection or a bond is
                    // in progress when the delay ends, so entries do not jump during pairing.
                    if (!mViewModel.isConnected() && mBondState != BluetoothDevice.BOND_BONDING) {
                        refreshDeviceList();
                    } else {
                        WirelessLogUtils.logDebugIfEnabled(TAG, "isDiscovering or isBonding, do not refresh");
                    }
                }
            }, DELAY_REFRESH_DEVICE_LIST);
        }

        mScanStart = started;
        // The item animator is removed before the loading state changes, so rows are not animated
        // while the list changes.
        mListView.setItemAnimator(null);
        // When getIsUIFirstRunning returns true, the loading indicator and placeholder are left
        // untouched.
        if (!getIsUIFirstRunning()) {
            updateProgressUi(started);
        }
    }

    /**
     * Only sets the RSSI-sort flag on every device entry in the available group, which holds only
     * ProgressCategory-based lists. The placeholder and other entries are passed over.
     */
    private void refreshDeviceList() {
        if (mDeviceListGroup instanceof ProgressCategory) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "refreshDeviceList");
            synchronized (mDeviceListGroup) {
                final int count = mDeviceListGroup.getPreferenceCount();
                for (int i = 0; i < count; i++) {
                    Preference preference = mDeviceListGroup.getPreference(i);
                    if (preference instanceof BluetoothDevicePreference) {
                        BluetoothDevicePreference btPreference = (BluetoothDevicePreference) preference;
                        btPreference.setIsSortByRssi(true);
                    }
                }
            }
        }
    }

    /**
     * Counts visible children, excluding the placeholder. A null group counts as 0. For example,
     * two visible devices, one hidden device and a visible placeholder give 2.
     */
    protected int getPrefGroupVisibleCount(PreferenceGroup preferenceGroup) {
        if (preferenceGroup == null) {
            return 0;
        }

        int count = 0;
        for(int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
            Preference preference = preferenceGroup.getPreference(i);
            if (preference.isVisible() && !KEY_BT_NO_DEVICE_PREFERENCE.equals(preference.getKey())) {
                count++;
            }
        }
        return count;
    }

    private static final String KEY_BT_SCAN = "bt_scan";
    private static final String KEY_BT_DEVICE_LIST = "bt_device_list";
    private static final String KEY_BT_NO_DEVICE_PREFERENCE = "bt_no_device_preference";
    private static final String KEY_LAST_IS_NIGHT_MODE = "last_is_night_mode";
    private static final String BLUETOOTH_SHOW_DEVICES_WITHOUT_NAMES_PROPERTY =
            "persist.bluetooth.showdeviceswithoutnames";
    /**
     * In milliseconds, as passed to postDelayed after a scan stops.
     */
    private static final int DELAY_REFRESH_DEVICE_LIST = 300;
    // Popup scroll properties
    private static final int SCROLL_DURATION = 600;
    private static final int START_POSITION = 10;

    /**
     * The placeholder starts hidden and disabled, so it cannot be clicked. updateProgressUi shows
     * it only after a scan ends with no visible devices.
     */
    protected void initNoDevicePreference() {
        mNoDevicePreference = new COUIPreference(getPrefContext());
        mNoDevicePreference.setKey(KEY_BT_NO_DEVICE_PREFERENCE);
        mNoDevicePreference.setTitle(StringRes.bt_no_device_title);
        mNoDevicePreference.setEnabled(false);
        mNoDevicePreference.setVisible(false);
        mDeviceListGroup.addPreference(mNoDevicePreference);
    }

    /**
     * Default hook returning false. A subclass returning true suppresses the progress-UI updates
     * and the stopScan call in addCachedDevices.
     */
    protected boolean getIsUIFirstRunning() {
        return false;
    }

    /**
     * Only asks the view model to stop scanning, and does so only when getIsUIFirstRunning returns
     * false.
     */
    public void addCachedDevices() {
        if (!getIsUIFirstRunning()) {
            mViewModel.stopScan();
        }
    }

    /**
     * Acts only during a scan. Bonded devices are left as they are. Other devices lose their entry
     * and get a new one only if they are still account devices, which places them in the paired
     * group.
     */
    private AccountDeviceManager.AccountDeviceListener mAccountDeviceCallback = new AccountDeviceManager.AccountDeviceListener() {
        @Override
        public void onAccountDeviceChanged(CachedBluetoothDevice cachedDevice) {
            if (mViewModel.isScanning()) {
                int bondState = cachedDevice.getBondState();
                WirelessLogUtils.logDebugIfEnabled(TAG, "onAccountDeviceChanged bondState=" + bondState);
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "just need refresh");
                } else {
                    onDeviceDeleted(cachedDevice);
                    // Checked again after the delete, so a device no longer tied to the account is
                    // not re-added.
                    if (AccountDeviceManager.Companion.getInstance().isAccountDevice(
                            cachedDevice.getAddress())) {
                        onDeviceAdded(cachedDevice);
                    }
                }
            }
        }
    };

    /**
     * Returns without change when restricted. Otherwise it stops any ongoing activity and then
     * either resumes the scan or sets auto-connect, depending on whether any paired entry is
     * visible. The loading indicator always turns on at the end.
     */
    public void startScanning() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "startScanning()");
        if (isUiRestricted()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "ui restricted and return");
            return;
        }

        // The view model's isConnected result is used here as the discovering flag. When it is
        // true, scanning is stopped first, and the same value is later passed to setAutoConnect.
        boolean isDiscovering = mViewModel.isConnected();
        WirelessLogUtils.logDebugIfEnabled(TAG, "isDiscovering=" + isDiscovering);
        if (isDiscovering) {
            stopScanning();
        }

        if (!mInitialScanStarted) {
            mInitialScanStarted = true;
        }
        // With at least one visible paired entry the view model resumes its scan. With none, only
        // auto-connect is set, using the flag read above.
        if (getPrefGroupVisibleCount(mDeviceListGroupForPaired) > 0) {
            mViewModel.resumeScan();
        } else {
            mViewModel.setAutoConnect(isDiscovering);
        }
        updateProgressUi(true);
    }

    public void stopScanning() {
        // Asks the view model to refresh its devices, then turns off row animation and the loading
        // indicator. The indicator is left alone when getIsUIFirstRunning returns true.
        mViewModel.refreshDevices();
        mListView.setItemAnimator(null);
        if (!getIsUIFirstRunning()) {
            updateProgressUi(false);
        }
    }

    /**
     * Empty hook that runs on every new entry before it is placed in a group.
     */
    public void initDevicePreference(BluetoothDevicePreference preference) {
    }

    /**
     * Removes the device's entry, then puts it back only if the available list still shows a
     * device and the device is bonded or an account device. For example, a device that becomes
     * unbonded while other devices are listed is dropped for good. If the available list has no
     * visible devices, the list is rebuilt instead, but only while resumed.
     */
    public void updateCachedDevice(CachedBluetoothDevice cachedDevice) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "updateCachedDevice");

        onDeviceDeleted(cachedDevice);

        if (getPrefGroupVisibleCount(mDeviceListGroup) > 0) {
            if (cachedDevice.getBondState() == BluetoothDevice.BOND_BONDED
                    || AccountDeviceManager.Companion.getInstance().isAccountDevice(cachedDevice.getAddress())) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "onDeviceAdded");
                onDeviceAdded(cachedDevice);
            }
        } else {
            if (isResumed()) {
                refreshDeviceListGroup();
            }
        }
    }

    public void removeAllDevices() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "removeAllDevices");
        // onPause has already stopped scanning when this flag is set, so the stop is not repeated
        // during onDestroy.
        if (!mHasStopByPause) {
            stopScanning();
        }

        // The map is cleared as well as the group, so a later add is not rejected by the duplicate
        // check in onDeviceAdded.
        mDevicePreferencePairedMap.clear();
        if (mDeviceListGroupForPaired != null) {
            mDeviceListGroupForPaired.removeAll();
        }

        removeAllNonBondedDevices();

        // Cleared so the next scan counts as an initial scan again.
        mInitialScanStarted = false;
    }

    public void removeAllNonBondedDevices() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "removeAllNonBondedDevices");
        mDevicePreferenceMap.clear();
        if (mDeviceListGroup != null) {
            // removeAll also drops the placeholder, and createDevicePreference then finds no
            // placeholder to hide.
            mDeviceListGroup.removeAll();
        }
        mViewModel.disconnectAll();
    }

    public void removeAllBondedDevices() {
        mDevicePreferencePairedMap.clear();
        if (mDeviceListGroupForPaired != null) {
            mDeviceListGroupForPaired.removeAll();
            // Unlike removeAllDevices, this also takes the paired group off the screen.
            getPreferenceScreen().removePreference(mDeviceListGroupForPaired);
        }
    }

    public boolean shouldShowDevicesWithoutNames() {
        return mShowDevicesWithoutNames;
    }

    final void setFilter(int filterType) {
        // When called before onCreate creates the view model, only the field changes and the view
        // model is not told.
        mFilter = BluetoothDeviceFilter.getFilter(filterType);
        if (mViewModel != null) {
            mViewModel.setDeviceFilter(mFilter);
        }
    }

    /**
     * @param filter an instance of {@link BluetoothDeviceFilter.Filter}.
     */
    protected final void setFilter(BluetoothDeviceFilter.Filter filter) {
        mFilter = filter;
        if (mViewModel != null) {
            mViewModel.setDeviceFilter(mFilter);
        }
    }

    /**
     * judge whether is only one ofree to add to the page
     */
    private boolean hasOfreeToAdd(CachedBluetoothDevice cachedDevice) {
        // Uses the same selection as hasOfreeToUpdate, but adds through onDeviceAdded instead of
        // rebuilding. For example, when a paired OFree entry exists for another device that is
        // disconnected, its entry is removed and the new device is added. If that entry is
        // connected, the new device's entry is removed instead.
        boolean hasOfree = false;
        CachedBluetoothDevice mDeviceExit = null;

        for (CachedBluetoothDevice device : mDevicePreferencePairedMap.keySet()) {
            String name = device.getDeviceRealName();
            if (WirelessDeviceUtils.isOFreeName(name)) {
                hasOfree = true;
                WirelessLogUtils.logDebugIfEnabled(TAG, "mDevicePreferencePairedMap hasOfree");
                if (device != null && cachedDevice != null && !device.equals(cachedDevice)) {
                    mDeviceExit = device;
                }
                break;
            }
        }
        if (mDeviceExit != null) {
            if (mDeviceExit.isConnected()) {
                onDeviceDeleted(cachedDevice);
                WirelessLogUtils.logDebugIfEnabled(TAG, "hasOfreeToAdd, OFree not add");
            } else {
                onDeviceDeleted(mDeviceExit);
                onDeviceAdded(cachedDevice);

                WirelessLogUtils.logDebugIfEnabled(TAG, "hasOfreeToAdd, OFree is add to new device");
            }
        }
        return hasOfree;
    }

    /**
     * add ofree to page to update connect status
     */
    private void updateOfree(CachedBluetoothDevice cachedDevice) {
        // Replaces the first OFree-named paired entry the iteration finds with the newly connected
        // device, then stops. With no such entry, nothing changes.
        for (CachedBluetoothDevice device :  mDevicePreferencePairedMap.keySet()) {
            String name = device.getDeviceRealName();
            if (WirelessDeviceUtils.isOFreeName(name)) {
                onDeviceDeleted(device);
                updateCachedDevice(cachedDevice);

                WirelessLogUtils.logDebugIfEnabled(TAG, "new OFree connected to update");
                break;
            }
        }
    }

    public void onConnectionStateChanged(CachedBluetoothDevice cachedDevice, int state) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onConnectionStateChanged connectionState=" + state);
        // Set for both connected and disconnected, so the placeholder handling below runs on
        // either settled transition but not on connecting or disconnecting.
        boolean mIsConnected = ((state == BluetoothProfile.STATE_CONNECTED)
                || (state == BluetoothProfile.STATE_DISCONNECTED)) ? true : false;
        if(state == BluetoothProfile.STATE_CONNECTED
                && WirelessDeviceUtils.isOFreeName(cachedDevice.getDeviceRealName())) {
            // A newly connected OFree device takes over the existing OFree paired entry.
            updateOfree(cachedDevice);
        }
        if (state == BluetoothProfile.STATE_CONNECTED
                && WirelessDeviceUtils.isWirelessAccessory(cachedDevice.getName())) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "may show panel, need to refresh list when onResume");
            // Clearing this flag marks the next scan as initial again after a wireless accessory
            // connects.
            mInitialScanStarted = false;
        }

        if (isResumed() && mIsConnected) {
            Preference preference = mDeviceListGroup.findPreference(KEY_BT_NO_DEVICE_PREFERENCE);
            int visbleCount = getPrefGroupVisibleCount(mDeviceListGroup);
            // The count leaves out the placeholder. An empty list triggers a full refresh; with
            // any entry the placeholder is simply removed.
            if (visbleCount == 0) {
                refreshDeviceListGroup();
            } else if (preference != null) {
                mDeviceListGroup.removePreference(preference);
            }
        }
    }

    /**
     * Builds an entry and files it in exactly one group and map. The paired group is used for
     * bonded or account devices when that group exists. Everything else goes to the available
     * group, which skips tablet input devices.
     */
    private void createDevicePreference(CachedBluetoothDevice cachedDevice) {
        String err_info = "Trying to create a device preference before the list group/category exists!";
        if (mDeviceListGroup == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, err_info);
            return;
        }

        BluetoothDevicePreference preference = new BluetoothDevicePreference(mActivity,
                cachedDevice, mShowDevicesWithoutNames, 1);
        initDevicePreference(preference);

        // When the paired group is null, bonded and account devices fall through to the available
        // list.
        if ((cachedDevice.getBondState() == BluetoothDevice.BOND_BONDED
                || AccountDeviceManager.Companion.getInstance().isAccountDevice(cachedDevice.getAddress()))
                && mDeviceListGroupForPaired != null) {
            // The group is placed on the screen before each paired add, because onDeviceDeleted
            // and removeAllBondedDevices take it off when it empties.
            getPreferenceScreen().addPreference(mDeviceListGroupForPaired);
            mDeviceListGroupForPaired.addPreference(preference);
            mDevicePreferencePairedMap.put(cachedDevice, preference);
            return;
        }

        // Without a preference manager the available group is not attached to a screen, so nothing
        // is added and the entry is discarded.
        if (mDeviceListGroup.getPreferenceManager() == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG,
                    "mDeviceListGroup.getPreferenceManager() is null, do not addPreference");
            return;
        }

        // Do not add pencil and keyboard into available device list.
        if (FeatureOption.isTabletDevice()
                && WirelessDeviceUtils.isTabletInputDevice(cachedDevice.getDeviceRealName())) {
            WirelessLogUtils.logDebugIfEnabled(TAG,
                    "pencil and keyboard not add into available device list");
            return;
        }

        // The placeholder reference is found again if needed, then hidden, because the list is
        // about to hold a device.
        if (mNoDevicePreference == null) {
            mNoDevicePreference = (COUIPreference) mDeviceListGroup.findPreference(KEY_BT_NO_DEVICE_PREFERENCE);
            if (mNoDevicePreference != null) {
                mNoDevicePreference.setVisible(false);
            }
        } else if (mNoDevicePreference.isVisible()) {
            mNoDevicePreference.setVisible(false);
        }

        // Entries added during a scan keep their insertion order. Entries added while idle sort by
        // RSSI at once.
        preference.setIsSortByRssi(!mScanStart);

        mDeviceListGroup.addPreference(preference);
        mDevicePreferenceMap.put(cachedDevice, preference);
    }

    /**
     * Turns the loading indicator on or off, then hides the placeholder. It shows the placeholder
     * again only when loading is off and no device is visible. For example, progress false with
     * zero visible devices shows the placeholder, and progress true always hides it.
     */
    public void updateProgressUi(boolean progress) {
        if (mDeviceListGroup instanceof ProgressCategory) {
            ((ProgressCategory) mDeviceListGroup).setLoading(progress);
            if (mNoDevicePreference != null) {
                mNoDevicePreference.setVisible(false);
                if (!progress && getPrefGroupVisibleCount(mDeviceListGroup) == 0) {
                    mNoDevicePreference.setVisible(true);
                }
            }
        }
    }

    /**
     * During an active scan, the available list is cleared and scanning is stopped before it
     * restarts. When no scan is running, it simply starts one.
     */
    public void refreshDeviceListGroup() {
        if (isUiRestricted()) {
            return;
        }

        if (mViewModel.isScanning()) {
            removeAllNonBondedDevices();
            addCachedDevices();
        }
        startScanning();
    }

    @Override
    public void onStatusBarClicked() {
        // Scrolling happens only while the window has focus. A single scroller is created lazily
        // and reused, and a click during a running scroll is ignored.
        if (mActivity != null && mActivity.hasWindowFocus()) {
            if (mScrollToTopTask == null) {
                mScrollToTopTask = new ListScroller(getListView(), START_POSITION, SCROLL_DURATION);
            }
            if (!mScrollToTopTask.isRunning()) {
                mScrollToTopTask.startScroll();
            }
        }
    }

    /**
     * Public entry point that lets outside callers remove an entry through the usual path, which
     * also handles the empty paired group.
     */
    public void onSmartDeviceDeleted(CachedBluetoothDevice cachedDevice) {
        onDeviceDeleted(cachedDevice);
    }

    /**
     * Goes through the same guards as scan results, so the add is ignored while not scanning or
     * when the device is already listed.
     */
    public void onSmartDeviceAdded(CachedBluetoothDevice cachedDevice) {
        onDeviceAdded(cachedDevice);
    }

    /**
     * Only active paired devices are refreshed, and devices in the available list are never
     * touched.
     */
    public void updateConnectedDevicePrf(){
        if(mDevicePreferencePairedMap.size() > 0){
            for(CachedBluetoothDevice cachedDevice:mDevicePreferencePairedMap.keySet()){
                if(cachedDevice.isActiveDevice()){
                    BluetoothDevicePreference devicePreference = mDevicePreferencePairedMap.get(cachedDevice);
                    if(devicePreference != null){
                        devicePreference.refreshCodec();
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        WirelessLogUtils.logDebugIfEnabled(TAG, "onStop()");
        // Reset so a bond state left from an earlier visit cannot block the post-scan re-sort on
        // the next visit.
        mBondState = BluetoothDevice.BOND_NONE;
    }
}
