/*
 * Indexes the dual WLAN page under a three-level path. Its title and category keys are listed as
 * plain non-indexable keys, and its main switch is flagged by hotspot state and device capability.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import brand.config.WirelessConfig.getActionFromConfig
import wifi.DeviceCapability

class DualWifiSearchItem : WirelessSearchItem(
    ApPreferenceRes.dualWifiSettings,
    intArrayOf(
        StringRes.dualWifiRoot,
        StringRes.dualWifiSection,
        StringRes.dualWifi
    ),
    getActionFromConfig(WirelessSettingsApp.getAppContext(), 312)
) {
    override fun addNonIndexableKeys(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        addKey("dual_wifi_title", cursor)
        addKey("key_wireless_sub_wifi_main_category", cursor)
        addKey("key_wireless_sub_wifi_sub_category", cursor)
        addKey("key_wireless_sub_wifi_allowed_app_list", cursor)

        // Both must hold: isWifiApOnlyNoConfig from the shared state and a DeviceCapability check
        // against the given context. If either is false this writes
        // key_wireless_sub_wifi_switch;disable.
        val enabled = state.isWifiApOnlyNoConfig && DeviceCapability.isCalviToSupported(context)
        addToggle("key_wireless_sub_wifi_switch", cursor, enabled)
    }
}
