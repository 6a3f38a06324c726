/*
 * Registers the WLAN assistant page with wireless search using its XML, two title strings and a
 * WirelessConfig action. Two keys are added unconditionally, and all three toggles start from
 * isWifiApOnlyNoConfig.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor

import com.oplus.wirelesssettings.api.WifiManagerNative
import com.oplus.wirelesssettings.PreferenceXmlResources
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.SettingsUtils
import brand.config.WirelessConfig

internal class WlanAssistantPageIndex :
    WirelessSearchItem(PreferenceXmlResources.wlanAssistantPage,
        intArrayOf(StringRes.wirelessTitle, StringRes.wirelessSummary),
        WirelessConfig.getActionFromConfig(WirelessSettingsApp.getContext(), 304)) {

    override fun addNonIndexableKeys(
        c: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState,
    ) {
        addKey("key_sla_speed_up", cursor)
        addKey("key_sub_wifi_settings", cursor)
        addToggle("wlan_assistant_preference_screen", cursor, state.isWifiApOnlyNoConfig)
        addToggle("auto_connect_wifi_switch", cursor, state.isWifiApOnlyNoConfig)
        // This flag also needs SettingsUtils to report the WLAN assistant on and WifiManagerNative
        // not to report auto network change as unsupported. Both are called at each invocation
        // rather than read from the state.
        addToggle("auto_connect_network_switch",
            cursor,
            state.isWifiApOnlyNoConfig &&
                SettingsUtils.isWlanAssistantOn() && !WifiManagerNative.isAutoChangeNetworkNotSupport())
    }

}
