/*
 * Shows the "key_wlan_assistant" entry when any of three checks passes: the assistant ROM-update
 * setting, SLA support, or CalviTo support. On click it opens WlanAssistantSettings inside
 * SettingsActivity through the ":settings:show_fragment" extra.
 */
package com.oplus.wirelesssettings.wifi.controller;

import wifi.DeviceCapability;
import app.valreria.settings.WlanAssistantSettings;

import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

import com.android.settings.SettingsActivity;
import com.android.settings.core.BasePreferenceController;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;

/**
 * Enter WLAN assistant settings.
 */

public class WlanAssistantPreferenceController extends BasePreferenceController {

    /**
     * Use constructor of BasePreferenceController.
     *
     * @param context provide a context
     */
    public WlanAssistantPreferenceController(Context context) {
        super(context, "key_wlan_assistant");
    }

    @Override
    public boolean handlePreferenceTreeClick(Preference preference) {
        if ("key_wlan_assistant".equals(preference.getKey())) {
            Intent intent = new Intent();
            intent.setClass(mContext, SettingsActivity.class);
            intent.putExtra(":settings:show_fragment",
                    WlanAssistantSettings.class.getCanonicalName());
            CommonUtils.startActivitySafely(mContext, intent);
            return true;
        }
        return super.handlePreferenceTreeClick(preference);
    }

    @Override
    public boolean isAvailable() {
        // This includes the same checks the SLA and CalviTo controllers use for their own
        // availability. So this entry appears whenever either of those entries would.
        return SettingsUtils.isWifiAssistantRomUpdateEnabled(mContext)
                || DeviceCapability.isSlaSupported() || DeviceCapability.isCalviToSupported(mContext);
    }
}
