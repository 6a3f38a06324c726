/*
 * Opens the Wi-Fi P2P settings screen when its preference is tapped, and hides the entry while SIM
 * lock mode is on. On resume it turns the entry off when TetherUtils reports P2P disabled for
 * business use.
 */
package com.oplus.wirelesssettings.wifi.controller

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.preference.Preference
import com.android.settings.core.BasePreferenceController
import com.android.settings.wifi.p2p.WifiP2pSettings
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.wifi.tether.TetherUtils
import wifi.DeviceCapability

class WlanDirectPreferenceController(context: Context) : BasePreferenceController(context, KEY) {
    override fun handlePreferenceTreeClick(preference: Preference): Boolean {
        // Clicks on other preferences fall through to the base handling.
        return if (KEY == preference.key) {
            SettingsUtils.openSettingsFragment(mContext, WifiP2pSettings::class.java.canonicalName)
            true
        } else {
            super.handlePreferenceTreeClick(preference)
        }
    }

    override fun isAvailable(): Boolean {
        return !DeviceCapability.isSimLockModeEnabled()
    }

    companion object {
        private const val KEY = "wlan_direct_preference"
    }

    private fun updateEnabledState() {
        // This only disables the entry; otherwise its enabled state is left as it was.
        if (TetherUtils.isWifiP2pDisabledForBusiness()) {
            mPreference?.setEnabled(false)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        updateEnabledState()
    }
}
