/*
 * Syncs the soft AP hidden-SSID flag between the configuration and a switch preference.
 * updateCurrentApConfig copies the flag from a SoftApConfiguration into the cached field and the
 * switch. A user toggle stores the new value and notifies the tether-config listener. isHiddenSsid
 * returns the cached field rather than reading the switch.
 */
package com.oplus.wirelesssettings.wifi.tether;

import android.content.Context;
import android.net.wifi.SoftApConfiguration;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.android.settings.wifi.tether.WifiTetherBasePreferenceController;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public class WifiTetherHiddenSSIDPreferenceController extends WifiTetherHiddenSSIDBasePreferenceController implements Preference.OnPreferenceChangeListener {

    private static final String TAG = "WS_WLAN_WifiTetherHiddenSSIDPreferenceController";

    private COUISwitchPreference hiddenSsidPreference;
    private boolean hiddenSsidEnabled = false;

    public WifiTetherHiddenSSIDPreferenceController(Context context,
            WifiTetherBasePreferenceController.OnTetherConfigUpdateListener listener) {
        super(context, "hidden_ssid", listener);
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        // The switch is cached only when the preference is a COUISwitchPreference; otherwise
        // updateCurrentApConfig returns early and never syncs.
        if (mPreference != null && mPreference instanceof COUISwitchPreference) {
            hiddenSsidPreference = (COUISwitchPreference) mPreference;
        }
    }

    @Override
    public boolean isHiddenSsid() {
        return hiddenSsidEnabled;
    }

    @Override
    public boolean isAvailable() {
        // Unavailable whenever the hidden-hotspot-name customization feature is on, even if the
        // base class allows it.
        return super.isAvailable() && !FeatureOption.isSupportCustomizeHiddenHotspotName();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean booleanValue = (boolean) newValue;
        WirelessLogUtils.logDebugIfEnabled(TAG, "onPreferenceChange: booleanValue=" + booleanValue);
        // The field updates before the listener runs, so onTetherConfigUpdated sees the new value
        // through isHiddenSsid. Returning true lets the switch keep the value.
        hiddenSsidEnabled = booleanValue;
        if (mListener != null) {
            mListener.onTetherConfigUpdated();
        }
        return true;
    }

    @Override
    public void updateCurrentApConfig(SoftApConfiguration config) {
        if (hiddenSsidPreference == null || config == null) {
            return;
        }
        hiddenSsidEnabled = config.isHiddenSsid();
        WirelessLogUtils.logDebugIfEnabled(TAG, "update switchHidden wifi , is mWifiConfig hidden wifi = "
                + hiddenSsidEnabled);
        hiddenSsidPreference.setChecked(hiddenSsidEnabled);
    }
}
