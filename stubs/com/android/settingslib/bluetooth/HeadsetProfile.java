// Stand-in for SettingsLib's HeadsetProfile: phone-call audio through the framework's BluetoothHeadset proxy, with the vendor multi-connect rule.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.oplus.settingslib.bluetooth.WirelessHeadsetProfile;
import com.oplus.wirelesssettings.R;

import java.util.List;

public class HeadsetProfile extends ProxyProfile {
    private final WirelessHeadsetProfile mMultiConnect = new WirelessHeadsetProfile() {
        @Override
        public List<BluetoothDevice> getConnectedDevices() {
            return HeadsetProfile.this.getConnectedDevices();
        }
    };

    HeadsetProfile(Context context, LocalBluetoothProfileManager manager) {
        super(context, manager, BluetoothProfile.HEADSET, "HEADSET", 0, R.string.bt_profile_headset, "111E", "1108");
    }

    @Override
    int getPolicy(BluetoothDevice device) {
        return ((BluetoothHeadset) mService).getConnectionPolicy(device);
    }

    @Override
    boolean setPolicy(BluetoothDevice device, int policy) {
        if (policy == POLICY_ALLOWED) {
            return mMultiConnect.multiConnect(device, mAdapter, (BluetoothHeadset) mService, mProfileManager.getDeviceManager());
        }
        return ((BluetoothHeadset) mService).setConnectionPolicy(device, policy);
    }
}
