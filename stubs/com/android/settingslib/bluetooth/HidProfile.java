// Stand-in for SettingsLib's HidProfile: the HID profile through the framework's BluetoothHidHost proxy.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.oplus.wirelesssettings.R;

public class HidProfile extends ProxyProfile {
    HidProfile(Context context, LocalBluetoothProfileManager manager) {
        super(context, manager, BluetoothProfile.HID_HOST, "HID", 4, R.string.bt_profile_hid, "1124", "1812");
    }

    @Override
    int getPolicy(BluetoothDevice device) {
        return ((BluetoothHidHost) mService).getConnectionPolicy(device);
    }

    @Override
    boolean setPolicy(BluetoothDevice device, int policy) {
        return ((BluetoothHidHost) mService).setConnectionPolicy(device, policy);
    }
}
