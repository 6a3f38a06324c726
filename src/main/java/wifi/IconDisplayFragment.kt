/*
 * A preference page with two switches backed by display flags kept in SettingsUtils.
 * onCreatePreferences sets each switch from its stored flag and registers the page as the switch's
 * change listener. onPreferenceChange then writes each accepted value back through the matching
 * setter. The page holds no state of its own.
 */
package wifi

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import com.android.settings.SettingsPreferenceFragment
import com.oplus.wirelesssettings.PreferenceXmlResources
import com.oplus.wirelesssettings.utils.SettingsUtils

/**
 * The icon and list display page: whether the Wi-Fi list shows each network's WLAN version and
 * its band label.
 */
open class IconDisplayFragment : SettingsPreferenceFragment(), Preference.OnPreferenceChangeListener {

    override fun getMetricsCategory(): Int = 0

    override fun getPreferenceScreenResId(): Int = PreferenceXmlResources.wlanVersionPage

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // The safe call skips a switch whose key is not on the screen, and the other switch still
        // works.
        findPreference<TwoStatePreference>(KEY_VERSION)?.let {
            it.isChecked = SettingsUtils.isWifiTechnicalStandardIconsOn()
            it.onPreferenceChangeListener = this
        }
        findPreference<TwoStatePreference>(KEY_BAND)?.let {
            it.isChecked = SettingsUtils.isWlanBandLabelOn()
            it.onPreferenceChangeListener = this
        }
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // A value that is not a Boolean returns false, so the preference rejects the change and
        // keeps its checked state.
        val on = newValue as? Boolean ?: return false
        // Any key other than the two known ones also returns false and writes nothing.
        when (preference.key) {
            KEY_VERSION -> SettingsUtils.setWifiTechnicalStandardIcons(on)
            KEY_BAND -> SettingsUtils.setWlanBandLabel(on)
            else -> return false
        }
        return true
    }

    companion object {
        private const val KEY_VERSION = "wlan_version"
        private const val KEY_BAND = "wlan_band_label"
    }
}
