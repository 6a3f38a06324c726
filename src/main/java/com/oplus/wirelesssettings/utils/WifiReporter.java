/*
 * Singleton that sends Wi-Fi page statistics through UserActionStatistics.reportCommonEvent, all
 * under one group id, each report with its own event code. It reports the page being opened, a
 * manual connect failure with its error code, and the access-point count together with switch and
 * connection state.
 */
package com.oplus.wirelesssettings.utils;

import android.content.Context;

import com.oplus.settingslib.wifi.OplusWifiEntryPreference;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.wifi.WifiEnabler;

import java.util.HashMap;
import java.util.Map;

public final class WifiReporter {
    public static final WifiReporter INSTANCE = new WifiReporter();

    private WifiReporter() {
    }

    public final void reportWifiPageOpen(Context context) {
        if (context != null) {
            UserActionStatistics.reportCommonEvent(context, "2010201", 201020008, null);
        }
    }

    public final void reportConnectFailure(int errorCode) {
        Map map = new HashMap();
        map.put("wifi_manual_connect_fail_reason", errorCode);
        // Uses the application context, so no caller context is needed; errorCode is stored boxed
        // as an Integer, not as a string.
        UserActionStatistics.reportCommonEvent(WirelessSettingsApp.getAppContext(), "2010201", 201020036, map);
    }

    /**
     * Reports nothing when apCount, wifiSwitch or context is null. All values go in as strings;
     * for 12 APs, the switch on and no preference, that is wifi_switch "true", wifi_connected
     * "false", ap_number "12".
     */
    public final void reportApCount(Context context, Integer apCount, OplusWifiEntryPreference wifiEntryPreference, WifiEnabler wifiSwitch) {
        Map map;
        if (apCount == null) {
            return;
        }
        WifiEnabler wifiEnabler = wifiSwitch;
        if (wifiEnabler == null) {
            return;
        }
        if (context != null) {
            map = new HashMap();
            map.put("wifi_switch", String.valueOf(wifiEnabler.isChecked()));
            boolean bl = wifiEntryPreference != null && wifiEntryPreference.getCurrentEntry().getConnectedState() != 0;
            map.put("wifi_connected", String.valueOf(bl));
            map.put("ap_number", apCount.toString());
            UserActionStatistics.reportCommonEvent(context, "2010201", 201020001, map);
        }
    }
}
