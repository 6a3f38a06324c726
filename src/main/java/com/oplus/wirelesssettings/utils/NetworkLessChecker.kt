/*
 * Reports whether the device's networkless mode is on by building a manager class through
 * reflection and invoking its isNetworklessEnable method.
 */
package com.oplus.wirelesssettings.utils

import android.content.Context

object NetworkLessChecker {
    /**
     * Checks through reflection whether the device is in the networkless scenario.
     */
    @JvmStatic
    fun isNetworkLessEnabled(context: Context): Boolean {
        var isNetworkLessEnabled = false
        try {
            val networkLessManager = ReflectHelper.newInstanceLogged(
                "com.oplus.evolution.NetworklessManager",
                arrayOf<Class<*>>(Context::class.java),
                arrayOf(context)
            )
            if (networkLessManager != null) {
                val isNetworklessEnable = Class.forName("com.oplus.evolution.NetworklessManager")
                    .getMethod("isNetworklessEnable")
                isNetworklessEnable.isAccessible = true
                // A result that is not a Boolean counts as false. Any Throwable, such as a missing
                // class or method, also yields false, so no exception reaches callers.
                isNetworkLessEnabled = isNetworklessEnable.invoke(networkLessManager) as? Boolean == true
            }
        } catch (throwable: Throwable) {
            isNetworkLessEnabled = false
        }
        WirelessLogUtils.logDebugIfEnabled("BeaconUtils", "Reflection isNetworkLessEnabled : $isNetworkLessEnabled")
        return isNetworkLessEnabled
    }
}
