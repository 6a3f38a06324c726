/*
 * Builds a secondary Wi-Fi settings screen from a preference resource and the six controllers
 * listed in createPreferenceControllers. onCreate loads the resource, then links the Passpoint
 * controller to the saved-networks controller, so a Passpoint state change redraws the
 * saved-networks screen.
 */
package app.valreria.settings

import android.content.Context
import android.os.Bundle
import com.android.settings.dashboard.DashboardFragment
import com.android.settingslib.core.AbstractPreferenceController
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.wifi.controller.IconDisplayPreferenceController
import com.oplus.wirelesssettings.wifi.controller.PasspointPreferenceController
import com.oplus.wirelesssettings.wifi.controller.WapiCertsPreferenceController
import com.oplus.wirelesssettings.wifi.controller.WlanDirectPreferenceController
import com.oplus.wirelesssettings.wifi.controller.WlanTrafficUsagePreferenceController
import com.oplus.wirelesssettings.wifi.savedaccesspoints2.SavedNetworksPreferenceController

class MoreSettingsFragment : DashboardFragment() {

    /**
     * This list is what use() looks up in onCreate. Leaving the Passpoint or saved-networks
     * controller out would make that lookup come back null and skip the wiring.
     */
    override fun createPreferenceControllers(context: Context): MutableList<AbstractPreferenceController> {
        val abstractPreferenceControllers: MutableList<AbstractPreferenceController> = ArrayList<AbstractPreferenceController>()
        abstractPreferenceControllers.add(WapiCertsPreferenceController(context))
        abstractPreferenceControllers.add(IconDisplayPreferenceController(context))
        abstractPreferenceControllers.add(SavedNetworksPreferenceController(context))
        abstractPreferenceControllers.add(WlanTrafficUsagePreferenceController(context))
        abstractPreferenceControllers.add(WlanDirectPreferenceController(context))
        abstractPreferenceControllers.add(PasspointPreferenceController(context))
        return abstractPreferenceControllers
    }

    override fun getTitle(): String {
        return getString(StringRes.more_settings)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        addPreferencesFromResource(ApPreferenceRes.more_settings)
        // The resource is loaded before the lookup. The saved-networks controller is fetched each
        // time the listener fires rather than once, and a null from either lookup just skips that
        // step.
        val passpointPreferenceController = use<PasspointPreferenceController>(PasspointPreferenceController::class.java)
        if (passpointPreferenceController != null) {
            passpointPreferenceController.setStateChangeListener(object : PasspointPreferenceController.StateChangeListener {
                override fun onStateChanged() {
                    val savedNetworksPreferenceController: SavedNetworksPreferenceController? = use(SavedNetworksPreferenceController::class.java)
                    if (savedNetworksPreferenceController != null) {
                        savedNetworksPreferenceController.refreshPreferenceScreen()
                    }
                }
            })
        }
    }
}
