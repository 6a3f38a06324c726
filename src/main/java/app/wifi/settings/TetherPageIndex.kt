/*
 * Registers the tethering and connectivity settings page with wireless search, passing its XML,
 * one title string and a WirelessConfig action to the superclass. addNonIndexableKeys writes plain
 * keys with addKey and conditional entries with addToggle. Each flag is computed from the
 * WifiSettingsState snapshot, and toggle_airplane also asks SettingsUtils using the Context.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor

import com.oplus.wirelesssettings.PreferenceXmlResources
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.SettingsUtils
import brand.config.WirelessConfig

internal class TetherPageIndex :
    WirelessSearchItem(PreferenceXmlResources.tetherPage, intArrayOf(StringRes.settingsTitle),
        WirelessConfig.getActionFromConfig(WirelessSettingsApp.getContext(), 307)
    ) {

    override fun addNonIndexableKeys(
        c: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        addKey("tether_settings_category", cursor)
        addKey("wireless_transport_category", cursor)
        addKey("connectivity_settings_category", cursor)
        addKey("key_tv", cursor)
        addToggle("toggle_nfc", cursor, !state.isSatelliteUsing)
        addKey("wireless_screen_sharing", cursor)
        addKey("wlan_display", cursor)
        addKey("vpn_settings", cursor)
        addKey("android_auto", cursor)
        addKey("phone_link", cursor)
        // The flag is the negation of isMobileDataAllowed, so private_dns_settings gets true only
        // when mobile data is not allowed.
        addToggle("private_dns_settings", cursor, !state.isMobileDataAllowed)
        addToggle(
            "toggle_airplane",
            cursor,
            SettingsUtils.isFeatureSupported(c) && !state.isSatelliteCapable
        )
        // All four conditions must hold together. For example, with settings ready and tethering
        // enabled but a hotspot sharing, the flag is false.
        addToggle(
            "wifi_tether_settings",
            cursor,
            state.isWifiSettingsReady && !state.isHotspotSharing && state.isTetherEnabled && !state.isSatelliteUsing
        )
        // The Bluetooth, USB and Ethernet tethering toggles all require isWifiSettingsReady and
        // isTetherEnabled, and each adds one further state check.
        addToggle("enable_bluetooth_tethering",
            cursor,
            state.isWifiSettingsReady && state.isTetherEnabled && state.isNotPowerSaving)
        addToggle("usb_tether_settings",
            cursor,
            state.isWifiSettingsReady && state.isTetherEnabled && state.isUsbTetherSupported)
        addToggle("enable_ethernet_tethering",
            cursor,
            state.isWifiSettingsReady && state.isTetherEnabled && state.isPrivateDnsCapable)
    }
}
