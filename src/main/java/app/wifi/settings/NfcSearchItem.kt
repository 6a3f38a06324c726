/*
 * Lists the NFC page keys, flagging each toggle by the shared NFC, secure NFC and satellite state.
 * The page's indexable row comes from the base method on every call. When isOsaifuNfcSupported is
 * true, blocked turns off most toggles here, and OsaifuNfcSearchItem enables its own.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.StringRes

class NfcSearchItem : WirelessSearchItem(
    ApPreferenceRes.nfcSettings,
    intArrayOf(StringRes.moreConnections, StringRes.nfc),
    "android.settings.NFC_SETTINGS"
) {
    override fun addNonIndexableKeys(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        // blocked is true when isOsaifuNfcSupported is true or secure NFC is not allowed. allowed
        // is its negation and gates most of the toggles below.
        val blocked = state.isOsaifuNfcSupported || !state.isSecureNfcAllowed
        val allowed = !blocked

        addKey("key_nfc_preference", cursor)
        addKey("nfc_routing_table", cursor)
        addKey("key_nfc_category", cursor)
        addKey("other_category", cursor)

        // Unlike the others, this toggle needs NFC to be off: with isNfcEnabled true it is always
        // toggle_android_beam;disable.
        addToggle(
            "toggle_android_beam",
            cursor,
            !blocked &&
                    !state.isNfcEnabled &&
                    state.isSecureNfcAllowed &&
                    state.isAndroidBeamSupported &&
                    !state.isSatelliteUsing
        )
        addToggle("nfc_payment", cursor, allowed && !state.isSatelliteUsing)
        addToggle("nfc_switch", cursor, allowed && !state.isSatelliteUsing)
        addToggle(
            "nfc_payment_foreground_setting",
            cursor,
            allowed && state.isNfcPaymentForegroundSupported && !state.isSatelliteUsing
        )
        // This is the only toggle here that ignores blocked, so it can be enabled even when
        // isOsaifuNfcSupported is true.
        addToggle("nfc_secure_settings", cursor, state.isNfcSecureSupported && !state.isSatelliteUsing)
        // This toggle also asks FeatureOption with the given context, and it needs NFC on.
        addToggle(
            "nfc_notification_dontdisturb",
            cursor,
            FeatureOption.isSupportDisableTagTime(context) &&
                    allowed &&
                    state.isNfcEnabled &&
                    !state.isSatelliteUsing
        )
    }
}
