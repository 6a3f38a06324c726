/*
 * Handles two broadcast actions that write secure system settings: one sets the location mode, the
 * other the assistant-screen switch. Each value arrives as a string extra and is parsed to an int,
 * with -10 marking a value that could not be parsed. Each setter rejects values it does not accept
 * before writing.
 */
package com.oplus.wirelesssettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public class SmartDriveReceiver extends BroadcastReceiver {
    private boolean setAssistantScreenSwitch(Context context, int value) {
        // Only 0 and 1 are accepted; anything else, including the -10 parse failure, leaves the
        // setting untouched.
        if (value != 0 && value != 1) {
            return false;
        }
        return Settings.Secure.putInt(context.getContentResolver(), "disable_assistant_screen", value == 1 ? 1 : 0);
    }

    private boolean setLocationMode(Context context, int mode, boolean unusedFlag) {
        // -10 is the failure value from parseIntOrDefault, so an unparseable extra changes
        // nothing.
        if (mode == -10) {
            return false;
        }
        try {
            Intent intent = new Intent("com.android.settings.location.MODE_CHANGING");
            // The broadcast carries the mode read before the write, and only receivers holding
            // WRITE_SECURE_SETTINGS get it.
            intent.putExtra("CURRENT_MODE", Settings.Secure.getInt(context.getContentResolver(), "location_mode", 0));
            intent.putExtra("NEW_MODE", mode);
            context.sendBroadcast(intent, "android.permission.WRITE_SECURE_SETTINGS");
            return Settings.Secure.putInt(context.getContentResolver(), "location_mode", mode);
        } catch (Exception e) {
            WirelessLogUtils.log("SD_SmartDriveReceiver", e.toString());
            return false;
        }
    }

    @Override 
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        WirelessLogUtils.log("SD_SmartDriveReceiver", "action:" + action);
        // Any other action is only logged.
        if ("wireless.intent.action.SET_LOCATION_MODE".equals(action)) {
            setLocationMode(context, parseIntOrDefault(IntentUtils.getStringExtra(intent, "location_mode")), false);
        } else if ("wireless.intent.action.SET_ASSISTANT_SCREEN_SWITCH".equals(action)) {
            setAssistantScreenSwitch(context, parseIntOrDefault(IntentUtils.getStringExtra(intent, "disable_assistant_screen")));
        }
    }

    // Returns -10 when the value cannot be parsed
    private int parseIntOrDefault(String value) {
        try {
            // Integer.parseInt throws on null as well as on non-numeric text, so both yield -10.
            return Integer.parseInt(value);
        } catch (Exception e) {
            e.toString();
            return -10;
        }
    }
}
