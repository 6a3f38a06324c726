/*
 * Binds a switch preference to the display-codec state that BtUtils stores. The constructor finds
 * the switch by key and registers itself both as the switch's change listener and as an observer
 * of the fragment's lifecycle. On each resume it reads the stored state back into the switch, and
 * on each user toggle it writes the new value straight to storage. This keeps the switch and the
 * stored state in step.
 */
package com.oplus.wirelesssettings.bluetooth;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.preference.Preference;

import com.garberex.appcompat.preference.COUIPreferenceFragment;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.wirelesssettings.utils.BtUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public class BluetoothDisplayCodecController implements
        Preference.OnPreferenceChangeListener, LifecycleObserver {

    private COUIPreferenceFragment fragment;
    private COUISwitchPreference switchPreference;

    /**
     * If the fragment has no preference with this key, no listener is set and onResume does
     * nothing, but the lifecycle observer is still registered.
     */
    public BluetoothDisplayCodecController(COUIPreferenceFragment fragment) {
        this.fragment = fragment;
        switchPreference = (COUISwitchPreference)
                fragment.findPreference("bt_advanced_display_codec");
        if (switchPreference != null) {
            switchPreference.setOnPreferenceChangeListener(this);
        }
        this.fragment.getLifecycle().addObserver(this);
    }

    /**
     * A null stored state is treated as first use: enabled is written to storage and true is
     * returned. Otherwise only the exact string "on" counts as enabled, so "off", "ON" or any
     * other value reads as false.
     */
    public static boolean isDisplayCodecEnabled() {
        String status = BtUtils.getDisplayCodecState();
        // set default value to enable
        if (status == null) {
            BtUtils.setDisplayCodecEnabled(true);
            return true;
        }
        return "on".equals(status);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is cast without a check, so this listener must only be attached to a boolean
        // preference. Returning true lets the switch keep the change.
        boolean isEnabled = (Boolean) newValue;
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothDisplayCodecController",
                "onPreferenceChange isEnabled = " + isEnabled);
        BtUtils.setDisplayCodecEnabled(isEnabled);
        return true;
    }

    /**
     * Lifecycle: Called when the enclosing fragment is resumed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (switchPreference != null) {
            switchPreference.setChecked(isDisplayCodecEnabled());
        }
    }
}
