/*
 * Indexes the beam page under the NFC path and lists its screen key as non-indexable. The page's
 * switch is flagged enabled only when every NFC condition holds.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import brand.config.WirelessConfig.getActionFromConfig

class BeamSearchItem : WirelessSearchItem(
    ApPreferenceRes.androidBeamSettings,
    intArrayOf(StringRes.moreConnections, StringRes.nfc, StringRes.androidBeam),
    getActionFromConfig(WirelessSettingsApp.getAppContext(), 306)
) {
    override fun addNonIndexableKeys(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        // All three must hold. For example, isOsaifuNfcSupported true makes the switch
        // android_beam_switch;disable whatever the NFC flags say.
        val enabled = !state.isOsaifuNfcSupported &&
                state.isNfcEnabled &&
                state.isSecureNfcAllowed

        addKey("android_beam_screen", cursor)
        // isAndroidBeamSupported is one more condition on top of the shared ones.
        addToggle("android_beam_switch", cursor, enabled && state.isAndroidBeamSupported)
    }
}
