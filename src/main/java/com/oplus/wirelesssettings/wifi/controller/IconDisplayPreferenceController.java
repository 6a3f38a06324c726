/*
 * Shows the "icon_and_list_display_settings_prf" preference when the device supports 5 GHz Wi-Fi
 * or the Wi-Fi standard check passes. On click it opens IconDisplayFragment inside
 * SettingsActivity, choosing the fragment through the ":settings:show_fragment" extra. The
 * intent's action comes from a WirelessConfig lookup.
 */
package com.oplus.wirelesssettings.wifi.controller;

import wifi.IconDisplayFragment;
import wifi.DeviceCapability;

import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

import com.android.settings.SettingsActivity;
import com.android.settings.core.BasePreferenceController;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import brand.config.WirelessConfig;

/**
 * RUS WLAN ICON AND LIST DISPLAY SETTINGS.
 */
public class IconDisplayPreferenceController extends BasePreferenceController {

    /**
     * Use constructor of BasePreferenceController.
     *
     * @param context      provide a context
     */
    public IconDisplayPreferenceController(Context context) {
        super(context, "icon_and_list_display_settings_prf");
    }

    @Override
    public boolean handlePreferenceTreeClick(Preference preference) {
        if ("icon_and_list_display_settings_prf".equals(preference.getKey())) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_IconDisplayPreferenceController",
                    "clicked icon display.");
            Intent intent = new Intent(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 313));
            // setClass makes the intent explicit, so it targets SettingsActivity whatever action
            // the config lookup returned.
            intent.setClass(mContext, SettingsActivity.class);
            intent.putExtra(":settings:show_fragment", IconDisplayFragment.class.getCanonicalName());
            CommonUtils.startActivitySafely(mContext, intent);
            return true;
        }
        return super.handlePreferenceTreeClick(preference);
    }

    @Override
    public boolean isAvailable() {
        // Either capability alone is enough to show the entry; only when both checks fail is it
        // hidden.
        return (DeviceCapability.isWifi5GHzSupported() || DeviceCapability.isWifiStandardSupported());
    }

}
