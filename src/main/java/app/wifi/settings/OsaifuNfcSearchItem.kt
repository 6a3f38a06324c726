/*
 * Handles the counterpart of the plain NFC item. Both its indexable row and its enabled toggles
 * need isOsaifuNfcSupported and isSecureNfcAllowed. Which path title it uses is fixed at
 * construction by FeatureOption.isNfcRemoteLock.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.StringRes

class OsaifuNfcSearchItem : WirelessSearchItem(
    ApPreferenceRes.osaifuNfcSettings,
    if (FeatureOption.isNfcRemoteLock()) {
        intArrayOf(StringRes.moreConnections, StringRes.osaifuNfcRemoteLock)
    } else {
        intArrayOf(StringRes.moreConnections, StringRes.osaifuNfc)
    },
    "android.settings.NFC_SETTINGS"
) {
    override fun addNonIndexableKeys(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        // This is the same pair of conditions as the indexing gate below. Every toggle also needs
        // no satellite use, so isSatelliteUsing true disables all five.
        val allowed = state.isOsaifuNfcSupported && state.isSecureNfcAllowed
        addToggle("oplus_osaifu_nfc_switch", cursor, allowed && !state.isSatelliteUsing)
        addToggle("oplus_osaifu_p2p_switch", cursor, allowed && !state.isSatelliteUsing)
        addToggle("nfc_osaifu_payment", cursor, allowed && !state.isSatelliteUsing)
        addToggle(
            "oplus_osaifu_toggle_android_beam",
            cursor,
            allowed && state.isAndroidBeamSupported && !state.isSatelliteUsing
        )
        // isNfcRemoteLock is read again here at call time, while the path above used its value
        // from construction.
        addToggle(
            "nfc_osaifu_remote_lock_settings",
            cursor,
            allowed && FeatureOption.isNfcRemoteLock() && !state.isSatelliteUsing
        )
    }

    override fun addIndexableData(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        // Without both conditions the page gets no indexable row, though its toggles are still
        // listed, each with ;disable.
        if (state.isOsaifuNfcSupported && state.isSecureNfcAllowed) {
            super.addIndexableData(context, cursor, state)
        }
    }
}
