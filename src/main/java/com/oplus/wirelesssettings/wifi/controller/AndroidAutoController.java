/*
 * Shows the "android_auto" preference only when an activity resolves for an intent built from two
 * WirelessConfig lookups, one for the action and one for the package, and on click launches that
 * same intent. isAvailable delegates to the static check. Visibility and the click target
 * therefore come from the same two config ids, so changing either id moves both together.
 */
package com.oplus.wirelesssettings.wifi.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.preference.Preference;

import com.android.settings.core.BasePreferenceController;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import brand.config.WirelessConfig;

/**
 * Android Auto Controller
 */
public class AndroidAutoController extends BasePreferenceController {
    private static final String TAG = "WS_WLAN_" + AndroidAutoController.class.getSimpleName();

    /**
     * android auto uri
     */
    private static final int ANDROID_AUTO = 514;

    /**
     * android auto app
     */
    private static final int PACKAGE_ANDROID_AUTO = 15;

    /**
     * android auto preference key
     */
    private static final String KEY_ANDROID_AUTO = "android_auto";

    public AndroidAutoController(Context context) {
        super(context, KEY_ANDROID_AUTO);
    }

    /**
     * Is android auto available in system.
     *
     * @return true if available, or if not available return false.
     */
    public static boolean isAndroidAutoSettingAvailable() {
        boolean isAndroidAutoExists = false;
        // The method is static, so it builds the intent from the app context rather than a
        // controller context. Restricting the intent to the configured package means only an
        // activity inside that package can match.
        Intent intent = new Intent(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), ANDROID_AUTO));
        intent.setPackage(WirelessConfig.getPkgNameFromConfig(WirelessSettingsApp.getAppContext(), PACKAGE_ANDROID_AUTO));
        // resolveActivity with flags 0 returns null when nothing matches. That is the only case
        // that leaves the result false.
        ResolveInfo resolveInfo = WirelessSettingsApp.getAppContext().getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo != null) {
            isAndroidAutoExists = true;
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "isAndroidAutoSettingAvailable: " + isAndroidAutoExists);
        return isAndroidAutoExists;
    }

    @Override
    public boolean handlePreferenceTreeClick(Preference preference) {
        if (KEY_ANDROID_AUTO.equals(preference.getKey())) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "handlePreferenceTreeClick: click");
            Intent intent = new Intent(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), ANDROID_AUTO));
            intent.setPackage(WirelessConfig.getPkgNameFromConfig(WirelessSettingsApp.getAppContext(), PACKAGE_ANDROID_AUTO));
            // Uses the same action and package as the availability check, so the click targets the
            // activity whose presence made the preference visible.
            CommonUtils.startActivitySafely(WirelessSettingsApp.getAppContext(), intent);
            return true;
        }
        return super.handlePreferenceTreeClick(preference);
    }

    @Override
    public boolean isAvailable() {
        return isAndroidAutoSettingAvailable();
    }
}
