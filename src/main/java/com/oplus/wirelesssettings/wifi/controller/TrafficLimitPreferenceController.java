/*
 * Drives the switch preference keyed "traffic_limit_switch". It shows only when TrafficLimitUtils
 * reports support and Wi-Fi is on. Each toggle is written through TrafficLimitUtils and reported
 * to UserActionStatistics, and each resume copies the state back into the switch.
 */
package com.oplus.wirelesssettings.wifi.controller;

import android.content.Context;
import android.net.wifi.WifiManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.android.settings.core.BasePreferenceController;
import com.garberex.appcompat.preference.COUISwitchPreference;

import r5.TrafficLimitUtils;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.UserActionStatistics;

import wifi.DeviceCapability;

public class TrafficLimitPreferenceController extends BasePreferenceController implements Preference.OnPreferenceChangeListener {
    private static final String logTag = "WS_WLAN_" + TrafficLimitPreferenceController.class.getSimpleName();
    private final WifiManager wifiManager;

    public TrafficLimitPreferenceController(Context context) {
        super(context, "traffic_limit_switch");
        wifiManager = DeviceCapability.getWifiManager(context);
    }

    @Override
    public boolean isAvailable() {
        // Both checks run on every call, so the switch is hidden while Wi-Fi is off.
        return TrafficLimitUtils.isTrafficLimitSupported() && wifiManager.isWifiEnabled();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        WirelessLogUtils.debug(logTag, "preference changed: " + newValue);
        // Only this key is acted on, but any other preference change is still accepted by
        // returning true.
        if ("traffic_limit_switch".equals(preference.getKey())) {
            // newValue must be a Boolean, since a null or other type makes this cast throw.
            boolean isChecked = (Boolean) newValue;
            TrafficLimitUtils.setTrafficLimitEnabled(isChecked);
            UserActionStatistics.reportEventWithParam(mContext, "2010204", 2010204007, "traffic_limit_enabled", String.valueOf(isChecked));
        }
        return true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        WirelessLogUtils.debug(logTag, "onResume");
        // With no screen there is nothing to refresh, so the method returns early.
        if (getPreferenceScreen() == null) {
            WirelessLogUtils.debug(logTag, "screen null!!");
            return;
        }
        // A missing preference yields null, which is handled below, but one of another type would
        // throw here.
        TwoStatePreference preference = (COUISwitchPreference) getPreferenceScreen().findPreference(getPreferenceKey());
        if (preference != null) {
            preference.setChecked(TrafficLimitUtils.isTrafficLimitEnabled());
        }
    }
}
