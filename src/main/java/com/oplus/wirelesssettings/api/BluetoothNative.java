package com.oplus.wirelesssettings.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.ParcelUuid;

import com.oplus.wirelesssettings.utils.SettingsUtils;

/**
 * Per-device absolute volume: offered to devices that are remote-control targets, and switched
 * per device address.
 */
@SuppressLint("MissingPermission")
public final class BluetoothNative {
    public static final BluetoothNative INSTANCE = new BluetoothNative();
    private static final ParcelUuid AVRCP_TARGET = ParcelUuid.fromString("0000110C-0000-1000-8000-00805F9B34FB");
    private static final String KEY_ABS_VOLUME_OFF = "bt_abs_volume_off_";

    private BluetoothNative() {
    }

    /** A bonded device that offers the AVRCP target service can take its volume from the phone. */
    public boolean isSupportAbsoluteVolume(BluetoothDevice device) {
        if (device == null || device.getBondState() != BluetoothDevice.BOND_BONDED || device.getUuids() == null) {
            return false;
        }
        for (ParcelUuid uuid : device.getUuids()) {
            if (AVRCP_TARGET.equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAbsoluteVolumeEnabled(Context context, BluetoothDevice device) {
        return !SettingsUtils.getPreferenceBoolean(context, KEY_ABS_VOLUME_OFF + device.getAddress(), false);
    }

    public void setAbsoluteVolumeEnabled(Context context, BluetoothDevice device, boolean enabled) {
        SettingsUtils.putPreferenceBoolean(context, KEY_ABS_VOLUME_OFF + device.getAddress(), !enabled);
    }
}
