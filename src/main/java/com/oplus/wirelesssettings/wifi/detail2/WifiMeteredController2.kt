/*
 * Backs the metered setting on a Wi-Fi detail page, shown as a menu preference whose labels come
 * from a string-array resource. The preference is visible only for Passpoint entries or entries
 * that have a WifiConfiguration. displayPreference must run first: it binds the preference,
 * registers this controller as its change listener and fills in the current label. When the user
 * picks a label, onPreferenceChange maps it back to its array index and writes that index to the
 * entry. If the edited configuration is the network the device is connected to, it also
 * disconnects.
 */
package com.oplus.wirelesssettings.wifi.detail2

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.util.Log
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import com.android.settings.core.BasePreferenceController
import com.android.wifitrackerlib.PasspointWifiEntry
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.preference.COUIMenuPreference
import com.oplus.wirelesssettings.R
import wifi.DeviceCapability

class WifiMeteredController2(private val context: Context, private val entry: WifiEntry) :
    BasePreferenceController(context, "detail_metered_settings"), Preference.OnPreferenceChangeListener {

    companion object {

        fun create(context: Context, entry: WifiEntry): WifiMeteredController2 {
            return WifiMeteredController2(context, entry)
        }
    }

    /**
     * The array order matches the values of entry.meteredChoice: the label at position n is shown
     * for choice n, and picking it maps back to n.
     */
    private val meteredOptions: MutableList<String>? = context.resources.getStringArray(R.array.wifi_metered_entries).toMutableList()
    private var preference: COUIMenuPreference? = null
    private var wifiManager: WifiManager? = DeviceCapability.getWifiManager(mContext)

    private fun updatePreference() {
        // meteredChoice is used directly as the array position, so it must lie within the array's
        // range.
        preference?.value = meteredOptions?.get(entry.meteredChoice)
        preference?.assignment = preference?.value
        preference?.isVisible = isMeteredSupported(entry)
    }

    @SuppressLint("VisibleForTests")
    private fun applyMeteredChoice(configuration: WifiConfiguration, choice: Int) {
        entry.meteredChoice = choice
        val connectionInfo = wifiManager?.connectionInfo
        // Only the network currently connected, matched by networkId, is disconnected; changing
        // the setting of any other saved network leaves the connection alone.
        if (connectionInfo != null && connectionInfo.networkId == configuration.networkId) {
            wifiManager?.disconnect()
        }
    }

    override fun displayPreference(screen: PreferenceScreen?) {
        preference = screen?.findPreference("detail_metered_settings")
        preference?.onPreferenceChangeListener = this
        updatePreference()
    }

    /**
     * Returns the position of the last element equal to string, or 0 when nothing matches or the
     * list is null, so an unknown label maps to the first choice.
     */
    fun getMeteredSettingsIndex(list: MutableList<String>?, string: String): Int {
        var index = 0
        list?.forEachIndexed { i, s ->
            if (string == s) {
                index = i
            }
        }
        Log.d("WifiMeteredController", "getMeteredSettingsIndex:$index")
        return index
    }

    fun isMeteredSupported(wifiEntry: WifiEntry): Boolean {
        return wifiEntry is PasspointWifiEntry || wifiEntry.getWifiConfiguration() != null
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        Log.d("WifiMeteredController", "onPreferenceChange:$newValue")
        // Reselecting the label already shown returns early, so the entry is not rewritten and no
        // disconnect happens.
        if (newValue == this.preference?.getValue()) {
            return true
        }
        this.preference?.value = newValue.toString()
        this.preference?.assignment = newValue.toString()
        val wifiConfiguration = entry.getWifiConfiguration()
        // Without a configuration, for example a Passpoint entry that has none, only the shown
        // label changes and the entry's metered choice stays as it was.
        wifiConfiguration?.let {
            applyMeteredChoice(it, getMeteredSettingsIndex(meteredOptions, newValue.toString()))
        }
        return true
    }
}
