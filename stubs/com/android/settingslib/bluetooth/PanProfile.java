// Stand-in for SettingsLib's PanProfile: network sharing through the framework's BluetoothPan proxy, named by the local role.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothPan;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.oplus.settingslib.bluetooth.WirelessPanProfile;
import com.oplus.wirelesssettings.R;

public class PanProfile extends ProxyProfile {
    private final WirelessPanProfile mNaming = new WirelessPanProfile() {
        @Override
        public int getConnectionStatus(BluetoothDevice device) {
            return PanProfile.this.getConnectionStatus(device);
        }

        @Override
        public boolean isLocalRoleNap(BluetoothDevice device) {
            return PanProfile.this.isLocalRoleNap();
        }
    };

    PanProfile(Context context, LocalBluetoothProfileManager manager) {
        super(context, manager, BluetoothProfile.PAN, "PAN", 3, R.string.panProfileName, "1115", "1116");
    }

    @Override
    void onServiceReady() {
        mNaming.setDeviceManager(mProfileManager.getDeviceManager());
        mNaming.onServiceConnectedForOplus(this, (BluetoothPan) mService);
    }

    /** This phone is the network access point while it shares its connection over Bluetooth. */
    private boolean isLocalRoleNap() {
        return mService != null && ((BluetoothPan) mService).isTetheringOn();
    }

    @Override
    int getPolicy(BluetoothDevice device) {
        // The PAN proxy keeps no readable policy: a link that is up counts as allowed.
        return getConnectionStatus(device) == BluetoothProfile.STATE_CONNECTED ? POLICY_ALLOWED : POLICY_FORBIDDEN;
    }

    @Override
    boolean setPolicy(BluetoothDevice device, int policy) {
        return ((BluetoothPan) mService).setConnectionPolicy(device, policy);
    }

    @Override
    public int getNameResource(BluetoothDevice device) {
        return mNaming.getOplusNameResource(device);
    }
}
