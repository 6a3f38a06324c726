/*
 * Indexes the hotspot and tethering page, whose XML id comes from WifiTetherApFragment. Its path
 * depends on telephony support at construction. The toggles use two gates: hotspot toggles need
 * settings ready plus hotspot sharing, while the Bluetooth, USB and Ethernet tethering toggles
 * need settings ready plus tethering enabled plus their own condition. Every toggle is disabled
 * during satellite use.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.TelephonyUtils
import com.oplus.wirelesssettings.wifi.tether.WifiTetherApFragment
import brand.config.WirelessConfig.getActionFromConfig

class WifiTetherSearchItem : WirelessSearchItem(
    WifiTetherApFragment.getPreferencesResId(),
    if (TelephonyUtils.isSupportTelephony()) {
        intArrayOf(StringRes.moreConnections, StringRes.mobileHotspot)
    } else {
        intArrayOf(StringRes.moreConnections, StringRes.wlanHotspot)
    },
    getActionFromConfig(WirelessSettingsApp.getAppContext(), 302)
) {
    override fun addNonIndexableKeys(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        // This is the same ready rule as in WifiApSearchItem: both flags must be true.
        val ready = state.isWifiSettingsReady && state.isHotspotSharing

        addKey("wifi_ap_connectivity_manager", cursor)
        addToggle(
            "wifi_ap_ssid_and_security",
            cursor,
            ready && !state.isSatelliteUsing
        )
        addToggle("open_ap", cursor, ready && !state.isSatelliteUsing)
        // This toggle does not use ready, so Bluetooth tethering can be enabled with hotspot
        // sharing off, as long as tethering is on and power saving is off.
        addToggle(
            "enable_bluetooth_tethering",
            cursor,
            state.isWifiSettingsReady &&
                    state.isTetherEnabled &&
                    state.isNotPowerSaving &&
                    !state.isSatelliteUsing
        )
        addToggle(
            "usb_tether_settings",
            cursor,
            state.isWifiSettingsReady && state.isTetherEnabled && state.isUsbTetherAvailable && !state.isSatelliteUsing
        )
        // Gated on isPrivateDnsCapable together with settings ready and tethering enabled.
        addToggle(
            "enable_ethernet_tethering",
            cursor,
            state.isWifiSettingsReady && state.isTetherEnabled && state.isPrivateDnsCapable && !state.isSatelliteUsing
        )

        // With telephony, the two timeout toggles are opposites by isCustomApTimeoutEnabled. For
        // example, ready with custom timeout on gives wifi_ap_timeout_auto_close;disable and
        // oplus_wifi_ap_timeout_auto_close;enable. Without telephony, the custom key is written as
        // a plain key.
        if (TelephonyUtils.isSupportTelephony()) {
            addToggle(
                "wifi_ap_timeout_auto_close",
                cursor,
                ready && !state.isCustomApTimeoutEnabled && !state.isSatelliteUsing
            )
            addToggle(
                "oplus_wifi_ap_timeout_auto_close",
                cursor,
                ready && state.isCustomApTimeoutEnabled && !state.isSatelliteUsing
            )
        } else {
            addToggle("wifi_ap_timeout_auto_close", cursor, ready && !state.isSatelliteUsing)
            addKey("oplus_wifi_ap_timeout_auto_close", cursor)
        }
    }
}
