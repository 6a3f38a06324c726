/*
 * Indexes the P2P page under the advanced WLAN path and skips its row when data is disabled by an
 * admin. The item adds no non-indexable keys, since the base method writes none.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.StringRes

class WifiP2pSearchItem : WirelessSearchItem(
    ApPreferenceRes.wifiP2pSettings,
    intArrayOf(
        StringRes.wlan,
        StringRes.moreSettings,
        StringRes.advancedSettings,
        StringRes.wifiP2p
    ),
    "android.settings.WIFI_P2P_SETTINGS"
) {
    override fun addIndexableData(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        // With isDataDisabledByAdmin true, the page gets no indexable row at all.
        if (!state.isDataDisabledByAdmin) {
            super.addIndexableData(context, cursor, state)
        }
    }
}
