// Stand-in for AOSP Settings' WifiPrivacyPreferenceController2 statics: the MAC privacy menu's index <-> WifiConfiguration.macRandomizationSetting, and the vendor's report of the chosen setting.
package com.android.settings.wifi.details2;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public class WifiPrivacyPreferenceController2 {
    private static final String TAG = "WS_WLAN_WifiPrivacy";
    /** Menu index of "random MAC". */
    private static final int PREF_RANDOMIZATION_PERSISTENT = 0;
    /** Menu index of "device MAC". */
    private static final int PREF_RANDOMIZATION_NONE = 1;

    private WifiPrivacyPreferenceController2() {
    }

    public static int translateMacRandomizedValueToPrefValue(int macRandomized) {
        return macRandomized == WifiConfiguration.RANDOMIZATION_NONE
                ? PREF_RANDOMIZATION_NONE : PREF_RANDOMIZATION_PERSISTENT;
    }

    public static int translatePrefValueToMacRandomizedValue(int prefMacRandomized) {
        return prefMacRandomized == PREF_RANDOMIZATION_NONE
                ? WifiConfiguration.RANDOMIZATION_NONE : WifiConfiguration.RANDOMIZATION_PERSISTENT;
    }

    /** Reports the MAC randomization setting the user chose; the device's statistics service is absent here, so it goes to the log. */
    public static void uploadWifiPrivacyMacDcs(Context context, int macRandomizationSetting) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "mac randomization chosen: " + macRandomizationSetting);
    }

    public static void uploadWifiPrivacyMacDcs(Context context, WifiConfiguration config) {
        if (config != null) {
            uploadWifiPrivacyMacDcs(context, config.macRandomizationSetting);
        }
    }
}
