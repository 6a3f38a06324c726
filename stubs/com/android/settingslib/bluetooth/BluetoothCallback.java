// Stand-in for SettingsLib's BluetoothCallback: the events BluetoothEventManager hands to its listeners.
package com.android.settingslib.bluetooth;

public interface BluetoothCallback {
    // Every event is optional for a listener, so each default ignores it.
    default void onBluetoothStateChanged(int bluetoothState) { }

    default void onScanningStateChanged(boolean started) { }

    default void onDeviceAdded(CachedBluetoothDevice cachedDevice) { }

    default void onDeviceDeleted(CachedBluetoothDevice cachedDevice) { }

    default void onDeviceBondStateChanged(CachedBluetoothDevice cachedDevice, int bondState) { }

    default void onConnectionStateChanged(CachedBluetoothDevice cachedDevice, int state) { }

    default void onProfileConnectionStateChanged(CachedBluetoothDevice cachedDevice, int state, int bluetoothProfile) { }

    default void onCodecConfigChanged() { }
}
