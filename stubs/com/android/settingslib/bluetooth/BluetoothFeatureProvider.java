// Stand-in for SettingsLib's BluetoothFeatureProvider: where a device's own settings page lives.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.net.Uri;

public interface BluetoothFeatureProvider {
    Uri getBluetoothDeviceSettingsUri(BluetoothDevice bluetoothDevice);
}
