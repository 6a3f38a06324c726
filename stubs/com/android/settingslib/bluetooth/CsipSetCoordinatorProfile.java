// Stand-in for SettingsLib's CsipSetCoordinatorProfile: the CSIP_SET_COORDINATOR profile through the framework's BluetoothCsipSetCoordinator proxy.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothCsipSetCoordinator;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.ParcelUuid;

import java.util.Map;

import com.oplus.wirelesssettings.R;

public class CsipSetCoordinatorProfile extends ProxyProfile {
    CsipSetCoordinatorProfile(Context context, LocalBluetoothProfileManager manager) {
        super(context, manager, BluetoothProfile.CSIP_SET_COORDINATOR, "CSIP_SET_COORDINATOR", 9, R.string.bt_profile_csip, "1846");
    }

    @Override
    int getPolicy(BluetoothDevice device) {
        return ((BluetoothCsipSetCoordinator) mService).getConnectionPolicy(device);
    }

    @Override
    boolean setPolicy(BluetoothDevice device, int policy) {
        return ((BluetoothCsipSetCoordinator) mService).setConnectionPolicy(device, policy);
    }

    /** The first coordinated set the device belongs to, or GROUP_ID_INVALID. */
    int getGroupId(BluetoothDevice device) {
        if (mService == null || device == null) {
            return BluetoothCsipSetCoordinator.GROUP_ID_INVALID;
        }
        Map<Integer, ParcelUuid> groups = ((BluetoothCsipSetCoordinator) mService).getGroupUuidMapByDevice(device);
        return groups == null || groups.isEmpty() ? BluetoothCsipSetCoordinator.GROUP_ID_INVALID : groups.keySet().iterator().next();
    }
}
