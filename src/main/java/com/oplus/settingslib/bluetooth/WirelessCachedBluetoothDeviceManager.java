/*
 * Declares the one lookup that subclasses provide, mapping a framework BluetoothDevice to its
 * cached settingslib device.
 */
package com.oplus.settingslib.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.android.settingslib.bluetooth.CachedBluetoothDevice;

public abstract class WirelessCachedBluetoothDeviceManager {
    private static final String TAG = "WS_BT_WirelessCachedBluetoothDeviceManager";

    public abstract CachedBluetoothDevice findDevice(BluetoothDevice bluetoothDevice);
}
