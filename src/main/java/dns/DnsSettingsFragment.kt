/*
 * Reads the shared PrivateDnsController when the preferences are built, fills the hostname field
 * from it and marks the current mode. A tap on the off or automatic row writes that mode at once.
 * The assign row first reveals a hidden field, and a later tap validates and stores its text.
 * Every stored change ends in refresh, which reads the mode back so the check mark and the field's
 * visibility follow what the controller holds.
 */
package dns

import android.os.Bundle
import androidx.preference.Preference
import com.android.settings.SettingsPreferenceFragment
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.dns.PrivateDnsController

/**
 * The private DNS page: off, automatic or a provider hostname, the chosen one marked. A
 * hostname is stored only when it is a valid host name; otherwise the error row shows.
 */
class DnsSettingsFragment : SettingsPreferenceFragment() {
    private lateinit var controller: PrivateDnsController

    override fun getMetricsCategory(): Int = 0

    override fun getPreferenceScreenResId(): Int = ApPreferenceRes.dnsSettings

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        controller = PrivateDnsController.getInstance(requireContext())
        // The field is filled from the stored hostname whatever the mode, so choosing assign again
        // shows the last name.
        findPreference<COUIInputPreference>(KEY_ADDRESS)?.setContent(controller.getHostname())
        refresh()
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        when (preference.key) {
            KEY_CLOSE -> controller.setMode(PrivateDnsController.MODE_OFF)
            KEY_AUTO -> controller.setMode(PrivateDnsController.MODE_OPPORTUNISTIC)
            KEY_ASSIGN -> {
                val address = findPreference<COUIInputPreference>(KEY_ADDRESS)
                // With the field hidden the row only shows it; the next tap stores what it holds.
                if (address?.isVisible == false) {
                    address.isVisible = true
                    return true
                }
                val hostname = address?.content?.toString()?.trim()
                // A missing field gives null and counts as invalid. Surrounding spaces are trimmed
                // first, so " dns.example.net " passes.
                val valid = hostname != null && HOSTNAME.matches(hostname)
                findPreference<Preference>(KEY_ERROR)?.isVisible = !valid
                // An invalid name keeps the field shown for a correction.
                if (!valid) return true
                controller.setMode(PrivateDnsController.MODE_PROVIDER_HOSTNAME, hostname)
            }
            else -> return super.onPreferenceTreeClick(preference)
        }
        refresh()
        return true
    }

    private fun refresh() {
        val mode = controller.getMode()
        mark(KEY_CLOSE, mode == PrivateDnsController.MODE_OFF)
        mark(KEY_AUTO, mode == PrivateDnsController.MODE_OPPORTUNISTIC)
        mark(KEY_ASSIGN, mode == PrivateDnsController.MODE_PROVIDER_HOSTNAME)
        // An invalid name returns before refresh, so the field stays shown even when the stored
        // mode is not a hostname.
        findPreference<Preference>(KEY_ADDRESS)?.isVisible =
            mode == PrivateDnsController.MODE_PROVIDER_HOSTNAME
    }

    private fun mark(key: String, selected: Boolean) {
        findPreference<COUIPreference>(key)?.assignment = if (selected) "\u2713" else ""
    }

    companion object {
        private const val KEY_CLOSE = "dns_close"
        private const val KEY_AUTO = "dns_auto"
        private const val KEY_ASSIGN = "dns_assign"
        private const val KEY_ADDRESS = "dns_address"
        private const val KEY_ERROR = "connect_error_tip"
        /**
         * The whole name is 1 to 253 characters. Each label is 1 to 63 letters, digits or hyphens
         * and does not start or end with a hyphen, and the last label is 2 to 63 letters. For
         * example, dns.example.net passes, localhost fails for lacking a dot, and -a.net fails.
         */
        private val HOSTNAME = Regex("^(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,63}$")
    }
}
