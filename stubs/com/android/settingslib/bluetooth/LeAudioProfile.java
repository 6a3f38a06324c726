// Stand-in for SettingsLib's LeAudioProfile: the LE_AUDIO profile through the framework's BluetoothLeAudio proxy.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.oplus.wirelesssettings.R;

public class LeAudioProfile extends ProxyProfile {
    LeAudioProfile(Context context, LocalBluetoothProfileManager manager) {
        super(context, manager, BluetoothProfile.LE_AUDIO, "LE_AUDIO", 7, R.string.bt_profile_le_audio, "184E");
    }

    @Override
    int getPolicy(BluetoothDevice device) {
        return ((BluetoothLeAudio) mService).getConnectionPolicy(device);
    }

    @Override
    boolean setPolicy(BluetoothDevice device, int policy) {
        return ((BluetoothLeAudio) mService).setConnectionPolicy(device, policy);
    }
}
