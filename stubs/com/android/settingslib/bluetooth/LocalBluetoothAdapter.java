// Stand-in for SettingsLib's LocalBluetoothAdapter: the local BluetoothAdapter's state, switch, names and discovery.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.oplus.settingslib.bluetooth.WirelessLocalBluetoothAdapter;

import java.util.HashSet;
import java.util.Set;

public class LocalBluetoothAdapter extends WirelessLocalBluetoothAdapter {
    /** A scan started less than this long ago is not restarted unless forced. */
    private static final long SCAN_EXPIRATION_MS = 5 * 60 * 1000;
    private final BluetoothAdapter mAdapter;
    private long mLastScan;

    LocalBluetoothAdapter(BluetoothAdapter adapter) {
        mAdapter = adapter;
    }

    public int getBluetoothState() {
        return mAdapter.getState();
    }

    public boolean isEnabled() {
        return mAdapter.isEnabled();
    }

    public boolean setBluetoothEnabled(boolean enabled) {
        return enabled ? mAdapter.enable() : mAdapter.disable();
    }

    public boolean isDiscovering() {
        return mAdapter.isDiscovering();
    }

    /**
     * Unlike SettingsLib's LocalBluetoothAdapter, this stub does not also hold back an unforced
     * scan while A2DP audio is playing; only a scan already running, or one started less than
     * SCAN_EXPIRATION_MS ago, stops it.
     */
    public void startScanning(boolean force) {
        if (mAdapter.isDiscovering()) {
            if (!force) {
                return;
            }
            mAdapter.cancelDiscovery();
        } else if (!force && mLastScan + SCAN_EXPIRATION_MS > SystemClock.elapsedRealtime()) {
            return;
        }
        if (mAdapter.startDiscovery()) {
            mLastScan = SystemClock.elapsedRealtime();
        }
    }

    public void stopScanning() {
        if (mAdapter.isDiscovering()) {
            mAdapter.cancelDiscovery();
        }
    }

    public Set<BluetoothDevice> getBondedDevices() {
        Set<BluetoothDevice> bonded = mAdapter.getBondedDevices();
        return bonded == null ? new HashSet<>() : bonded;
    }

    public BluetoothDevice getRemoteDevice(String address) {
        return mAdapter.getRemoteDevice(address);
    }

    public String getName() {
        return mAdapter.getName();
    }

    public boolean setName(String name) {
        return mAdapter.setName(name);
    }

    @Override
    public void setScanMode(int mode) {
        mAdapter.setScanMode(mode);
    }
}
