/*
 * Indexes the hotspot connection manager page through a MAIN action aimed at
 * WifiApConnectivityManagerActivity. Its path uses a mobile hotspot or a WLAN hotspot title,
 * picked at construction. Every toggle follows one rule: settings ready, hotspot sharing on and no
 * satellite use.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor
import com.android.settings.Settings
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.TelephonyUtils

class WifiApSearchItem : WirelessSearchItem(
    ApPreferenceRes.hotspotConnectionManagerSettings,
    if (TelephonyUtils.isSupportTelephony()) {
        intArrayOf(
            StringRes.moreConnections,
            StringRes.mobileHotspot,
            StringRes.hotspotConnectionManager
        )
    } else {
        intArrayOf(
            StringRes.moreConnections,
            StringRes.wlanHotspot,
            StringRes.hotspotConnectionManager
        )
    },
    "android.intent.action.MAIN",
    Settings.WifiApConnectivityManagerActivity::class.java.name
) {
    override fun addNonIndexableKeys(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        // ready needs both flags. For example, with hotspot sharing off, every toggle below ends
        // in ;disable.
        val ready = state.isWifiSettingsReady && state.isHotspotSharing

        // wifi_ap_black_list is written here as a plain key and again below as a toggle, so both
        // forms appear in the cursor.
        addKey("wifi_ap_connected_user", cursor)
        addKey("wifi_ap_black_list", cursor)
        addToggle(
            "wifi_ap_connectivity_manager_settings",
            cursor,
            ready && !state.isSatelliteUsing
        )
        addToggle("wifi_ap_black_list", cursor, ready && !state.isSatelliteUsing)
        addToggle(
            "wifi_ap_max_devices_connect_config",
            cursor,
            ready && !state.isSatelliteUsing
        )

        // Telephony support is checked again at call time. Without it, the traffic limit entry is
        // written as a plain key with no suffix.
        if (TelephonyUtils.isSupportTelephony()) {
            addToggle(
                "wifi_ap_traffic_limit_config",
                cursor,
                ready && !state.isSatelliteUsing
            )
        } else {
            addKey("wifi_ap_traffic_limit_config", cursor)
        }
    }
}
