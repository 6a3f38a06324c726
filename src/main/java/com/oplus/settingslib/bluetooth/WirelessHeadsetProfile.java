/*
 * Frees a slot for a new headset connection when the adapter's audio-device limit is reached. Both
 * public methods compare the list from getConnectedDevices with
 * BluetoothAdapter.getMaxConnectedAudioDevices. They return early when the target is already
 * connected and otherwise pick a device to drop through getLastConnectDevice. disConnectLastDevice
 * disconnects that device directly, while multiConnect forbids its connection policy and then
 * allows the target's.
 */
package com.oplus.settingslib.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.text.TextUtils;
import android.util.Log;

import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.CachedBluetoothDeviceManager;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class WirelessHeadsetProfile {
    private static final String TAG = "WS_BT_WirelessHeadsetProfile";

    /**
     * Picks the device to drop. A lone device is returned as is, even if it is the active A2DP
     * device. With more, only cached devices that are not active for A2DP are ranked, and null is
     * returned when none qualify.
     */
    private BluetoothDevice getLastConnectDevice(List<BluetoothDevice> list, final CachedBluetoothDeviceManager cachedBluetoothDeviceManager) {
        if (list == null || list.size() == 0) {
            return null;
        }
        if (list.size() == 1) {
            return list.get(0);
        }
        ArrayList candidates = new ArrayList(list.size());
        for (BluetoothDevice device : list) {
            CachedBluetoothDevice cachedDevice = cachedBluetoothDeviceManager.findDevice(device);
            if (cachedDevice != null && !cachedDevice.isActiveDeviceA2dp()) {
                candidates.add(cachedDevice);
            }
        }
        if (candidates.size() < 1) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "CachedBluetoothDevice's list is empty");
            return null;
        }
        // Weakest signal first, ties broken by name in descending order
        candidates.sort(new Comparator<CachedBluetoothDevice>() {
            @Override
            public int compare(CachedBluetoothDevice first, CachedBluetoothDevice second) {
                // Plain subtraction of RSSI values; example: -80 against -50 gives -30, so the -80
                // device sorts first and is chosen.
                int rssi = first.getRssi() - second.getRssi();
                if (rssi != 0) {
                    return rssi;
                }
                return second.getName().compareTo(first.getName());
            }
        });
        return ((CachedBluetoothDevice) candidates.get(0)).getDevice();
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    public boolean disConnectLastDevice(BluetoothDevice bluetoothDevice, BluetoothAdapter bluetoothAdapter, BluetoothHeadset bluetoothHeadset, CachedBluetoothDeviceManager cachedBluetoothDeviceManager) {
        List<BluetoothDevice> connectedDevices = getConnectedDevices();
        int maxConnectedAudioDevices = bluetoothAdapter.getMaxConnectedAudioDevices();
        // Below the limit no slot needs freeing, and a null list is handled the same way.
        if (connectedDevices == null || connectedDevices.size() < maxConnectedAudioDevices) {
            return true;
        }
        for (BluetoothDevice connectedDevice : connectedDevices) {
            if (TextUtils.equals(connectedDevice.getAddress(), bluetoothDevice.getAddress())) {
                return true;
            }
        }
        // If the chosen device is the target itself, nothing is disconnected and success is
        // reported.
        BluetoothDevice lastConnectDevice = getLastConnectDevice(connectedDevices, cachedBluetoothDeviceManager);
        if (lastConnectDevice != null && bluetoothDevice != null && TextUtils.equals(lastConnectDevice.getAddress(), bluetoothDevice.getAddress())) {
            return true;
        }
        if (bluetoothHeadset == null) {
            Log.d(TAG, "local service is null, return!");
            return false;
        }
        // The headset's result becomes the return value; a failure is logged only when there was a
        // device to drop.
        boolean disconnect = bluetoothHeadset.disconnect(lastConnectDevice);
        if (!disconnect && lastConnectDevice != null) {
            WirelessLogUtils.logDebugIfAllowed(TAG, "Failed to disconnect which may cause new connect fail. Fail connect device : " + WirelessLogUtils.maskIfEnabled(lastConnectDevice.getName()));
        }
        return disconnect;
    }

    public abstract List<BluetoothDevice> getConnectedDevices();

    @SuppressLint({"MissingPermission", "NewApi"})
    public boolean multiConnect(BluetoothDevice bluetoothDevice, BluetoothAdapter bluetoothAdapter, BluetoothHeadset bluetoothHeadset, CachedBluetoothDeviceManager cachedBluetoothDeviceManager) {
        if (bluetoothHeadset == null) {
            return false;
        }
        List<BluetoothDevice> connectedDevices = getConnectedDevices();
        int maxConnectedAudioDevices = bluetoothAdapter.getMaxConnectedAudioDevices();
        if (connectedDevices != null && connectedDevices.size() >= maxConnectedAudioDevices) {
            // The requested device is already connected, so no policy changes are made and success
            // is reported.
            for (BluetoothDevice connectedDevice : connectedDevices) {
                if (bluetoothDevice != null && TextUtils.equals(connectedDevice.getAddress(), bluetoothDevice.getAddress())) {
                    return true;
                }
            }
            BluetoothDevice lastConnectDevice = getLastConnectDevice(connectedDevices, cachedBluetoothDeviceManager);
            // Policy 0 is CONNECTION_POLICY_FORBIDDEN; if that call fails it is only logged, and
            // the target is still allowed.
            if (lastConnectDevice != null && !bluetoothHeadset.setConnectionPolicy(lastConnectDevice, 0)) {
                WirelessLogUtils.logDebugIfAllowed(TAG, "Failed to disconnect which may cause new connect fail. Fail connect device : " + WirelessLogUtils.maskIfEnabled(lastConnectDevice.getName()));
            }
            // 100 is CONNECTION_POLICY_ALLOWED, and this result alone decides the return value.
            boolean connectionPolicy = bluetoothHeadset.setConnectionPolicy(bluetoothDevice, 100);
            if (bluetoothDevice != null) {
                WirelessLogUtils.logDebugIfAllowed(TAG, "isConnect : " + connectionPolicy + " device : " + WirelessLogUtils.maskIfEnabled(bluetoothDevice.getName()));
            }
            return connectionPolicy;
        }
        // Below the limit the target is allowed directly, without touching other devices.
        return bluetoothHeadset.setConnectionPolicy(bluetoothDevice, 100);
    }
}
