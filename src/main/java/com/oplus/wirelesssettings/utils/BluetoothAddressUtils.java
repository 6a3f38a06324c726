/*
 * Builds Bluetooth addresses that are safe to log by masking the middle octets, after reading the
 * address from a plain or cached device.
 */
package com.oplus.wirelesssettings.utils;

import android.bluetooth.BluetoothDevice;

import com.android.settingslib.bluetooth.CachedBluetoothDevice;

public class BluetoothAddressUtils {

    // Keeps only the first two and last two octets of a colon-separated address.
    public static String maskAddress(String address) {
        // A null address gives the literal EMPTY, and any string that splits into fewer than five
        // colon segments gives INVALID.
        if (address == null) {
            return "EMPTY";
        }
        String[] segments = address.split(":");
        if (segments.length > 4) {
            // No colon separates the second octet from the stars, so 00:11:22:33:44:55 becomes
            // 00:11******44:55.
            return segments[0] + ":" + segments[1] + "******" + segments[segments.length - 2] + ":"
                    + segments[segments.length - 1];
        } else {
            return "INVALID";
        }
    }

    public static String maskDeviceAddress(BluetoothDevice device) {
        String address = getDeviceAddress(device);
        return maskAddress(address);
    }

    public static String maskCachedDeviceAddress(CachedBluetoothDevice cachedDevice) {
        String address = getCachedDeviceAddress(cachedDevice);
        return maskAddress(address);
    }

    public static String getDeviceAddress(BluetoothDevice device) {
        // A null device yields an empty string rather than null, so callers never get null here.
        return device != null ? device.getAddress() : "";
    }

    public static String getCachedDeviceAddress(CachedBluetoothDevice cachedDevice) {
        return cachedDevice != null ? cachedDevice.getAddress() : "";
    }
}
