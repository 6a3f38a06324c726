/*
 * Extends the tether base controller with two abstract hooks: one reports whether the hotspot SSID
 * is hidden, and one receives the current SoftApConfiguration, which may be null.
 */
package com.oplus.wirelesssettings.wifi.tether

import android.content.Context
import android.net.wifi.SoftApConfiguration
import com.android.settings.wifi.tether.WifiTetherBasePreferenceController

abstract class WifiTetherHiddenSSIDBasePreferenceController constructor(
    context: Context?,
    key: String,
    listener: WifiTetherBasePreferenceController.OnTetherConfigUpdateListener,
) : WifiTetherBasePreferenceController(context, key, listener) {
    abstract fun isHiddenSsid(): Boolean
    abstract fun updateCurrentApConfig(config: SoftApConfiguration?)
}
