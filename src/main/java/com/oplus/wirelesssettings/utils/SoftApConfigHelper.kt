package com.oplus.wirelesssettings.utils

import android.content.Context
import app.valreria.settings.WifiUtils

/**
 * Both checks report false when the manager returns no soft AP configuration.
 */
object SoftApConfigHelper {
    @JvmStatic
    fun isAutoShutdownEnabled(context: Context): Boolean =
        WifiUtils.getWifiManager(context).softApConfiguration?.isAutoShutdownEnabled ?: false

    @JvmStatic
    fun isHiddenSsid(context: Context): Boolean =
        WifiUtils.getWifiManager(context).softApConfiguration?.isHiddenSsid ?: false
}
