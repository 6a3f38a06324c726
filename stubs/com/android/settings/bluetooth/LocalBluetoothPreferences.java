// Stand-in for AOSP Settings' LocalBluetoothPreferences: whether a Bluetooth request may show its dialog at once instead of a notification.
package com.android.settings.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.android.settingslib.bluetooth.LocalBluetoothManager;

final class LocalBluetoothPreferences {
    private LocalBluetoothPreferences() {
    }

    /**
     * A dialog comes up in the foreground while a Bluetooth screen of this app is in front, or
     * while the device is being discovered or being discovered by this phone.
     */
    static boolean shouldShowDialogInForeground(Context context, BluetoothDevice device) {
        LocalBluetoothManager manager = Utils.getLocalBtManager(context);
        if (manager == null) {
            return false;
        }
        if (manager.isForegroundActivity()) {
            return true;
        }
        return manager.getBluetoothAdapter().isDiscovering()
                || (device != null && device.getBondState() == BluetoothDevice.BOND_BONDING);
    }
}
