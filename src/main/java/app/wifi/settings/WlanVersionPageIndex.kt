/*
 * Registers the WLAN version page with wireless search, giving it four title strings and a
 * WirelessConfig action. The wlan_version toggle is true if either the standard or the extended
 * version is supported, and the band label toggle follows its own flag. addIndexableData gates the
 * whole page on those same three flags.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor

import com.oplus.wirelesssettings.PreferenceXmlResources
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import brand.config.WirelessConfig

internal class WlanVersionPageIndex :
    WirelessSearchItem(PreferenceXmlResources.wlanVersionPage,
        intArrayOf(
            StringRes.wirelessTitle,
            StringRes.wlanTitle,
            StringRes.wlanSummary,
            StringRes.wlanBandTitle),
        WirelessConfig.getActionFromConfig(WirelessSettingsApp.getContext(), 313)) {

    override fun addNonIndexableKeys(
        c: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState,
    ) {
        addToggle("wlan_version",
            cursor,
            state.isWlanVersionSupported || state.isWlanExtendedVersionSupported)
        addToggle("wlan_band_label", cursor, state.isWlanBandLabelSupported)
    }

    // The page is only indexed when at least one of its entries can be shown.
    override fun addIndexableData(
        c: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState,
    ) {
        // For example, with the band label supported but data disabled by an admin, the condition
        // is false, so super is not called.
        if ((state.isWlanBandLabelSupported || state.isWlanVersionSupported || state.isWlanExtendedVersionSupported) && !state.isDataDisabledByAdmin)
            super.addIndexableData(c, cursor, state)
    }
}
