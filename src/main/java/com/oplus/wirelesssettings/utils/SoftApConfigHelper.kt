/*
 * Reads two flags from the soft AP configuration of the manager given by
 * DeviceCapability.getWifiManager; each returns false when no configuration is available.
 */
package com.oplus.wirelesssettings.utils

import android.content.Context
import wifi.DeviceCapability

object SoftApConfigHelper {
    @JvmStatic
    fun isAutoShutdownEnabled(context: Context): Boolean =
        DeviceCapability.getWifiManager(context).softApConfiguration?.isAutoShutdownEnabled ?: false

    @JvmStatic
    fun isHiddenSsid(context: Context): Boolean =
        DeviceCapability.getWifiManager(context).softApConfiguration?.isHiddenSsid ?: false
}
