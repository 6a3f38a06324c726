package com.oplus.wirelesssettings.wifi

import androidx.preference.Preference
import com.oplus.settingslib.wifi.OplusWifiEntryPreference

class OplusSetupWizardWifiEntryPreference protected constructor() : OplusWifiEntryPreference(null, null, false) {
    /**
     * Saved networks sort before unsaved ones. Entries with the same saved state fall back to the
     * parent ordering.
     */
    override fun compareTo(other: Preference): Int {
        if (other is OplusWifiEntryPreference) {
            val aWifiEntry = other.wifiEntry
            if (!currentEntry.isSaved && aWifiEntry.isSaved) return 1
            if (currentEntry.isSaved && !aWifiEntry.isSaved) return -1
        }
        return super.compareTo(other)
    }
}
