package com.oplus.wirelesssettings.dns

import android.content.Context
import android.provider.Settings

/**
 * The private DNS setting: off, automatic (opportunistic) or a named provider, kept in the global
 * settings the network stack reads.
 */
class PrivateDnsController private constructor(context: Context) {
    private val appContext: Context = context.applicationContext ?: context

    fun getMode(): String =
        Settings.Global.getString(appContext.contentResolver, KEY_MODE) ?: MODE_OPPORTUNISTIC

    fun getHostname(): String =
        Settings.Global.getString(appContext.contentResolver, KEY_SPECIFIER).orEmpty()

    /** A provider mode keeps the given hostname; other modes keep the stored one. */
    fun setMode(mode: String, hostname: String? = null) {
        Settings.Global.putString(appContext.contentResolver, KEY_MODE, mode)
        if (mode == MODE_PROVIDER_HOSTNAME && hostname != null) {
            Settings.Global.putString(appContext.contentResolver, KEY_SPECIFIER, hostname)
        }
    }

    /** Network reset: both values are removed, so the system default applies. */
    fun resetPrivateDns() {
        Settings.Global.putString(appContext.contentResolver, KEY_MODE, null)
        Settings.Global.putString(appContext.contentResolver, KEY_SPECIFIER, null)
    }

    /** Recovery: back to automatic, with no provider named. */
    fun resetToDefault() {
        Settings.Global.putString(appContext.contentResolver, KEY_MODE, MODE_OPPORTUNISTIC)
        Settings.Global.putString(appContext.contentResolver, KEY_SPECIFIER, "")
    }

    companion object {
        const val MODE_OFF = "off"
        const val MODE_OPPORTUNISTIC = "opportunistic"
        const val MODE_PROVIDER_HOSTNAME = "hostname"
        private const val KEY_MODE = "private_dns_mode"
        private const val KEY_SPECIFIER = "private_dns_specifier"

        @Volatile
        private var instance: PrivateDnsController? = null

        fun getInstance(context: Context): PrivateDnsController =
            instance ?: synchronized(this) {
                instance ?: PrivateDnsController(context).also { instance = it }
            }
    }
}
