/*
 * Controls the "key_sub_wifi_settings" preference. It is shown only when DeviceCapability reports
 * CalviTo support, and a click opens CalviToSettingsFragment. On every resume its assignment text
 * is reset to on or off from SettingsUtils.isDualStaOn. displayPreference must run before onResume
 * for that refresh to happen, since it caches the preference that onResume updates.
 */
package com.oplus.wirelesssettings.wifi.controller;

import wifi.DeviceCapability;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.android.settings.core.BasePreferenceController;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.utils.SettingsUtils;

import app.calvito.CalviToSettingsFragment;

/**
 * dual sta.
 */
public class CalviToSettingsPreferenceController extends BasePreferenceController {

    private COUIJumpPreference calviToPreference;

    /**
     * Use constructor of BasePreferenceController.
     *
     * @param context      provide a context
     */
    public CalviToSettingsPreferenceController(Context context) {
        super(context, "key_sub_wifi_settings");
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        // Null until the screen is displayed, and onResume skips the update while it is null. The
        // cast assumes the preference under this key is a COUIJumpPreference.
        calviToPreference = (COUIJumpPreference) screen.findPreference("key_sub_wifi_settings");
    }

    /**
     * Update the assignment of Dual STA preference.
     */
    public void updateAssignment(COUIJumpPreference preference, boolean isEnable) {
        // Picks the on or off string resource and resolves it through mContext on each call, so
        // the text follows the current locale.
        int assignment = isEnable ? StringRes.ASSIGNMENT_ON : StringRes.ASSIGNMENT_OFF;
        preference.setAssignment(mContext.getString(assignment));
    }

    @Override
    public boolean handlePreferenceTreeClick(Preference preference) {
        if ("key_sub_wifi_settings".equals(preference.getKey())) {
            SettingsUtils.openSettingsFragment(mContext, CalviToSettingsFragment.class.getCanonicalName());
            return true;
        }
        return super.handlePreferenceTreeClick(preference);
    }

    @Override
    public boolean isAvailable() {
        return DeviceCapability.isCalviToSupported(mContext);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (calviToPreference != null) {
            updateAssignment(calviToPreference, SettingsUtils.isDualStaOn(mContext));
        }
    }
}
