/*
 * Decides whether a profile state broadcast should add a device. On non-MTK builds every broadcast
 * does. On MTK the answer is false for the 2-to-3 (connected to disconnecting) and 3-to-0
 * (disconnecting to disconnected) transitions, and a missing extra reads as 0.
 */
package com.oplus.settingslib.bluetooth;

import android.content.Intent;

import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public abstract class WirelessLocalBluetoothProfileManager {
    private static final String TAG = "WS_BT_WirelessLocalBluetoothProfileManager";

    public boolean checkNeedAddDevice(Intent intent) {
        if (!FeatureOption.isBasedOnMtk()) {
            return true;
        }
        int newState = IntentUtils.getIntExtra(intent, "android.bluetooth.profile.extra.STATE", 0);
        int oldState = IntentUtils.getIntExtra(intent, "android.bluetooth.profile.extra.PREVIOUS_STATE", 0);
        WirelessLogUtils.logDebugIfEnabled(TAG, "oldState is " + oldState + ", newState is " + newState);
        if (oldState != 2 || newState != 3) {
            return oldState != 3 || newState != 0;
        }
        return false;
    }
}
