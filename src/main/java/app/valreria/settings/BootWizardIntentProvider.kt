/*
 * Builds the Intent that opens the boot-wizard registration page, taking its package and action
 * from WirelessConfig lookups; the single method keeps no state and can be called at any time.
 */
package app.valreria.settings

import android.content.Intent
import android.text.TextUtils
import brand.config.WirelessConfig
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.WirelessLogUtils

class BootWizardIntentProvider {
    fun createBootWizardIntent(): Intent {
        val intent = Intent()
        val regPkgPage = WirelessConfig.getPkgNameFromConfig(
            WirelessSettingsApp.getContext(),
            1
        )
        // When the configured package is empty, the Intent gets no action, package or extra, but
        // it is still returned rather than null.
        if (!TextUtils.isEmpty(regPkgPage)) {
            intent.action = WirelessConfig.getActionFromConfig(
                WirelessSettingsApp.getContext(),
                502
            )
            intent.setPackage(regPkgPage)
            intent.putExtra("extra_wizard_run", true)
        } else {
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "the boot reg pkg name is empty")
        }
        return intent
    }

    companion object {
        private const val LOG_TAG = "WS_WLAN_AgentWizard"
    }
}
