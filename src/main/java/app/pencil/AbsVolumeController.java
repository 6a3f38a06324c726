/*
 * Connects a switch preference to a Bluetooth device's absolute volume setting: user toggles write
 * the new value through BluetoothNative, and refresh reads the stored value back into the switch.
 */
package app.pencil;

import android.bluetooth.BluetoothDevice;

import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.wirelesssettings.api.BluetoothNative;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

/**
 * Binds the device details page's absolute volume switch to the device's setting.
 */
public class AbsVolumeController {
    private static final String TAG = "WS_BT_AbsVolumeController";
    private final COUISwitchPreference mSwitch;
    private final BluetoothDevice mDevice;

    public AbsVolumeController(COUISwitchPreference absVolumeSwitch, BluetoothDevice device) {
        mSwitch = absVolumeSwitch;
        mDevice = device;
        if (mSwitch != null) {
            // Returning true lets the preference accept the toggled checked state.
            mSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean enabled = (Boolean) newValue;
                WirelessLogUtils.logDebugIfEnabled(TAG, "absolute volume enabled=" + enabled);
                BluetoothNative.INSTANCE.setAbsoluteVolumeEnabled(preference.getContext(), mDevice, enabled);
                return true;
            });
        }
    }

    public void refresh() {
        // Skipped when either the switch or the device is null, so the switch then keeps its last
        // state.
        if (mSwitch != null && mDevice != null) {
            mSwitch.setChecked(BluetoothNative.INSTANCE.isAbsoluteVolumeEnabled(mSwitch.getContext(), mDevice));
        }
    }
}
