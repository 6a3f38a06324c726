/*
 * Shows a settings screen with a TV video calling switch. It registers TVVideoCallingController
 * and loads the preference XML in onCreate. It then looks up the "tv_video_calling" switch and
 * sets its summary from a format template filled with two device-name strings. A map of views is
 * emptied when the fragment's view is destroyed.
 */
package wirelesssettings.tvcalling

import android.content.Context
import android.os.Bundle
import android.view.View
import com.android.settings.dashboard.DashboardFragment
import com.android.settingslib.core.AbstractPreferenceController
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.wifi.wfd.tv.TVVideoCallingController

class TvVideoCallingFragment : DashboardFragment() {
  private val views: MutableMap<Int, View> = LinkedHashMap()
  private var tvVideoCallingPreference: COUISwitchPreference? = null

  override fun createPreferenceControllers(
    context: Context
  ): List<AbstractPreferenceController> {
    val controllers: MutableList<AbstractPreferenceController> = ArrayList()
    controllers.add(TVVideoCallingController(context))
    return controllers
  }

  override fun getTitle(): String {
    return getString(StringRes.connect_to_tv)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    addPreferencesFromResource(ApPreferenceRes.tv_video_calling_settings)
    tvVideoCallingPreference = findPreference("tv_video_calling")
    // Tablets get a different summary template; both templates are filled with the same two
    // arguments.
    val name =
      if (FeatureOption.isTabletDevice()) StringRes.tablet_video_calling_summary else StringRes.video_calling_summary_new
    val tvVideoSettingName = getString(name)
    val tvName = getString(StringRes.video_calling_device_name)
    val callingName = getString(StringRes.video_device_name_new)
    // The lookup returns null if the loaded XML has no preference with that key, and then the
    // summary is left unset.
    if (null != tvVideoCallingPreference) {
      // tvName fills the template's first placeholder and callingName the second.
      val summary = java.lang.String.format(tvVideoSettingName, tvName, callingName)
      tvVideoCallingPreference!!.setSummary(summary)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Runs after the superclass tears down the view, so no entries outlive it.
    clearViews()
  }

  fun clearViews() {
    views.clear()
  }

  companion object {
  }
}
