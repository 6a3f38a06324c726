/*
 * Registers the TV connection page with wireless search, giving the superclass its XML, two title
 * strings and a WirelessConfig action. Both of its toggles take isVersionFlag unchanged, so they
 * always receive the same value.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor

import com.oplus.wirelesssettings.PreferenceXmlResources
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import brand.config.WirelessConfig

internal class TvConnectPageIndex : WirelessSearchItem(
    PreferenceXmlResources.tvConnectPage,
    intArrayOf(StringRes.settingsTitle, StringRes.tvConnectTitle),
    WirelessConfig.getActionFromConfig(WirelessSettingsApp.getContext(), 316)) {

    override fun addNonIndexableKeys(
        c: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState,
    ) {
        addToggle("connect_tv", cursor, state.isVersionFlag)
        addToggle("tv_video_calling", cursor, state.isVersionFlag)
    }
}
