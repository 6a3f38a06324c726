/*
 * Pairs a cached Bluetooth device with an integer state value.
 */
package account.device

import com.android.settingslib.bluetooth.CachedBluetoothDevice

class DeviceState(val device: CachedBluetoothDevice, val state: Int)
