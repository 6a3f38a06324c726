// Stand-in for SettingsLib's HearingAidProfile: the HearingAid profile through the framework's BluetoothHearingAid proxy.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothHearingAid;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.oplus.wirelesssettings.R;

public class HearingAidProfile extends ProxyProfile {
    HearingAidProfile(Context context, LocalBluetoothProfileManager manager) {
        super(context, manager, BluetoothProfile.HEARING_AID, "HearingAid", 6, R.string.bt_profile_hearing_aid, "FDF0");
    }

    @Override
    int getPolicy(BluetoothDevice device) {
        return ((BluetoothHearingAid) mService).getConnectionPolicy(device);
    }

    @Override
    boolean setPolicy(BluetoothDevice device, int policy) {
        return ((BluetoothHearingAid) mService).setConnectionPolicy(device, policy);
    }
}
