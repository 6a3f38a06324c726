// Stand-in for SettingsLib's MapProfile: the MAP profile through the framework's BluetoothMap proxy.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothMap;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.oplus.wirelesssettings.R;

public class MapProfile extends ProxyProfile {
    MapProfile(Context context, LocalBluetoothProfileManager manager) {
        super(context, manager, BluetoothProfile.MAP, "MAP", 5, R.string.bt_profile_map, "1132", "1134");
    }

    @Override
    int getPolicy(BluetoothDevice device) {
        return ((BluetoothMap) mService).getConnectionPolicy(device);
    }

    @Override
    boolean setPolicy(BluetoothDevice device, int policy) {
        return ((BluetoothMap) mService).setConnectionPolicy(device, policy);
    }
}
