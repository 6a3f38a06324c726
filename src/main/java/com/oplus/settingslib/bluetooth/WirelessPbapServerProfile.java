/*
 * Maps a device's phonebook access permission to an on or off PBAP state and writes that state
 * back to the device.
 */
package com.oplus.settingslib.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothPbap;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

@SuppressLint({"MissingPermission"})
public abstract class WirelessPbapServerProfile {
    private static final String TAG = "WS_BT_WirelessPbapServerProfile";

    // True only when both arguments are non-null and the permission equals 1,
    // BluetoothDevice.ACCESS_ALLOWED; any other value reads as false.
    public boolean isEnabledForOplus(BluetoothDevice bluetoothDevice, BluetoothPbap bluetoothPbap) {
        boolean enabled = false;
        if (!(bluetoothPbap == null || bluetoothDevice == null)) {
            int phonebookAccessPermission = bluetoothDevice.getPhonebookAccessPermission();
            WirelessLogUtils.logDebugIfEnabled(TAG, "isEnabledForOplus, phonebookAccessPermission is " + phonebookAccessPermission);
            if (phonebookAccessPermission == 1) {
                enabled = true;
            }
        }
        return enabled;
    }

    public void setPermission(BluetoothDevice bluetoothDevice, boolean preferred) {
        if (bluetoothDevice == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "setPermission, device is null.");
            return;
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "setPermission, preferred= " + preferred);
        // true writes ACCESS_ALLOWED (1); false writes 0, which is ACCESS_UNKNOWN rather than
        // ACCESS_REJECTED.
        bluetoothDevice.setPhonebookAccessPermission(preferred ? 1 : 0);
    }
}
