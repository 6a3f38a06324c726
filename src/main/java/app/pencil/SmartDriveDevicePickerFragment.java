/*
 * Lets the user pick a Bluetooth device for smart-drive mode from paired and nearby lists. Tapping
 * a paired device, or finishing a new pairing, broadcasts that device and its connection state
 * under a permission. The smart-drive device manager is then refreshed and the screen closes.
 * onStart switches the shared view model into smart-drive mode. Query results from the view model
 * are dispatched as device additions or deletions.
 */
package app.pencil;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.android.settings.bluetooth.BluetoothDevicePreference;
import com.android.settings.bluetooth.DeviceListPreferenceFragment;
import com.android.settingslib.bluetooth.BluetoothDeviceFilter;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.oplus.wirelesssettings.ApPreferenceRes;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import account.device.SmartDriveDeviceManager;
import brand.config.WirelessConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;

@SuppressLint({"MissingPermission"})
public final class SmartDriveDevicePickerFragment extends DeviceListPreferenceFragment {

    // One instance is shared by every bonded device entry; see initDevicePreference.
    private final Preference.OnPreferenceClickListener deviceClickListener;

    public SmartDriveDevicePickerFragment() {
        super("no_config_bluetooth");
        deviceClickListener = new SmartDeviceClickListener(this);
    }

    // Holds the fragment weakly, so the entries keeping this listener do not keep the fragment
    // reachable. If the fragment is gone, the click does nothing but still counts as handled.
    private static class SmartDeviceClickListener implements Preference.OnPreferenceClickListener {

        private WeakReference<SmartDriveDevicePickerFragment> fragmentRef;

        SmartDeviceClickListener(SmartDriveDevicePickerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            SmartDriveDevicePickerFragment fragment = fragmentRef.get();
            if (fragment != null) {
                CachedBluetoothDevice cachedDevice = null;
                if (preference instanceof BluetoothDevicePreference) {
                    cachedDevice = ((BluetoothDevicePreference) preference).getCachedDevice();
                }
                // Entries that are not device entries, or have no cached device, return false and
                // are not handled here.
                if (cachedDevice == null) {
                    return false;
                }
                Intent intent = new Intent(WirelessConfig.getActionFromConfig(preference.getContext(), 513));
                intent.setFlags(32);
                intent.putExtra("android.bluetooth.device.extra.DEVICE", cachedDevice.getDevice());
                intent.putExtra("IS_CONNECTED", cachedDevice.isConnected());
                WirelessLogUtils.logDebugIfAllowed("WS_BT_SmartDriveDevicePickerFragment",
                        "sendBroadcast mark bluetooth device="
                                + (cachedDevice.getDevice() == null ? "null" : 
                                    WirelessLogUtils.maskIfEnabled(cachedDevice.getDevice().getName()))
                                + ", isConnected()=" + cachedDevice.isConnected());
                CommonUtils.sendBroadcastWithPermissionSafely(fragment.getActivity(), intent,
                        "oplus.permission.OPLUS_COMPONENT_SAFE");
                SmartDriveDeviceManager.Companion.getInstance().refreshSmartDevice();
                // Broadcast and refresh come before finish, so the receiver and manager see the
                // choice even as the screen closes.
                fragment.finish();
            }
            return true;
        }
    }

    // Unlike the main settings screen, this does not call addCachedDevices; it stops any running
    // scan, and the caller starts a new one.
    private void onAddAvailableDevicesCategory() {
        getPreferenceScreen().addPreference(mDeviceListGroup);
        mDeviceListGroup.removeAll();
        setFilter(BluetoothDeviceFilter.UNBONDED_DEVICE_FILTER);
        initNoDevicePreference();
        mViewModel.stopScan();
        WirelessLogUtils.logDebugIfEnabled("WS_BT_SmartDriveDevicePickerFragment",
                "onAddAvailableDevicesCategory numberOfAvailableDevices=" +
                        getPrefGroupVisibleCount(mDeviceListGroup));
    }

    // The paired category comes from the preference XML in addPreferencesForActivity, so it must
    // exist before this runs.
    private void onAddPairDevicesCategory() {
        getPreferenceScreen().addPreference(mDeviceListGroupForPaired);
        mDeviceListGroupForPaired.removeAll();
        setFilter(BluetoothDeviceFilter.BONDED_DEVICE_FILTER);
        mViewModel.stopScan();
        int numberOfPairedDevices = mDeviceListGroupForPaired.getPreferenceCount();
        WirelessLogUtils.logDebugIfEnabled("WS_BT_SmartDriveDevicePickerFragment",
                "onAddPairDevicesCategory numberOfPairedDevices=" + numberOfPairedDevices);
        if (numberOfPairedDevices <= 0) {
            getPreferenceScreen().removePreference(mDeviceListGroupForPaired);
        }
    }

    // A bonded device whose state value is "2" is treated as deleted; every other combination,
    // unbonded devices included, is treated as added.
    private void dispatchSmartDeviceChange(CachedBluetoothDevice device, String state) {
        if (device.getBondState() == BluetoothDevice.BOND_BONDED && "2".equals(state)) {
            onSmartDeviceDeleted(device);
        } else {
            onSmartDeviceAdded(device);
        }
    }

    private void handleDeviceMap(HashMap<CachedBluetoothDevice, String> deviceMap) {
        // Entries are dispatched one by one in the map's iteration order.
        deviceMap.forEach(this::dispatchSmartDeviceChange);
    }

    // Clears the device entries first, then rebuilds both lists and scans when Bluetooth is on, or
    // strips the screen when it is off.
    private void updateContent() {
        WirelessLogUtils.logDebugIfEnabled("WS_BT_SmartDriveDevicePickerFragment", "updateContent()");
        removeAllDevices();
        if (mViewModel.isEnabled()) {
            onAddPairDevicesCategory();
            onAddAvailableDevicesCategory();
            startScanning();
        } else {
            removeAllContent();
        }
    }

    @Override
    public void addPreferencesForActivity() {
        addPreferencesFromResource(ApPreferenceRes.smartDriveDevicePicker);
        // Only the paired category is looked up here; mDeviceListGroup is left to the base class.
        mDeviceListGroupForPaired = (COUIPreferenceCategory) findPreference("bonded_device_list");
    }

    @Override
    protected String getTitle() {
        return getString(StringRes.smartDrivePickerTitle);
    }

    @Override
    public void initDevicePreference(BluetoothDevicePreference preference) {
        if (preference.getCachedDevice().getBondState() != BluetoothDevice.BOND_BONDED) {
            return;
        }
        preference.setOnPreferenceClickListener(deviceClickListener);
    }

    @Override
    public void onBluetoothStateChanged(int bluetoothState) {
        super.onBluetoothStateChanged(bluetoothState);
        updateContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WirelessLogUtils.logDebugIfEnabled("WS_BT_SmartDriveDevicePickerFragment", "onCreate");
        // Observed with the fragment as lifecycle owner, so updates stop when the fragment is
        // destroyed.
        mViewModel.getQueryResultsLiveData().observe(this, deviceMap -> handleDeviceMap(deviceMap));
    }

    @Override
    public void onDeviceBondStateChanged(CachedBluetoothDevice device, int bondState) {
        if (bondState == BluetoothDevice.BOND_BONDED) {
            Intent intent = new Intent(WirelessConfig.getActionFromConfig(mActivity, 513));
            intent.setFlags(32);
            intent.putExtra("android.bluetooth.device.extra.DEVICE", device.getDevice());
            intent.putExtra("IS_CONNECTED", device.isConnected());
            CommonUtils.sendBroadcastWithPermissionSafely(getActivity(), intent,
                    "oplus.permission.OPLUS_COMPONENT_SAFE");
            SmartDriveDeviceManager.Companion.getInstance().refreshSmartDevice();
            WirelessLogUtils.logDebugIfEnabled("WS_BT_SmartDriveDevicePickerFragment", "bonded smart device");
            finish();
        }
        super.onDeviceBondStateChanged(device, bondState);
    }

    @Override
    public void onResume() {
        super.onResume();
        WirelessLogUtils.logDebugIfEnabled("WS_BT_SmartDriveDevicePickerFragment", "onResume");
        mViewModel.resumeScan();
        if (!mInitialScanStarted) {
            updateContent();
        } else if (getPrefGroupVisibleCount(mDeviceListGroup) == 0) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_SmartDriveDevicePickerFragment",
                            "onResume, mDeviceListGroup.size=0, need refresh");
            refreshDeviceListGroup();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        WirelessLogUtils.logDebugIfEnabled("WS_BT_SmartDriveDevicePickerFragment", "onStart");
        if (!mViewModel.isSmartDriveMode()) {
            mViewModel.setSmartDriveMode(true);
        }
    }

    @Override
    public void refreshDeviceListGroup() {
        if (isUiRestricted()) {
            return;
        }
        if (mViewModel.isEnabled()) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_SmartDriveDevicePickerFragment", "refreshDeviceListGroup");
            removeAllDevices();
            onAddPairDevicesCategory();
            onAddAvailableDevicesCategory();
            startScanning();
        }
    }

    void removeAllContent() {
        if (mDeviceListGroupForPaired != null) {
            mDeviceListGroupForPaired.removeAll();
            getPreferenceScreen().removePreference(mDeviceListGroupForPaired);
        }

        if (mDeviceListGroup != null) {
            mDeviceListGroup.removeAll();
            getPreferenceScreen().removePreference(mDeviceListGroup);
        }

        // Remove every preference after the first one.
        int preferenceCount = getPreferenceScreen().getPreferenceCount();
        // Walking backwards keeps the remaining indices valid. With four entries, indices 3, 2 and
        // 1 are removed and only index 0 stays.
        if (preferenceCount > 1) {
            for (int i = preferenceCount - 1; i > 0; i--) {
                Preference preference = getPreferenceScreen().getPreference(i);
                if (preference != null) {
                    getPreferenceScreen().removePreference(preference);
                }
            }
        }
    }
}
