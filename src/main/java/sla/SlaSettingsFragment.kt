/*
 * Builds the acceleration screen from its XML page with two preference controllers. Once the view
 * exists, it binds the switch controller to the screen and feeds the app list controller from a
 * SatelliteAppListViewModel, whose LiveData redraws the list on every change.
 */
package sla

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.android.settings.dashboard.DashboardFragment
import com.android.settingslib.core.AbstractPreferenceController
import com.oplus.wirelesssettings.PreferenceXmlResources
import com.oplus.wirelesssettings.wifi.sla.SlaAppListController
import com.oplus.wirelesssettings.wifi.sla.SlaSwitchController
import satellite.applist.SatelliteAppListViewModel

/**
 * The dual-channel acceleration page: the feature switch and the apps it applies to.
 */
class SlaSettingsFragment : DashboardFragment() {

    override fun getMetricsCategory(): Int = 0

    override fun getPreferenceScreenResId(): Int = PreferenceXmlResources.slaPage

    override fun createPreferenceControllers(context: Context): List<AbstractPreferenceController> {
        return listOf(SlaSwitchController(context), SlaAppListController(context))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing screen returns before either controller is bound.
        val screen = preferenceScreen ?: return
        use(SlaSwitchController::class.java)?.bindPreferences(screen)
        val appList = use(SlaAppListController::class.java) ?: return
        // The view model is scoped to this fragment and made by the application-aware factory, so
        // the same instance is returned while the fragment lives.
        val viewModel = ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        ).get(SatelliteAppListViewModel::class.java)
        appList.bindViewModel(viewModel, screen)
        // Observing with viewLifecycleOwner stops the updates once the view is destroyed.
        viewModel.getAppList().observe(viewLifecycleOwner) { apps ->
            appList.renderAppList(apps)
            // A null or empty list passes false and a count of 0, and a list of 3 apps passes true
            // and 3.
            appList.updateTitle(!apps.isNullOrEmpty(), (apps?.size ?: 0).toLong())
        }
    }
}
