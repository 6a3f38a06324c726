// Stand-in for SettingsLib's BluetoothUtils: the percentage formatting of battery levels.
package com.android.settingslib.bluetooth;

import java.text.NumberFormat;

public final class BluetoothUtils {
    private BluetoothUtils() {
    }

    public static String formatPercentage(int percentage) {
        return NumberFormat.getPercentInstance().format(percentage / 100.0);
    }
}
