// Stand-in for SettingsLib's VolumeControlProfile: the VCP profile through the framework's BluetoothVolumeControl proxy.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothVolumeControl;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.oplus.wirelesssettings.R;

public class VolumeControlProfile extends ProxyProfile {
    VolumeControlProfile(Context context, LocalBluetoothProfileManager manager) {
        super(context, manager, BluetoothProfile.VOLUME_CONTROL, "VCP", 8, R.string.bt_profile_vcp, "1844");
    }

    @Override
    int getPolicy(BluetoothDevice device) {
        return ((BluetoothVolumeControl) mService).getConnectionPolicy(device);
    }

    @Override
    boolean setPolicy(BluetoothDevice device, int policy) {
        return ((BluetoothVolumeControl) mService).setConnectionPolicy(device, policy);
    }
}
