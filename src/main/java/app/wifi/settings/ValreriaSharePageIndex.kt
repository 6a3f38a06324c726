/*
 * Registers the Valreria share page with wireless search using a fixed action string and activity
 * class name rather than a WirelessConfig lookup. Three tip and graph keys go in through addKey
 * and the GPS entry through addToggle. addIndexableData adds the page's indexable rows only when a
 * state check passes.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor

import com.android.settings.Settings
import com.oplus.wirelesssettings.PreferenceXmlResources
import com.oplus.wirelesssettings.StringRes

/**
 * An activity class name is passed along with the action string; keep it matching
 * VALRERIAShareSettingsActivity if that class moves.
 */
internal class ValreriaSharePageIndex :
    WirelessSearchItem(PreferenceXmlResources.valreriaSharePage,
        intArrayOf(
            StringRes.settingsTitle,
            StringRes.valreriaTitle,
            StringRes.valreriaSummary),
        "wireless.settings.VALRERIA_SHARE_SETTINGS",
        Settings.VALRERIAShareSettingsActivity::class.java.name) {
    override fun addNonIndexableKeys(
        c: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState,
    ) {
        addKey("key_valreria_tips_group", cursor)
        addKey("key_valreria_share_header_tips", cursor)
        addKey("key_valreria_share_sample_graph_group", cursor)
        addToggle("key_valreria_share_gps", cursor, state.isValreriaGpsSupported)
    }

    override fun addIndexableData(
        c: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState,
    ) {
        // When isAnyTetherRestricted is false, the override returns without calling super, so
        // nothing is written to the cursor for this page.
        if (state.isAnyTetherRestricted) {
            super.addIndexableData(c, cursor, state)
        }
    }
}
