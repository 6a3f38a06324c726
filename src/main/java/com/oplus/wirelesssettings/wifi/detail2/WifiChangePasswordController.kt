/*
 * Offers a row that opens the password reset flow for the held entry. The row is shown only for
 * saved PSK, SAE or WEP networks whose mIsCalviTo is false. If the layout has no such row,
 * displayPreference creates it under wifi_details_info, or under the screen itself, before binding
 * it through the base class. updateEntry swaps the entry and works out visibility again.
 */
package com.oplus.wirelesssettings.wifi.detail2

import android.content.Context
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen
import com.android.settings.core.BasePreferenceController
import com.android.wifitrackerlib.WifiEntry
import com.oplus.wirelesssettings.R
import com.oplus.wirelesssettings.utils.WifiEntryNavigator

/**
 * The "change password" row of a saved password network; it opens the edit form with the
 * password reset. The row is added to the details list when the page has none.
 */
open class WifiChangePasswordController protected constructor(
    context: Context,
    private var entry: WifiEntry?
) : BasePreferenceController(context, KEY) {

    override fun displayPreference(screen: PreferenceScreen) {
        if (screen.findPreference<Preference>(KEY) == null) {
            val row = Preference(screen.context)
            row.key = KEY
            row.setTitle(R.string.wifi2_change_password)
            (screen.findPreference<PreferenceCategory>("wifi_details_info") ?: screen).addPreference(row)
        }
        // The row must exist before the base class looks it up by key, or mPreference would stay
        // null.
        super.displayPreference(screen)
        // Visibility follows availability rather than removing the row, so refresh can show it
        // again later.
        mPreference?.isVisible = isAvailable
    }

    override fun getAvailabilityStatus(): Int {
        val current = entry ?: return CONDITIONALLY_UNAVAILABLE
        val passwordSecured = current.security == WifiEntry.SECURITY_PSK ||
            current.security == WifiEntry.SECURITY_SAE || current.security == WifiEntry.SECURITY_WEP
        // For example, a saved SAE network is available, while an unsaved PSK network or an open
        // network is not.
        return if (current.isSaved && passwordSecured && !current.mIsCalviTo) AVAILABLE
        else CONDITIONALLY_UNAVAILABLE
    }

    override fun handlePreferenceTreeClick(preference: Preference): Boolean {
        // Clicks on other rows return false so other controllers can handle them.
        if (preference.key != KEY) {
            return false
        }
        // Passes the entry and its connected state; a null entry passes null for both.
        WifiEntryNavigator.launchResetPassword(mContext, entry, entry?.connectedState)
        return true
    }

    /** The row follows the entry's saved and security state. */
    fun refresh() {
        mPreference?.isVisible = isAvailable
    }

    fun updateEntry(newEntry: WifiEntry?) {
        entry = newEntry
        refresh()
    }

    companion object {
        private const val KEY = "wifi_change_password"

        @JvmStatic
        fun create(context: Context, entry: WifiEntry?): WifiChangePasswordController {
            return WifiChangePasswordController(context, entry)
        }
    }
}
