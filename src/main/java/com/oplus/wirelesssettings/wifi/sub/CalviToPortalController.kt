/*
 * Captive-portal controller for the secondary connection. popUpPortal opens the portal app on the
 * CalviTo network from a background thread, and does nothing if no such network exists. The two
 * key getters return this class's own settings key names.
 */
package com.oplus.wirelesssettings.wifi.sub

import android.content.Context
import android.net.ConnectivityManager

import com.android.settingslib.utils.ThreadUtils
import com.oplus.wirelesssettings.api.WifiManagerNative
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.controller.PortalController

class CalviToPortalController constructor(tag: String, context: Context) :
    PortalController(tag, context) {
    public override fun popUpPortal() {
        // The network lookup runs off the main thread, and the portal app is started for that
        // specific network rather than the default one.
        ThreadUtils.postOnBackgroundThread(Runnable {
            WirelessLogUtils.logDebugIfEnabled(
                tag,
                "popPortalApp"
            )
            val network = WifiManagerNative.getCalviToCurrentNetwork()
            if (network != null) {
                val cm =
                    context.getSystemService("connectivity") as ConnectivityManager?
                cm!!.startCaptivePortalApp(network)
            }
        })
    }

    override fun getMonitorSettingKey(): String {
        return this.monitorSettingKey2
    }

    override fun getLaunchedSettingKey(): String {
        return this.appLaunchedKey
    }

    private var appLaunchedKey: String = "wireless.secondary.portal.app.launched"
    private var monitorSettingKey2: String = "wireless.sub.wifi.monitor.setting"
}
