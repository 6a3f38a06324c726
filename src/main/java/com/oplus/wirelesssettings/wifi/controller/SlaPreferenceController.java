/*
 * Controls the "key_sla_speed_up" preference, which is visible only when
 * DeviceCapability.isSlaSupported. On each resume its assignment text is reset to on or off from
 * SettingsUtils.isWifiSlaOn. A click launches SettingsActivity with an action taken from
 * WirelessConfig. displayPreference caches the preference that onResume updates, so the refresh
 * only happens once the screen has been displayed.
 */
package com.oplus.wirelesssettings.wifi.controller;

import wifi.DeviceCapability;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.android.settings.SettingsActivity;
import com.android.settings.core.BasePreferenceController;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;

import brand.config.WirelessConfig;

/**
 * SLA.
 */
public class SlaPreferenceController extends BasePreferenceController {

    private COUIJumpPreference slaPreference;

    /**
     * Use constructor of BasePreferenceController.
     *
     * @param context      provide a context
     */
    public SlaPreferenceController(Context context) {
        super(context, "key_sla_speed_up");
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        // Stays null until the screen is displayed. The cast assumes the preference under this key
        // is a COUIJumpPreference.
        slaPreference = (COUIJumpPreference) screen.findPreference("key_sla_speed_up");
    }

    /**
     * Update the assignment of SLA preference.
     */
    public void updateAssignment(COUIJumpPreference preference, boolean isEnable) {
        int assignment = isEnable ? StringRes.ASSIGNMENT_ON : StringRes.ASSIGNMENT_OFF;
        preference.setAssignment(mContext.getString(assignment));
    }

    @Override
    public boolean handlePreferenceTreeClick(Preference preference) {
        if ("key_sla_speed_up".equals(preference.getKey())) {
            Intent intent = new Intent();
            // Both the class and the configured action are set, so the intent always goes to
            // SettingsActivity and carries the action looked up from WirelessConfig.
            intent.setClass(mContext, SettingsActivity.class);
            intent.setAction(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 309));
            CommonUtils.startActivitySafely(mContext, intent);
            return true;
        }
        return super.handlePreferenceTreeClick(preference);
    }

    @Override
    public boolean isAvailable() {
        return DeviceCapability.isSlaSupported();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (slaPreference != null) {
            // Reads the SLA state fresh on each resume, so a change made on the launched page
            // shows up when the user comes back.
            updateAssignment(slaPreference, SettingsUtils.isWifiSlaOn());
        }
    }
}
