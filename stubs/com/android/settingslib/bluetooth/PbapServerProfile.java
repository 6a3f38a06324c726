// Stand-in for SettingsLib's PbapServerProfile: contact sharing, enabled by the device's phonebook access permission.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothPbap;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.oplus.settingslib.bluetooth.WirelessPbapServerProfile;
import com.oplus.wirelesssettings.R;

public class PbapServerProfile extends ProxyProfile {
    private final WirelessPbapServerProfile mPermission = new WirelessPbapServerProfile() {
    };

    PbapServerProfile(Context context, LocalBluetoothProfileManager manager) {
        super(context, manager, BluetoothProfile.PBAP, "PBAP Server", 6, R.string.bt_profile_pbap, "112F");
    }

    @Override
    int getPolicy(BluetoothDevice device) {
        return mPermission.isEnabledForOplus(device, (BluetoothPbap) mService) ? POLICY_ALLOWED : POLICY_FORBIDDEN;
    }

    @Override
    boolean setPolicy(BluetoothDevice device, int policy) {
        mPermission.setPermission(device, policy == POLICY_ALLOWED);
        if (policy == POLICY_FORBIDDEN) {
            return ((BluetoothPbap) mService).setConnectionPolicy(device, policy);
        }
        return true;
    }
}
