/*
 * Indexes the hotspot block list page and flags its list toggle by satellite use. The path goes
 * through a mobile hotspot or a WLAN hotspot title, depending on telephony support.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.TelephonyUtils
import com.oplus.wirelesssettings.wifi.cm.CustomBlackListActivity

class BlackListSearchItem : WirelessSearchItem(
    ApPreferenceRes.hotspotBlackListSettings,
    if (TelephonyUtils.isSupportTelephony()) {
        intArrayOf(
            StringRes.moreConnections,
            StringRes.mobileHotspot,
            StringRes.hotspotConnectionManager,
            StringRes.hotspotBlackList
        )
    } else {
        intArrayOf(
            StringRes.moreConnections,
            StringRes.wlanHotspot,
            StringRes.hotspotConnectionManager,
            StringRes.hotspotBlackList
        )
    },
    "wireless.settings.BLACK_LIST",
    CustomBlackListActivity::class.java.name
) {
    override fun addNonIndexableKeys(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        // The base version shown adds no rows, so only the toggle below lands in the cursor.
        super.addNonIndexableKeys(context, cursor, state)
        // When isSatelliteUsing is true this writes wireless_ap_black_list;disable.
        addToggle("wireless_ap_black_list", cursor, !state.isSatelliteUsing)
    }
}
