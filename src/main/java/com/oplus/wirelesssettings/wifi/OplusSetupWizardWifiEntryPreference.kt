/*
 * Wi-Fi entry preference for the setup wizard that sorts saved networks ahead of unsaved ones.
 * compareTo returns -1 or 1 when exactly one side is saved; otherwise it uses the parent ordering.
 */
package com.oplus.wirelesssettings.wifi

import android.content.Context
import androidx.preference.Preference
import com.android.wifitrackerlib.WifiEntry
import com.oplus.settingslib.wifi.OplusWifiEntryPreference

class OplusSetupWizardWifiEntryPreference protected constructor(entry: WifiEntry, context: Context) :
    OplusWifiEntryPreference(entry, context, false) {
    override fun compareTo(other: Preference): Int {
        if (other is OplusWifiEntryPreference) {
            val aWifiEntry = other.wifiEntry
            if (!getCurrentEntry().isSaved && aWifiEntry.isSaved) return 1
            if (getCurrentEntry().isSaved && !aWifiEntry.isSaved) return -1
        }
        return super.compareTo(other)
    }
}
