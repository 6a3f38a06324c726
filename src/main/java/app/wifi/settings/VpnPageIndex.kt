/*
 * Registers the VPN page with wireless search under the action android.net.vpn.SETTINGS. Its only
 * toggle, vpn_screen, gets true only when Wi-Fi settings are ready and VpnUtils reports that the
 * switch need not be disabled.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor

import com.android.settings.vpn2.VpnUtils
import com.oplus.wirelesssettings.PreferenceXmlResources
import com.oplus.wirelesssettings.StringRes

internal class VpnPageIndex : WirelessSearchItem(PreferenceXmlResources.vpnPage,
    intArrayOf(StringRes.settingsTitle, StringRes.vpnTitle),
    "android.net.vpn.SETTINGS") {
    override fun addNonIndexableKeys(
        c: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState,
    ) {
        addToggle("vpn_screen",
            cursor,
            state.isWifiSettingsReady && !VpnUtils.isNeedDisableVpnSwitch())
    }
}
