/*
 * Registers a Bluetooth connect help entry for settings search. It hands a preference resource,
 * three title string ids, an action read from WirelessConfig and the EmptyActivity class name to
 * WirelessSearchItem, and it supplies one non-indexable key.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor
import brand.config.WirelessConfig
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.EmptyActivity
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp

class SearchCursorProvider : WirelessSearchItem(
    ApPreferenceRes.bluetoothConnectHelp,
    intArrayOf(StringRes.bluetoothTitle, StringRes.bluetoothConnectTitle, StringRes.bluetoothConnectHelpTitle),
    WirelessConfig.getActionFromConfig(
        WirelessSettingsApp.getContext(),
        509
    ),
    EmptyActivity::class.java.name
) {
    /**
     * The toggle flag comes from WifiSettingsState.isHotspotBlocked, which is computed once for
     * each state instance.
     */
    override fun addNonIndexableKeys(context: Context, cursor: MatrixCursor, state: WifiSettingsState) {
        addToggle("oplus_search_bt_connect_help", cursor, state.isHotspotBlocked)
    }
}
