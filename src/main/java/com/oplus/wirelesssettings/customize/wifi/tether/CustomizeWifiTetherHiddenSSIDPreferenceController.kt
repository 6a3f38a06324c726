/*
 * Adds a hotspot switch for broadcasting the network name, shown only when the base controller is
 * available and the customize feature flag is on. The switch is checked when the SSID is
 * broadcast, and the stored hiddenSsid holds the inverse, which is read back through isHiddenSsid.
 * A user change updates that state, may show a broadcast-name dialog, and notifies the tether
 * config listener. updateCurrentApConfig does the reverse: it copies the current
 * SoftApConfiguration onto the switch. The state lives in the companion object, so every instance
 * shares it.
 */
package com.oplus.wirelesssettings.customize.wifi.tether

import android.content.Context
import android.net.wifi.SoftApConfiguration
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import com.android.settings.wifi.tether.WifiTetherBasePreferenceController
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.tether.WifiTetherHiddenSSIDBasePreferenceController
import tethering.TetheringEntitlementManager

class CustomizeWifiTetherHiddenSSIDPreferenceController(
    context: Context?,
    listener: WifiTetherBasePreferenceController.OnTetherConfigUpdateListener
) :
    WifiTetherHiddenSSIDBasePreferenceController(context, KEY_WIFI_TETHER_HIDDEN_SSID, listener),
    Preference.OnPreferenceChangeListener {

    override fun displayPreference(screen: PreferenceScreen?) {
        super.displayPreference(screen)
        if (!isAvailable) {
            return
        }
        // The switch is captured only when it is a COUISwitchPreference; otherwise
        // updateCurrentApConfig returns early and never syncs it.
        if (mPreference is COUISwitchPreference) {
            hiddenSsidPreference = mPreference as COUISwitchPreference
        }
    }

    /**
     * Reports the shared companion value, not anything read from the preference.
     */
    override fun isHiddenSsid(): Boolean {
        return hiddenSsid
    }

    override fun isAvailable(): Boolean {
        return super.isAvailable() && FeatureOption.isSupportCustomizeHiddenHotspotName()
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val booleanValue = newValue as Boolean
        WirelessLogUtils.logDebugIfEnabled(TAG, "onPreferenceChange: booleanValue=$booleanValue")
        // The switch shows the SSID as broadcast, so "hidden" is its inverse.
        hiddenSsid = !booleanValue
        // Runs only when the switch is turned off, meaning the name is being hidden.
        if (!booleanValue) {
            TetheringEntitlementManager.let {
                if (it.shouldShowBroadcastDialog()) {
                    it.showBroadcastNameDialogEntry(mContext)
                }
            }
        }

        // Called after hiddenSsid is set, so anything the listener reads through isHiddenSsid
        // already sees the new value.
        mListener?.onTetherConfigUpdated()
        return true
    }

    override fun updateCurrentApConfig(wifiConfig: SoftApConfiguration?) {
        if (hiddenSsidPreference == null || wifiConfig == null) {
            return
        }

        hiddenSsid = wifiConfig.isHiddenSsid
        WirelessLogUtils.logDebugIfEnabled(TAG, "update switchHidden wifi , is mWifiConfig hidden wifi = $hiddenSsid")
        // For example, a config with isHiddenSsid true leaves the switch unchecked.
        hiddenSsidPreference?.isChecked = !hiddenSsid
    }

    companion object {
        private const val TAG = "CustomizeHiddenHotspotName"
        private const val KEY_WIFI_TETHER_HIDDEN_SSID = "customize_hidden_ssid"
        /**
         * Both fields are static, so they keep their values across screens and instances until
         * overwritten.
         */
        private var hiddenSsid = false
        private var hiddenSsidPreference: COUISwitchPreference? = null
    }
}
