/*
 * Backs the switch that turns automatic hotspot shutdown on or off. updateCurrentApConfig sets the
 * switch from the configuration's auto-shutdown flag, while user toggles are handed to the
 * Callback rather than written to any configuration here. The controller reports itself
 * unavailable when the feature option for a customizable shutdown time is on.
 */
package com.android.settings.wifi.tether;

import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import com.android.settings.core.BasePreferenceController;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

/**
 * PreferenceController for the auto turn off WiFi tethering setting
 */
public class WifiTetherAutoOffPreferenceController extends BasePreferenceController
        implements Preference.OnPreferenceChangeListener {
    private static final String TAG = "WS_WLAN_WifiTetherAutoOffPreferenceController";

    private static final String KEY = "wifi_ap_timeout_auto_close";

    /**
     * Receives the new checked state each time the user toggles the switch.
     */
    public interface Callback {
        void autoOffStateChange(boolean state);
    }

    private final Callback mCallback;
    private COUISwitchPreference mAutoShutdownSwitch;

    public WifiTetherAutoOffPreferenceController(Context context, Callback callback) {
        super(context, KEY);
        mCallback = callback;
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        // Only a COUISwitchPreference is kept, so updateCurrentApConfig does nothing for any other
        // preference type.
        if (mPreference != null && mPreference instanceof COUISwitchPreference) {
            mAutoShutdownSwitch = (COUISwitchPreference) mPreference;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        boolean isChecked = (boolean) value;
        WirelessLogUtils.logDebugIfEnabled(TAG, "onPreferenceChange: checked=" + isChecked);
        if (mCallback != null) {
            mCallback.autoOffStateChange(isChecked);
        }
        // Returning true lets the framework store the new checked state in the switch.
        return true;
    }

    public void updateCurrentApConfig(SoftApConfiguration configuration) {
        TwoStatePreference autoShutdownSwitch = mAutoShutdownSwitch;
        if (autoShutdownSwitch != null && configuration != null) {
            autoShutdownSwitch.setChecked(configuration.isAutoShutdownEnabled());
        }
    }

    /**
     * Left empty, so updateDisplay changes nothing on screen; the switch state comes only from
     * updateCurrentApConfig and user toggles.
     */
    @Override
    public void updateState(Preference preference) {

    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && !FeatureOption.isSupportCustomizeAutoShutdownTime();
    }

    public void updateDisplay() {
        if (mPreference != null) {
            updateState(mPreference);
        } else {
            Log.e(TAG, "updateDisplay Failed, cannot find switch preference");
        }
    }
}
