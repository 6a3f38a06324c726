/*
 * Registers the advanced WLAN page with wireless search, supplying its XML, three title strings
 * and a WirelessConfig action. addNonIndexableKeys lists ten keys unconditionally, covering
 * groups, traffic, saved networks, Wi-Fi Direct and IP address entries, plus a Passpoint toggle.
 * addIndexableData adds the page itself only when an admin check passes.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor

import com.oplus.wirelesssettings.PreferenceXmlResources
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import brand.config.WirelessConfig

internal class WlanAdvancedPageIndex :
    WirelessSearchItem(PreferenceXmlResources.wlanAdvancedPage,
        intArrayOf(
            StringRes.wirelessTitle,
            StringRes.wlanTitle,
            StringRes.wlanSummary),
        WirelessConfig.getActionFromConfig(WirelessSettingsApp.getContext(), 303)) {
    override fun addNonIndexableKeys(
        c: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState,
    ) {
        addKey("wlan_advanced_setting", cursor)
        addKey("wireless_wlan_advanced_group1", cursor)
        addKey("wireless_wlan_advanced_group2", cursor)
        addKey("wlan_traffic_usage", cursor)
        addKey("saved_wlan", cursor)
        addKey("wlan_direct_preference", cursor)
        addKey("current_ip_address", cursor)
        addKey("current_ipv4_address", cursor)
        addKey("current_ipv6_address", cursor)
        addKey("icon_and_list_display_settings_prf", cursor)
        // The Passpoint toggle follows isPasspointSupported directly.
        addToggle("passpoint_switch", cursor, state.isPasspointSupported)
    }

    override fun addIndexableData(
        c: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState,
    ) {
        // If data is disabled by an admin, super is skipped and this call writes no rows for the
        // page.
        if (!state.isDataDisabledByAdmin) {
            super.addIndexableData(c, cursor, state)
        }
    }
}
