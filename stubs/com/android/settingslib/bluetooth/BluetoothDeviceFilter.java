// Stand-in for SettingsLib's BluetoothDeviceFilter: device filters by bond state and by the picker's filter type.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

public final class BluetoothDeviceFilter {
    public interface Filter {
        boolean matches(BluetoothDevice device);
    }

    public static final Filter ALL_FILTER = device -> true;
    public static final Filter BONDED_DEVICE_FILTER = device -> device.getBondState() == BluetoothDevice.BOND_BONDED;
    public static final Filter UNBONDED_DEVICE_FILTER = device -> device.getBondState() != BluetoothDevice.BOND_BONDED;

    private BluetoothDeviceFilter() {
    }

    /** Filter types are BluetoothDevicePicker's FILTER_TYPE_ALL, AUDIO, TRANSFER, PANU and NAP (0 to 4). */
    public static Filter getFilter(int filterType) {
        // These test only class service bits, while SettingsLib's filters first check the device's
        // UUIDs and tell PANU from NAP.
        switch (filterType) {
            case 1:
                return device -> hasService(device, BluetoothClass.Service.AUDIO) || hasService(device, BluetoothClass.Service.RENDER);
            case 2:
                return device -> hasService(device, BluetoothClass.Service.OBJECT_TRANSFER);
            case 3:
            case 4:
                return device -> hasService(device, BluetoothClass.Service.NETWORKING);
            default:
                return ALL_FILTER;
        }
    }

    private static boolean hasService(BluetoothDevice device, int service) {
        BluetoothClass btClass = device.getBluetoothClass();
        return btClass != null && btClass.hasService(service);
    }
}
