package com.oplus.wirelesssettings.dns

import android.content.Context
import android.net.ConnectivitySettingsManager

/**
 * Resets the private DNS settings: the mode back to automatic (opportunistic), and for a full
 * reset the provider hostname cleared as well.
 */
class PrivateDnsController private constructor(private val context: Context) {

    fun resetPrivateDns() {
        ConnectivitySettingsManager.setPrivateDnsMode(context, ConnectivitySettingsManager.PRIVATE_DNS_MODE_OPPORTUNISTIC)
    }

    fun resetToDefault() {
        resetPrivateDns()
        ConnectivitySettingsManager.setPrivateDnsHostname(context, null)
    }

    companion object {
        fun getInstance(context: Context): PrivateDnsController = PrivateDnsController(context.applicationContext ?: context)
    }
}
