/*
 * Listens for broadcasts and reacts only to the action stored in WirelessConfig under key 328;
 * every other action is just logged. For that action, an extra "wfd_off" whose value is also
 * "wfd_off" sets the global "wifi_display_on" setting to 0.
 */
package com.oplus.wirelesssettings.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import brand.config.WirelessConfig;

import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public class WifiReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiReceiver", "receive,action is " + action);
        // A null intent action never equals the configured string, so that broadcast falls through
        // with only the log line.
        if (WirelessConfig.getActionFromConfig(context, 328).equals(action)) {
            String stringExtra = IntentUtils.getStringExtra(intent, "wfd_off");
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiReceiver", "wfdOff: " + stringExtra);
            // The literal comes first, so a missing extra (null) is treated as no match.
            if ("wfd_off".equals(stringExtra)) {
                Settings.Global.putInt(context.getContentResolver(), "wifi_display_on", 0);
            }
        }
    }
}
