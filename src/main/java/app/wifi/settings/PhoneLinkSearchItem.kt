/*
 * Indexes the phone link page with a fixed start-up action and a package taken once, at
 * construction, from PhoneLinkPreferenceController. Its search key is flagged by the controller's
 * support check.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.PhoneLinkPreferenceController
import com.oplus.wirelesssettings.StringRes

class PhoneLinkSearchItem : WirelessSearchItem(
    ApPreferenceRes.phoneLinkSettings,
    intArrayOf(StringRes.moreConnections, StringRes.phoneLink),
    "com.microsoft.appmanager.intent.action.START_UP",
    "",
    mPackage = PhoneLinkPreferenceController.getPhoneLinkPackage()
) {
    override fun addNonIndexableKeys(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        // isPhoneLinkSupported is read at call time. The page's indexable row is still written on
        // every call by the base method.
        addToggle("wireless_phone_link_search", cursor, PhoneLinkPreferenceController.isPhoneLinkSupported())
    }
}
