/*
 * Orders Wi-Fi entry rows so that entries with a CalviTo connection come first, then entries that
 * have a Wi-Fi configuration ahead of those without, with the base ordering breaking the remaining
 * ties.
 */
package com.oplus.wirelesssettings.wifi.sub

import android.content.Context

import androidx.preference.Preference

import com.android.wifitrackerlib.WifiEntry
import com.oplus.settingslib.wifi.OplusWifiEntryPreference

open class CalviToEntryPreference(entry: WifiEntry, context: Context) :
    OplusWifiEntryPreference(entry, context) {

    override fun compareTo(other: Preference): Int {
        // Only OplusWifiEntryPreference rows take part in these rules; other preferences fall back
        // to the base comparison.
        if (other !is OplusWifiEntryPreference) {
            return super.compareTo(other)
        }
        val otherEntry = other.getCurrentEntry()
        val connected = getCurrentEntry().hasCalviToConnection()
        val otherConnected = otherEntry.hasCalviToConnection()
        return if (connected && !otherConnected) {
            -1
        } else if (!connected && otherConnected) {
            1
        } else if (getCurrentEntry().getWifiConfiguration() != null && otherEntry.getWifiConfiguration() == null) {
            -1
        } else if (getCurrentEntry().getWifiConfiguration() == null && otherEntry.getWifiConfiguration() != null) {
            1
        } else super.compareTo(other)
    }
}
