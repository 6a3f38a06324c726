/*
 * Keeps the number of connected A2DP audio devices within the adapter's limit when a device is to
 * be connected. Subclasses supply the current connection list through getConnectedDevices. Both
 * public methods compare its size with the adapter's maximum and, when the list is full, ask
 * getLastConnectDevice for a device to drop, preferring a cached, non-active device with the
 * weakest RSSI. multiConnect forbids that device's connection policy and then allows the requested
 * one. disConnectLastDevice only disconnects the chosen device and leaves connecting to the
 * caller.
 */
package com.oplus.settingslib.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.CachedBluetoothDeviceManager;
import com.oplus.wirelesssettings.utils.BluetoothAddressUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@SuppressLint({"MissingPermission"})
public abstract class WirelessA2dpProfile {
    private static final String TAG = "WS_BT_WirelessA2dpProfile";
    protected static final int SOURCE_CODEC_TYPE_LHDCV3 = 9;

    // This list is measured against the adapter limit by both public methods, and a null result
    // counts as being below the limit.
    public abstract List<BluetoothDevice> getConnectedDevices();

    // An empty list gives null, and a one-element list returns its element without consulting the
    // cache, so in that case even the active device can be chosen.
    private BluetoothDevice getLastConnectDevice(List<BluetoothDevice> devices, CachedBluetoothDeviceManager cachedBluetoothDeviceManager) {
        if (devices == null || devices.size() == 0) {
            return null;
        }
        if (devices.size() == 1) {
            return devices.get(0);
        }
        // Candidates for disconnection: cached devices that are not the active A2DP device
        ArrayList<CachedBluetoothDevice> temp = new ArrayList<>(devices.size());
        for (BluetoothDevice device : devices) {
            CachedBluetoothDevice cachedBluetoothDevice = cachedBluetoothDeviceManager.findDevice(device);
            if (cachedBluetoothDevice != null && !cachedBluetoothDevice.isActiveDeviceA2dp()) {
                temp.add(cachedBluetoothDevice);
            }
        }
        // Every connected device was either unknown to the cache or the active A2DP device, so no
        // device can be chosen.
        if (temp.size() < 1) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "CachedBluetoothDevice's list is empty");
            return null;
        }
        // Weakest signal first, ties broken by name in descending order
        temp.sort(new Comparator<CachedBluetoothDevice>() {
            @Override
            public int compare(CachedBluetoothDevice device, CachedBluetoothDevice device1) {
                // The sort is ascending by RSSI: for -80 against -60 the result is -20, so the -80
                // device comes first and is returned.
                int ret = device.getRssi() - device1.getRssi();
                if (ret != 0) {
                    return ret;
                }
                // On equal RSSI the arguments are reversed, so a device named "Zeta" sorts before
                // one named "Alpha".
                return device1.getName().compareTo(device.getName());
            }
        });
        return temp.get(0).getDevice();
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    public boolean multiConnect(BluetoothDevice device, BluetoothAdapter adapter, BluetoothA2dp a2dp, CachedBluetoothDeviceManager cachedBluetoothDeviceManager) {
        // Without an A2DP proxy no policy can be set, so failure is reported before the connection
        // list is read.
        if (a2dp == null) {
            return false;
        }
        List<BluetoothDevice> devices = getConnectedDevices();
        int maxConnectNum = adapter.getMaxConnectedAudioDevices();
        // A slot needs to be freed only when the limit is reached; otherwise the final statement
        // simply allows the device.
        if (devices != null && devices.size() >= maxConnectNum) {
            // The requested device is already connected, so no policy changes are made and success
            // is reported.
            for (BluetoothDevice connectedDevice : devices) {
                if (device != null && TextUtils.equals(connectedDevice.getAddress(), device.getAddress())) {
                    return true;
                }
            }
            BluetoothDevice lastDevice = getLastConnectDevice(devices, cachedBluetoothDeviceManager);
            // Policy 0 forbids the chosen device so that its slot is released. A failure here is
            // only logged, and the connection is still attempted.
            if (lastDevice != null && !a2dp.setConnectionPolicy(lastDevice, 0)) {
                WirelessLogUtils.logDebugIfAllowed(TAG, "Failed to disconnect which may cause new connect fail. Fail connect device : " + BluetoothAddressUtils.maskDeviceAddress(lastDevice));
            }
            // Policy 100 allows the requested device, and this result alone decides the return
            // value, whether or not the eviction worked.
            boolean isConnect = a2dp.setConnectionPolicy(device, 100);
            if (device != null) {
                WirelessLogUtils.logDebugIfAllowed(TAG, "isConnect : " + isConnect + " device : " + WirelessLogUtils.maskIfEnabled(device.getName()));
            }
            return isConnect;
        }
        return a2dp.setConnectionPolicy(device, 100);
    }

    @SuppressLint({"NewApi"})
    public boolean disConnectLastDevice(BluetoothDevice device, BluetoothAdapter adapter, BluetoothA2dp a2dp, CachedBluetoothDeviceManager cachedBluetoothDeviceManager) {
        List<BluetoothDevice> connectedDevices = getConnectedDevices();
        int maxConnectNum = adapter.getMaxConnectedAudioDevices();
        // Below the limit there is still room, so nothing is disconnected and success is reported.
        if (connectedDevices == null || connectedDevices.size() < maxConnectNum) {
            return true;
        }
        boolean isThisDevice = false;
        Iterator<BluetoothDevice> it = connectedDevices.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            BluetoothDevice connectedDevice = it.next();
            if (TextUtils.equals(connectedDevice.getAddress(), device.getAddress())) {
                isThisDevice = true;
                break;
            }
        }
        // The requested device already holds a slot, so no other device is dropped.
        if (isThisDevice) {
            return true;
        }
        BluetoothDevice lastDevice = getLastConnectDevice(connectedDevices, cachedBluetoothDeviceManager);
        if (lastDevice != null && device != null && TextUtils.equals(lastDevice.getAddress(), device.getAddress())) {
            return true;
        }
        // The proxy is checked only after a device has been chosen, so without a proxy the choice
        // is made but nothing is disconnected.
        if (a2dp == null) {
            Log.d(TAG, "local service is null, return!");
            return false;
        }
        // Unlike multiConnect, this path only disconnects and leaves the dropped device's
        // connection policy as it was.
        boolean isDisConnect = a2dp.disconnect(lastDevice);
        if (!isDisConnect && lastDevice != null) {
            WirelessLogUtils.logDebugIfAllowed(TAG, "Failed to disconnect which may cause new connect fail. Fail connect device : " + WirelessLogUtils.maskIfEnabled(lastDevice.getName()));
        }
        return isDisConnect;
    }
}
