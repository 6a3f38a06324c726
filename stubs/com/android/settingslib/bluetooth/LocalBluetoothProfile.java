// Stand-in for SettingsLib's LocalBluetoothProfile: one Bluetooth profile of the local adapter, as the settings screens see it.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface LocalBluetoothProfile {
    int getConnectionStatus(BluetoothDevice device);

    boolean isEnabled(BluetoothDevice device);

    boolean setEnabled(BluetoothDevice device, boolean enabled);

    boolean isProfileReady();

    int getProfileId();

    int getOrdinal();

    int getNameResource(BluetoothDevice device);

    int getSummaryResourceForDevice(BluetoothDevice device);
}
