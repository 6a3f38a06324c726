// Stand-in for SettingsLib's BluetoothEventManager: turns the framework's Bluetooth broadcasts into BluetoothCallback events on the cached devices.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothCsipSetCoordinator;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHearingAid;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothMap;
import android.bluetooth.BluetoothPan;
import android.bluetooth.BluetoothPbap;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothVolumeControl;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothEventManager {
    private final LocalBluetoothManager mBtManager;
    private final Collection<BluetoothCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> mProfileActions = new HashMap<>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handle(intent);
        }
    };

    BluetoothEventManager(Context context, LocalBluetoothManager btManager) {
        mBtManager = btManager;
        mProfileActions.put(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.A2DP);
        mProfileActions.put(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.HEADSET);
        mProfileActions.put(BluetoothLeAudio.ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED, BluetoothProfile.LE_AUDIO);
        mProfileActions.put(BluetoothHidHost.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.HID_HOST);
        mProfileActions.put(BluetoothPan.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.PAN);
        mProfileActions.put(BluetoothMap.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.MAP);
        mProfileActions.put(BluetoothPbap.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.PBAP);
        mProfileActions.put(BluetoothHearingAid.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.HEARING_AID);
        mProfileActions.put(BluetoothVolumeControl.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.VOLUME_CONTROL);
        mProfileActions.put(BluetoothCsipSetCoordinator.ACTION_CSIS_CONNECTION_STATE_CHANGED, BluetoothProfile.CSIP_SET_COORDINATOR);
        IntentFilter filter = new IntentFilter();
        for (String action : mProfileActions.keySet()) {
            filter.addAction(action);
        }
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ALIAS_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CODEC_CONFIG_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_ACTIVE_DEVICE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_ACTIVE_DEVICE_CHANGED);
        filter.addAction(BluetoothLeAudio.ACTION_LE_AUDIO_ACTIVE_DEVICE_CHANGED);
        context.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    public void registerCallback(BluetoothCallback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterCallback(BluetoothCallback callback) {
        mCallbacks.remove(callback);
    }

    void dispatchDeviceAdded(CachedBluetoothDevice cached) {
        for (BluetoothCallback callback : mCallbacks) {
            callback.onDeviceAdded(cached);
        }
    }

    void dispatchDeviceRemoved(CachedBluetoothDevice cached) {
        for (BluetoothCallback callback : mCallbacks) {
            callback.onDeviceDeleted(cached);
        }
    }

    private void handle(Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
        CachedBluetoothDeviceManager devices = mBtManager.getCachedDeviceManager();
        CachedBluetoothDevice cached = device == null ? null : devices.findDevice(device);
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                mBtManager.readPairedDevices();
            }
            for (BluetoothCallback callback : mCallbacks) {
                callback.onBluetoothStateChanged(state);
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)
                || BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            boolean started = BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action);
            for (BluetoothCallback callback : mCallbacks) {
                callback.onScanningStateChanged(started);
            }
        } else if (device == null) {
            // Every device event without a device stops here, an active-device change too, which
            // SettingsLib passes on to listeners as no device being active; this stub has no such
            // listener event.
            return;
        } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            CachedBluetoothDevice found = cached != null ? cached : devices.addDevice(device);
            // Only the RSSI is kept from the broadcast, and the device is not marked as just
            // discovered as SettingsLib does.
            found.setRssi(intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            CachedBluetoothDevice bonded = cached != null ? cached : devices.addDevice(device);
            // Unlike SettingsLib, a bond that falls back to BOND_NONE shows no message for the
            // unbond reason.
            bonded.setCacheBondState(bondState);
            bonded.updateProfiles();
            bonded.refresh();
            for (BluetoothCallback callback : mCallbacks) {
                callback.onDeviceBondStateChanged(bonded, bondState);
            }
        } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
            for (BluetoothCallback callback : mCallbacks) {
                callback.onConnectionStateChanged(cached, state);
            }
        } else if (mProfileActions.containsKey(action)) {
            LocalBluetoothProfileManager profiles = mBtManager.getProfileManager();
            if (cached == null && profiles.checkNeedAddDevice(intent)) {
                cached = devices.addDevice(device);
            }
            if (cached == null) {
                return;
            }
            int profileId = mProfileActions.get(action);
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            cached.onProfileStateChanged(profiles.getProfileById(profileId), state);
            cached.refresh();
            for (BluetoothCallback callback : mCallbacks) {
                callback.onProfileConnectionStateChanged(cached, state, profileId);
            }
        } else if (BluetoothA2dp.ACTION_CODEC_CONFIG_CHANGED.equals(action)) {
            for (BluetoothCallback callback : mCallbacks) {
                callback.onCodecConfigChanged();
            }
        } else if (cached != null) {
            // Name, alias and active-device changes only need the rows to show the device again.
            cached.refresh();
        }
    }
}
