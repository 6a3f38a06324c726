// Stand-in for SettingsLib's CachedBluetoothDeviceManager: the list of cached devices, kept in step with the adapter's bonded and found devices.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothCsipSetCoordinator;
import android.bluetooth.BluetoothDevice;

import com.oplus.settingslib.bluetooth.WirelessCachedBluetoothDeviceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class CachedBluetoothDeviceManager extends WirelessCachedBluetoothDeviceManager {
    private final LocalBluetoothManager mBtManager;
    private final List<CachedBluetoothDevice> mCachedDevices = new ArrayList<>();

    CachedBluetoothDeviceManager(LocalBluetoothManager btManager) {
        mBtManager = btManager;
    }

    public synchronized Collection<CachedBluetoothDevice> getCachedDevicesCopy() {
        return new ArrayList<>(mCachedDevices);
    }

    @Override
    public synchronized CachedBluetoothDevice findDevice(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        for (CachedBluetoothDevice cached : mCachedDevices) {
            if (cached.getDevice().equals(device)) {
                return cached;
            }
            for (CachedBluetoothDevice member : cached.getMemberDevice()) {
                if (member.getDevice().equals(device)) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * Wraps a new device and tells the listeners. A device of a coordinated set whose main device
     * is already listed joins that device as a member instead of getting a row of its own.
     */
    public CachedBluetoothDevice addDevice(BluetoothDevice device) {
        CachedBluetoothDevice cached;
        synchronized (this) {
            cached = findDevice(device);
            if (cached != null) {
                return cached;
            }
            cached = new CachedBluetoothDevice(mBtManager.getProfileManager(), device);
            int groupId = cached.getGroupId();
            if (groupId != BluetoothCsipSetCoordinator.GROUP_ID_INVALID) {
                for (CachedBluetoothDevice other : mCachedDevices) {
                    if (other.getGroupId() == groupId) {
                        other.addMemberDevice(cached);
                        return cached;
                    }
                }
            }
            mCachedDevices.add(cached);
        }
        mBtManager.getEventManager().dispatchDeviceAdded(cached);
        return cached;
    }

    /** The listed device whose coordinated set holds the given member, or null. */
    public synchronized CachedBluetoothDevice findMainDevice(CachedBluetoothDevice member) {
        for (CachedBluetoothDevice cached : mCachedDevices) {
            if (cached.getMemberDevice().contains(member)) {
                return cached;
            }
        }
        return null;
    }

    /** Drops every device that is neither bonding nor among the given bonded devices. */
    public void clearNonBondedDevices(Set<BluetoothDevice> bondedDevices) {
        List<CachedBluetoothDevice> removed = new ArrayList<>();
        synchronized (this) {
            for (CachedBluetoothDevice cached : new ArrayList<>(mCachedDevices)) {
                boolean bonded = bondedDevices != null && bondedDevices.contains(cached.getDevice());
                if (!bonded && cached.getBondState() != BluetoothDevice.BOND_BONDING) {
                    mCachedDevices.remove(cached);
                    removed.add(cached);
                }
            }
        }
        for (CachedBluetoothDevice cached : removed) {
            mBtManager.getEventManager().dispatchDeviceRemoved(cached);
        }
    }

    /** Forgets every cached device, as when the settings are reset. */
    public void clearAllDevices() {
        List<CachedBluetoothDevice> removed;
        synchronized (this) {
            removed = new ArrayList<>(mCachedDevices);
            mCachedDevices.clear();
        }
        for (CachedBluetoothDevice cached : removed) {
            mBtManager.getEventManager().dispatchDeviceRemoved(cached);
        }
    }
}
