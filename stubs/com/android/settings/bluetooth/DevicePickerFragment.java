// Stand-in for AOSP Settings' DevicePickerFragment: lists the devices for BluetoothDevicePicker callers and hands the picked one back with ACTION_DEVICE_SELECTED.
package com.android.settings.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothDevicePicker;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public final class DevicePickerFragment extends DeviceListPreferenceFragment {
    private static final String TAG = "WS_BT_DevicePickerFragment";
    private boolean mNeedAuth;
    private String mLaunchPackage;
    private String mLaunchClass;

    public DevicePickerFragment() {
        super("no_config_bluetooth");
    }

    @Override
    public void addPreferencesForActivity() {
        addPreferencesFromResource(R.xml.bt_device_picker);
        mDeviceListGroupForPaired = findPreference("bonded_device_list");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity() == null ? null : getActivity().getIntent();
        if (intent == null || mViewModel == null) {
            return;
        }
        mNeedAuth = intent.getBooleanExtra(BluetoothDevicePicker.EXTRA_NEED_AUTH, false);
        mLaunchPackage = intent.getStringExtra(BluetoothDevicePicker.EXTRA_LAUNCH_PACKAGE);
        mLaunchClass = intent.getStringExtra(BluetoothDevicePicker.EXTRA_LAUNCH_CLASS);
        setFilter(intent.getIntExtra(BluetoothDevicePicker.EXTRA_FILTER_TYPE, BluetoothDevicePicker.FILTER_TYPE_ALL));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mViewModel != null && !mInitialScanStarted) {
            showDevices();
        }
    }

    @Override
    public void onBluetoothStateChanged(int bluetoothState) {
        super.onBluetoothStateChanged(bluetoothState);
        showDevices();
    }

    /** Both lists are rebuilt from the cached devices and a scan looks for new ones. */
    private void showDevices() {
        removeAllDevices();
        if (!mViewModel.isEnabled()) {
            return;
        }
        if (mDeviceListGroupForPaired != null) {
            getPreferenceScreen().addPreference(mDeviceListGroupForPaired);
        }
        getPreferenceScreen().addPreference(mDeviceListGroup);
        initNoDevicePreference();
        mViewModel.startScan();
        startScanning();
    }

    /** A bonded device, or any device when no pairing is asked for, is picked at once; another is paired first. */
    @Override
    void onDevicePreferenceClick(BluetoothDevicePreference btPreference) {
        stopScanning();
        CachedBluetoothDevice cachedDevice = btPreference.getCachedDevice();
        if (!mNeedAuth || cachedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            sendDevicePickedIntent(cachedDevice.getDevice());
            finish();
        } else {
            cachedDevice.getDevice().createBond();
        }
    }

    @Override
    public void onDeviceBondStateChanged(CachedBluetoothDevice cachedDevice, int bondState) {
        super.onDeviceBondStateChanged(cachedDevice, bondState);
        if (bondState == BluetoothDevice.BOND_BONDED && cachedDevice.getDevice().equals(mSelectedDevice)) {
            sendDevicePickedIntent(mSelectedDevice);
            finish();
        }
    }

    private void sendDevicePickedIntent(BluetoothDevice device) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "device picked");
        Intent intent = new Intent(BluetoothDevicePicker.ACTION_DEVICE_SELECTED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        // The receiver class comes straight from the launch extras; AOSP's picker names it only
        // when the launch package matches the calling app, and sends the broadcast with the
        // BLUETOOTH_CONNECT permission.
        if (!TextUtils.isEmpty(mLaunchPackage) && !TextUtils.isEmpty(mLaunchClass)) {
            intent.setClassName(mLaunchPackage, mLaunchClass);
        }
        getActivity().sendBroadcast(intent);
        getActivity().setResult(android.app.Activity.RESULT_OK, new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }
}
