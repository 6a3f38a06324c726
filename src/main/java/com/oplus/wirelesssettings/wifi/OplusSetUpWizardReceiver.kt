/*
 * Turns setup-wizard WLAN actions, stored earlier as preferences, into statistics events when the
 * activate-statistics broadcast arrives. onReceive first checks the action. It then reads each
 * recorded flag through SettingsUtils and reports one event per flag that is set, all in the same
 * event group. The forbid-skip type is passed as a parameter. The checks are independent, so any
 * mix of them can report in one broadcast. It finishes by writing 0 to the
 * skip_forced_connect_network secure setting when forced network connection is supported.
 */
package com.oplus.wirelesssettings.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.UserActionStatistics
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import java.util.HashMap

internal class OplusSetUpWizardReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Intents with any other action, or a null action, return before any preference is read.
        if (ACTION_ACTIVATE_STATISTICS != intent.action) {
            return
        }
        if (SettingsUtils.getPreferenceBoolean(context, RECORD_WLAN_SKIP, false)) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "submit skip action")
            UserActionStatistics.reportCommonEvent(
                context, "2010201",
                2010201009, null
            )
        }

        if (SettingsUtils.getPreferenceBoolean(context, RECORD_WLAN_NEXT, false)) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "submit next action")
            UserActionStatistics.reportCommonEvent(
                context, "2010201",
                2010201010, null
            )
        }

        // -1 is both the default and the marker for "not recorded"; any other stored value, for
        // example 2, is sent as forbid_skip_type "2".
        val recordSkipType = SettingsUtils.getPreferenceInt(context, RECORD_FORBID_WLAN_SKIP, -1)
        if (recordSkipType != -1) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG, "submit intercept skip action, recordSkipType = $recordSkipType"
            )
            val params: MutableMap<String, String> = HashMap()
            params["forbid_skip_type"] = recordSkipType.toString()
            UserActionStatistics.reportCommonEvent(
                context,
                "2010201",
                2010201011,
                params
            )
        }

        if (SettingsUtils.getPreferenceBoolean(context, RECORD_SCAN_CODE, false)) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "submit setup wizard scan code action.")
            UserActionStatistics.reportCommonEvent(
                context,
                "2010201",
                2010201017,
                null
            )
        }
        // Runs on every matching broadcast, even when none of the events above was reported.
        if (FeatureOption.isSupportForcedConnectNetwork()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "reset skip forced connect network status.")
            Settings.Secure.putInt(
                context.contentResolver, "skip_forced_connect_network", 0
            )
        }
    }

    companion object {
        private const val TAG = "OplusSetUpWizardReceive"
        private const val ACTION_ACTIVATE_STATISTICS = "oplus.intent.action.ACTIVATE_STATISTICS"
        private const val RECORD_WLAN_SKIP = "is_record_wlan_skip"
        private const val RECORD_WLAN_NEXT = "is_record_wlan_next"
        private const val RECORD_FORBID_WLAN_SKIP = "is_record_wlan_forbid_skip"
        private const val RECORD_SCAN_CODE = "is_record_scan_code"
    }
}
