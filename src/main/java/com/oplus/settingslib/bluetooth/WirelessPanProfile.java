/*
 * Adds PAN handling on top of connection status and role checks that subclasses supply, using a
 * CachedBluetoothDeviceManager given through setDeviceManager. getOplusNameResource chooses the
 * profile label, and onServiceConnectedForOplus marks PAN devices that are already connected once
 * the service binds.
 */
package com.oplus.settingslib.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothPan;

import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.CachedBluetoothDeviceManager;
import com.android.settingslib.bluetooth.PanProfile;
import com.oplus.wirelesssettings.StringRes;

public abstract class WirelessPanProfile {
    private static final String TAG = "WS_BT_WirelessPanProfile";
    private CachedBluetoothDeviceManager mDeviceManager;

    public abstract int getConnectionStatus(BluetoothDevice bluetoothDevice);

    public CachedBluetoothDeviceManager getDeviceManager() {
        return this.mDeviceManager;
    }

    public int getOplusNameResource(BluetoothDevice bluetoothDevice) {
        int connectionStatus = getConnectionStatus(bluetoothDevice);
        if (connectionStatus != 0) {
            // The NAP label is used only when the status is 2 (STATE_CONNECTED) and the local role
            // is NAP; every other status gives the plain PAN label.
            return connectionStatus != 2 ? StringRes.panProfileName : isLocalRoleNap(bluetoothDevice) ? StringRes.panNapProfileName : StringRes.panProfileName;
        }
        return StringRes.panProfileName;
    }

    public abstract boolean isLocalRoleNap(BluetoothDevice bluetoothDevice);

    @SuppressLint({"MissingPermission"})
    public void onServiceConnectedForOplus(PanProfile panProfile, BluetoothPan bluetoothPan) {
        // Nothing is updated until a device manager has been set, and connected devices the
        // manager does not know are skipped.
        CachedBluetoothDeviceManager cachedBluetoothDeviceManager = this.mDeviceManager;
        if (cachedBluetoothDeviceManager != null) {
            for (BluetoothDevice device : bluetoothPan.getConnectedDevices()) {
                CachedBluetoothDevice cachedDevice = cachedBluetoothDeviceManager.findDevice(device);
                if (cachedDevice != null) {
                    // 2 is STATE_CONNECTED; refresh is called after the state update for each
                    // known device.
                    cachedDevice.onProfileStateChanged(panProfile, 2);
                    cachedDevice.refresh();
                }
            }
        }
    }

    public void setDeviceManager(CachedBluetoothDeviceManager cachedBluetoothDeviceManager) {
        this.mDeviceManager = cachedBluetoothDeviceManager;
    }
}
