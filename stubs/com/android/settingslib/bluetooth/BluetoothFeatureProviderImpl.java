// Stand-in for SettingsLib's BluetoothFeatureProviderImpl: reads the device's enhanced-settings URI metadata.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;

public class BluetoothFeatureProviderImpl implements BluetoothFeatureProvider {
    public BluetoothFeatureProviderImpl(Context context) {
        // The metadata is read from the device itself, so the context is not kept.
    }

    @Override
    public Uri getBluetoothDeviceSettingsUri(BluetoothDevice bluetoothDevice) {
        byte[] value = bluetoothDevice == null ? null
                : bluetoothDevice.getMetadata(BluetoothDevice.METADATA_ENHANCED_SETTINGS_UI_URI);
        return value == null || value.length == 0 ? null : Uri.parse(new String(value));
    }
}
