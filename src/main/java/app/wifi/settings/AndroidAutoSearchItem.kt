/*
 * Adds this page's search row only while AndroidAutoController reports the setting as available.
 * The action and package come from WirelessConfig lookups that run once, when the item is built.
 * The item adds no keys of its own, so the base method contributes none.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.wifi.controller.AndroidAutoController
import brand.config.WirelessConfig.getActionFromConfig
import brand.config.WirelessConfig.getPkgNameFromConfig

class AndroidAutoSearchItem : WirelessSearchItem(
    ApPreferenceRes.androidAutoSettings,
    intArrayOf(StringRes.moreConnections, StringRes.androidAuto),
    getActionFromConfig(WirelessSettingsApp.getAppContext(), 514),
    "",
    mPackage = getPkgNameFromConfig(
        WirelessSettingsApp.getAppContext(),
        15
    )
) {
    override fun addIndexableData(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        // The check runs each time a cursor is built, so the page gets an indexable row only while
        // it returns true.
        if (AndroidAutoController.isAndroidAutoSettingAvailable()) {
            super.addIndexableData(context, cursor, state)
        }
    }
}
