package tethering

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.net.TetheringManager
import android.os.PersistableBundle
import android.os.PowerManager
import android.telephony.CarrierConfigManager
import android.telephony.SubscriptionManager
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.widget.Toast
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.R
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils

/**
 * The operator's say over tethering, read from the carrier configuration of the default data
 * subscription: whether tethering is allowed at all and whether each start needs an entitlement
 * check, which runs through TetheringManager. At most one check is pending at a time.
 */
class TetheringEntitlementManager private constructor() {

    interface Callback {
        fun onSuccess()

        fun onFailure()
    }

    /** Device state the tethering pages read besides the carrier's. */
    class Helper internal constructor() {
        fun isPowerSaving(): Boolean {
            val powerManager = WirelessSettingsApp.getAppContext()?.getSystemService(PowerManager::class.java)
            return powerManager?.isPowerSaveMode == true
        }
    }

    private class PendingRequest(val type: Int, val callback: Callback)

    companion object {
        private const val TAG = "WS_TetheringEntitlement"
        private const val PREF_SSV_DIALOG_DISMISSED = "soft_ap_ssv_dialog_dismissed"

        @JvmStatic
        val helper = Helper()

        @Volatile
        private var pending: PendingRequest? = null

        private fun carrierConfig(): PersistableBundle? {
            val context = WirelessSettingsApp.getAppContext() ?: return null
            val manager = context.getSystemService(CarrierConfigManager::class.java) ?: return null
            return manager.getConfigForSubId(SubscriptionManager.getDefaultDataSubscriptionId())
        }

        /** True when the carrier wants an entitlement check before tethering starts. */
        @JvmStatic
        fun isOperatorTetherEnabled(): Boolean =
            carrierConfig()?.getBoolean(CarrierConfigManager.KEY_REQUIRE_ENTITLEMENT_CHECKS_BOOL, false) == true

        /** True when the carrier does not allow tethering at all. */
        @JvmStatic
        fun isTypeOneEnabled(): Boolean =
            carrierConfig()?.getBoolean(CarrierConfigManager.KEY_CARRIER_SUPPORTS_TETHERING_BOOL, true) == false

        /** Refuses a start the carrier does not allow, telling the user why; false lets the start go on. */
        @JvmStatic
        fun tryHandleRequest(type: Int, context: Context): Boolean {
            if (!isTypeOneEnabled()) {
                return false
            }
            WirelessLogUtils.logDebugIfEnabled(TAG, "tethering type $type refused by the carrier")
            showErrorDialog(context)
            return true
        }

        /** Asks TetheringManager for the carrier's entitlement and answers the callback once. */
        @JvmStatic
        fun startEntitlementRequest(context: Context, type: Int, callback: Callback) {
            val request = PendingRequest(type, callback)
            pending = request
            val tetheringManager = context.getSystemService(TetheringManager::class.java)
            if (tetheringManager == null) {
                finish(request, false)
                return
            }
            try {
                tetheringManager.requestLatestTetheringEntitlementResult(type, true, context.mainExecutor) { result ->
                    finish(request, result == TetheringManager.TETHER_ERROR_NO_ERROR)
                }
            } catch (e: RuntimeException) {
                WirelessLogUtils.logError(TAG, "entitlement request failed: ${e.message}")
                finish(request, false)
            }
        }

        private fun finish(request: PendingRequest, allowed: Boolean) {
            // A cancelled or replaced request gets no answer.
            if (pending !== request) {
                return
            }
            pending = null
            WirelessLogUtils.logDebugIfEnabled(TAG, "entitlement type ${request.type} allowed=$allowed")
            if (allowed) request.callback.onSuccess() else request.callback.onFailure()
        }

        @JvmStatic
        fun cancelRequest() {
            pending = null
        }

        /** Cancels the pending check when it is for the given tethering type. */
        @JvmStatic
        fun closeRequest(type: Int) {
            if (pending?.type == type) {
                pending = null
            }
        }

        /**
         * The auto-off time list stays on the page only where the device offers custom auto-off
         * times (elsewhere the auto-off switch stands alone) and the carrier lets the user tether.
         */
        @JvmStatic
        fun setupShutdownPreference(category: PreferenceGroup?, preference: Preference?) {
            if (category != null && preference != null
                && (isTypeOneEnabled() || !FeatureOption.isSupportCustomizeAutoShutdownTime())) {
                category.removePreference(preference)
            }
        }

        @JvmStatic
        fun hasPlusPrefix(text: String?): Boolean = text != null && text.trimStart().startsWith("+")

        /** Escapes the text and keeps it left to right, so a leading plus stays in front. */
        @JvmStatic
        fun toHtmlText(text: String?): Spanned =
            Html.fromHtml("&#x202A;" + TextUtils.htmlEncode(text ?: "") + "&#x202C;", Html.FROM_HTML_MODE_LEGACY)

        @JvmStatic
        fun showErrorDialog(context: Context) {
            if (context is Activity && !context.isFinishing) {
                AlertDialog.Builder(context)
                    .setMessage(R.string.tether_carrier_restricted)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            } else {
                Toast.makeText(context, R.string.tether_carrier_restricted, Toast.LENGTH_SHORT).show()
            }
        }

        /** The hidden-name notice is offered until the user asks not to see it again. */
        @JvmStatic
        fun shouldShowBroadcastDialog(): Boolean {
            val context = WirelessSettingsApp.getAppContext() ?: return false
            return !SettingsUtils.getPreferenceBoolean(context, PREF_SSV_DIALOG_DISMISSED, false)
        }

        @JvmStatic
        fun showBroadcastNameDialogEntry(context: Context) {
            if (context !is Activity || context.isFinishing) {
                return
            }
            AlertDialog.Builder(context)
                .setTitle(R.string.tether_hidden_ssid_title)
                .setMessage(R.string.tether_hidden_ssid_message)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.tether_dont_show_again) { _, _ ->
                    SettingsUtils.putPreferenceBoolean(context, PREF_SSV_DIALOG_DISMISSED, true)
                }
                .show()
        }

        /** Offers the hidden-name notice again, as on a new device. */
        @JvmStatic
        fun resetSoftApSsv() {
            val context = WirelessSettingsApp.getAppContext() ?: return
            SettingsUtils.putPreferenceBoolean(context, PREF_SSV_DIALOG_DISMISSED, false)
        }
    }
}
