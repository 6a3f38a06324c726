/*
 * Receives two broadcast actions and only logs them; for the state-change action, the log also
 * includes the state extra.
 */
package com.oplus.wirelesssettings.wifi.tether.seedling

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oplus.wirelesssettings.utils.IntentUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils

class WifiApSeedReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "WifiApSeedReceiver"
    }

    private var lastContext: Context? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        lastContext = context
        val action = intent?.action
        WirelessLogUtils.logDebugIfEnabled(TAG, "onReceive $action")
        // The else branch returns from onReceive, so any other action ends here without reaching
        // the second log line.
        val msg = when (action) {
            "oplus.net.wifi.WIFI_AP_STATE_CHANGED" -> {
                "wifi ap state: ${IntentUtils.getIntExtra(intent, "wifi_state", 14)}"
            }
            "com.oplus.wirelesssettings.action.REFRESH_SEED" -> {
                "refresh seed process"
            }
            else -> return
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, msg)
    }
}
