/*
 * Reads and writes the auto-join flag of the saved configuration of the entry passed to
 * setWifiEntry. An entry without a configuration makes the switch unavailable and reads as
 * unchecked.
 */
package com.oplus.wirelesssettings.wifi.detail2

import android.content.Context
import androidx.preference.Preference
import com.android.settings.core.TogglePreferenceController
import com.android.wifitrackerlib.WifiEntry
import wifi.DeviceCapability

/**
 * The "auto_connect" switch of a saved network: whether the device joins it on its own.
 */
class WifiAutoConnectPreferenceController2Ext(context: Context) :
    TogglePreferenceController(context, "auto_connect") {
    private var wifiEntry: WifiEntry? = null

    fun setWifiEntry(entry: WifiEntry?) {
        wifiEntry = entry
    }

    override fun getAvailabilityStatus(): Int {
        return if (wifiEntry?.wifiConfiguration != null) AVAILABLE else CONDITIONALLY_UNAVAILABLE
    }

    override fun isChecked(): Boolean {
        return wifiEntry?.wifiConfiguration?.allowAutojoin ?: false
    }

    override fun setChecked(isChecked: Boolean): Boolean {
        val config = wifiEntry?.wifiConfiguration ?: return false
        DeviceCapability.getWifiManager(mContext)?.allowAutojoin(config.networkId, isChecked)
        // The cached configuration is updated as well, so isChecked returns the new value right
        // away.
        config.allowAutojoin = isChecked
        return true
    }

    override fun updateState(preference: Preference) {
        super.updateState(preference)
        // The switch is disabled only while mIsCalviTo is true; a null entry leaves it enabled.
        preference.isEnabled = wifiEntry?.mIsCalviTo != true
    }
}
