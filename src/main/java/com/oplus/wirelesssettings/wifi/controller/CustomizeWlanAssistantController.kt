/*
 * Enables or disables two auto-connect preferences based on the device's Wi-Fi assistant policy
 * value. The host passes both preferences in through setPreferences, and the state is recomputed
 * on every resume, so setPreferences must run before resume for anything to change.
 */
package com.oplus.wirelesssettings.wifi.controller

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.preference.Preference
import com.android.settings.core.BasePreferenceController
import wifi.DeviceCapability

class CustomizeWlanAssistantController(context: Context) : BasePreferenceController(context, KEY) {
    /**
     * Both stay null until setPreferences is called, and updateEnabledState skips them through
     * safe calls until then.
     */
    private var autoConnectWifiPreference: Preference? = null
    private var autoConnectNetworkPreference: Preference? = null

    fun setPreferences(autoConnectWifi: Preference, autoConnectNetwork: Preference) {
        autoConnectWifiPreference = autoConnectWifi
        autoConnectNetworkPreference = autoConnectNetwork
    }

    fun updateEnabledState() {
        val wifiAssistantPolicy = DeviceCapability.getWifiAssistantPolicies()
        // Policies 0 and 4 keep the auto-connect options disabled
        val enabled = wifiAssistantPolicy != 0 && wifiAssistantPolicy != 4
        autoConnectWifiPreference?.isEnabled = enabled
        autoConnectNetworkPreference?.isEnabled = enabled
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        updateEnabledState()
    }

    companion object {
        private const val KEY = "CustomizeWlanAssistant"
    }
}
