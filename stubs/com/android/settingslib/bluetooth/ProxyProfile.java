// Stand-in for the shared part of SettingsLib's profile classes: each profile works through the framework's profile proxy.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.ParcelUuid;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ProxyProfile implements LocalBluetoothProfile {
    private static final String TAG = "WS_BT_ProxyProfile";
    static final int POLICY_FORBIDDEN = 0;
    static final int POLICY_ALLOWED = 100;

    protected final LocalBluetoothProfileManager mProfileManager;
    protected final BluetoothAdapter mAdapter;
    private final int mProfileId;
    private final String mName;
    private final int mOrdinal;
    private final int mNameRes;
    private final ParcelUuid[] mUuids;
    protected BluetoothProfile mService;

    ProxyProfile(Context context, LocalBluetoothProfileManager manager, int profileId, String name, int ordinal,
            int nameRes, String... uuids) {
        mProfileManager = manager;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mProfileId = profileId;
        mName = name;
        mOrdinal = ordinal;
        mNameRes = nameRes;
        mUuids = new ParcelUuid[uuids.length];
        for (int i = 0; i < uuids.length; i++) {
            mUuids[i] = ParcelUuid.fromString("0000" + uuids[i] + "-0000-1000-8000-00805F9B34FB");
        }
        if (mAdapter != null) {
            mAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "connected " + mName);
                    mService = proxy;
                    onServiceReady();
                    mProfileManager.callServiceConnectedListeners();
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    mService = null;
                    mProfileManager.callServiceDisconnectedListeners();
                }
            }, profileId);
        }
    }

    /** Called once the proxy is bound; subclasses may take over the devices already connected. */
    void onServiceReady() {
        for (BluetoothDevice device : getConnectedDevices()) {
            CachedBluetoothDevice cached = mProfileManager.getDeviceManager().findDevice(device);
            // SettingsLib's profiles add a connected device that is not yet cached to the device
            // manager before marking it connected, but here such a device is skipped.
            if (cached != null) {
                cached.onProfileStateChanged(this, BluetoothProfile.STATE_CONNECTED);
                cached.refresh();
            }
        }
    }

    /** The device offers this profile when one of its service UUIDs matches or the profile is already up. */
    boolean isSupportedBy(BluetoothDevice device) {
        ParcelUuid[] uuids = device.getUuids();
        if (uuids != null) {
            for (ParcelUuid uuid : uuids) {
                for (ParcelUuid own : mUuids) {
                    if (own.equals(uuid)) {
                        return true;
                    }
                }
            }
        }
        return getConnectionStatus(device) != BluetoothProfile.STATE_DISCONNECTED;
    }

    public List<BluetoothDevice> getConnectedDevices() {
        return mService == null ? new ArrayList<>() : mService.getConnectedDevices();
    }

    abstract int getPolicy(BluetoothDevice device);

    abstract boolean setPolicy(BluetoothDevice device, int policy);

    @Override
    public int getConnectionStatus(BluetoothDevice device) {
        return mService == null || device == null ? BluetoothProfile.STATE_DISCONNECTED : mService.getConnectionState(device);
    }

    @Override
    public boolean isEnabled(BluetoothDevice device) {
        return mService != null && device != null && getPolicy(device) > POLICY_FORBIDDEN;
    }

    @Override
    public boolean setEnabled(BluetoothDevice device, boolean enabled) {
        return mService != null && device != null && setPolicy(device, enabled ? POLICY_ALLOWED : POLICY_FORBIDDEN);
    }

    @Override
    public boolean isProfileReady() {
        return mService != null;
    }

    @Override
    public int getProfileId() {
        return mProfileId;
    }

    @Override
    public int getOrdinal() {
        return mOrdinal;
    }

    @Override
    public int getNameResource(BluetoothDevice device) {
        return mNameRes;
    }

    @Override
    public int getSummaryResourceForDevice(BluetoothDevice device) {
        // Every profile here gives the A2DP summary strings, while SettingsLib's profiles, such as
        // HeadsetProfile and HidProfile, each return their own.
        return getConnectionStatus(device) == BluetoothProfile.STATE_CONNECTED
                ? com.oplus.wirelesssettings.R.string.bluetooth_a2dp_profile_summary_connect
                : com.oplus.wirelesssettings.R.string.bluetooth_a2dp_profile_summary_use_for;
    }

    @Override
    public String toString() {
        return mName;
    }
}
