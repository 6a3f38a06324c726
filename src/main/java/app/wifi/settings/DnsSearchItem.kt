/*
 * Indexes the DNS page only when mobile data is allowed. Its keys are listed either way, flagged
 * by private DNS and mobile data state.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import brand.config.WirelessConfig.getActionFromConfig

class DnsSearchItem : WirelessSearchItem(
    ApPreferenceRes.dnsSettings,
    intArrayOf(StringRes.moreConnections, StringRes.dns),
    getActionFromConfig(WirelessSettingsApp.getAppContext(), 305)
) {
    override fun addNonIndexableKeys(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        // connect_error_tip and dns_close are written without an enable suffix. The three entries
        // after dns_address share isMobileDataAllowed, so they always carry the same suffix.
        addKey("connect_error_tip", cursor)
        addToggle("dns_address", cursor, state.isPrivateDnsStrict)
        addToggle("dns_screen", cursor, state.isMobileDataAllowed)
        addToggle("dns_assign", cursor, state.isMobileDataAllowed)
        addToggle("dns_auto", cursor, state.isMobileDataAllowed)
        addKey("dns_close", cursor)
    }

    override fun addIndexableData(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        // When mobile data is not allowed the page gets no indexable row, while the keys above are
        // still listed.
        if (state.isMobileDataAllowed) {
            super.addIndexableData(context, cursor, state)
        }
    }
}
