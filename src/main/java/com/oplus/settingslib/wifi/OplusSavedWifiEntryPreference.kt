/*
 * Orders saved Wi-Fi rows in a preference list. Rows of the connection-info subclass come first,
 * then rows whose entry WifiApiCaller reports as connected. Any remaining tie goes to
 * SavedWlanViewModel.compareEntries. A preference that is not a Wi-Fi row falls back to the
 * parent's ordering.
 */
package com.oplus.settingslib.wifi

import android.content.Context
import androidx.preference.Preference
import com.android.wifitrackerlib.WifiEntry
import com.oplus.wirelesssettings.utils.WifiApiCaller
import com.oplus.wirelesssettings.wifi.savedaccesspoints2.SavedWlanViewModel

open class OplusSavedWifiEntryPreference(mEntry: WifiEntry, mContext: Context) : OplusWifiEntryPreference(mEntry, mContext) {

    override fun compareTo(other: Preference): Int {
        var compareResult: Int
        if (other is OplusWifiEntryPreference) {
            val savedEntry = other.wifiEntry
            // thisSaved and anotherSaved test only for the connection-info subclass.
            val thisSaved = this is OplusConnectionInfoWifiEntryPreference
            val anotherSaved = other is OplusConnectionInfoWifiEntryPreference
            // A negative result puts this row earlier. For example, a plain row compared with a
            // connection-info row returns 1, so the other row sorts first.
            if (!thisSaved && anotherSaved) {
                compareResult = 1
            } else if (thisSaved && !anotherSaved) {
                compareResult = -1
            } else if ((!WifiApiCaller.isConnected(getCurrentEntry()))
                && (WifiApiCaller.isConnected(savedEntry))
            ) {
                compareResult = 1
            } else if ((WifiApiCaller.isConnected(getCurrentEntry()))
                && (!WifiApiCaller.isConnected(savedEntry))
            ) {
                compareResult = -1
            } else {
                compareResult = SavedWlanViewModel.compareEntries(getCurrentEntry(), savedEntry)
            }
        } else {
            compareResult = super.compareTo(other)
        }
        return compareResult
    }
}
