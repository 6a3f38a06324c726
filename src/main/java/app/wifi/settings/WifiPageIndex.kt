/*
 * Registers the main Wi-Fi page with wireless search under android.settings.WIFI_SETTINGS. It adds
 * three entry keys through addKey and two conditional toggles through addToggle.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor

import com.oplus.wirelesssettings.PreferenceXmlResources
import com.oplus.wirelesssettings.StringRes

internal class WifiPageIndex :
    WirelessSearchItem(PreferenceXmlResources.wifiPage, intArrayOf(StringRes.wirelessTitle),
        "android.settings.WIFI_SETTINGS") {
    override fun addNonIndexableKeys(
        c: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState,
    ) {
        addKey("wifi_settings", cursor)
        addKey("key_all_wifi_entry", cursor)
        addKey("key_saved_wifi_entry", cursor)
        // Hotspot availability and admin data restriction must both be false for this flag to be
        // true.
        addToggle("key_wlan_assistant", cursor,
            !state.isHotspotAvailable && !state.isDataDisabledByAdmin)
        addToggle("key_open_wlan", cursor, !state.isNoConfigWifi)
    }
}
