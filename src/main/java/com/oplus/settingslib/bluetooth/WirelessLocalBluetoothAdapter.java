/*
 * Reports the scan mode stored by BtUtils and pushes it back to the adapter when the two differ,
 * so the stored value takes precedence over the adapter's current mode.
 */
package com.oplus.settingslib.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.oplus.wirelesssettings.utils.BtUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public abstract class WirelessLocalBluetoothAdapter {
    private static final String TAG = "WS_BT_WirelessLocalBluetoothAdapter";

    @SuppressLint("MissingPermission")
    public int getOplusScanMode(Context context, BluetoothAdapter bluetoothAdapter) {
        int oplusBtScanMode = BtUtils.getOplusBtScanMode();
        WirelessLogUtils.logDebugIfEnabled(TAG, "getScanMode() mode is " + oplusBtScanMode);
        // Re-apply the stored mode only when it is a valid scan mode that the adapter lost
        if (bluetoothAdapter.getScanMode() != oplusBtScanMode && (oplusBtScanMode == 20 || oplusBtScanMode == 21 || oplusBtScanMode == 23)) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "getScanMode() reset mode");
            setScanMode(oplusBtScanMode);
        }
        // The stored mode is returned even when it was not one of the three accepted values and
        // was not applied.
        return oplusBtScanMode;
    }

    public abstract void setScanMode(int mode);
}
