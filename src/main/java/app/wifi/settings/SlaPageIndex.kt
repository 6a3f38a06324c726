/*
 * Registers the SLA settings page with wireless search, giving the superclass its XML, three title
 * strings and an action looked up in WirelessConfig. addNonIndexableKeys adds the category key
 * unconditionally and two toggles whose flags are built from the state.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor

import com.oplus.wirelesssettings.PreferenceXmlResources
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import brand.config.WirelessConfig

internal class SlaPageIndex : WirelessSearchItem(
    PreferenceXmlResources.slaPage,
    intArrayOf(
        StringRes.wirelessTitle,
        StringRes.wirelessSummary,
        StringRes.slaTitle),
    WirelessConfig.getActionFromConfig(WirelessSettingsApp.getContext(), 309)
) {
    override fun addNonIndexableKeys(
        c: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        addKey("sla_allowed_category", cursor)
        // Both toggles get the same flag, which is true only when isWifiApOnlyNoConfig and
        // isSlaSupported both hold. If either one is false, both toggles receive false.
        addToggle(
            "sla_title",
            cursor,
            state.isWifiApOnlyNoConfig && state.isSlaSupported
        )
        addToggle(
            "open_sla",
            cursor,
            state.isWifiApOnlyNoConfig && state.isSlaSupported
        )
    }
}
