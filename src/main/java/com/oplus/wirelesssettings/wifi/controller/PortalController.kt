/*
 * Tracks whether its screen is in the foreground and launches the captive portal app for the
 * current Wi-Fi network when a launched flag in global settings says the portal has not been
 * shown. On resume and pause it writes 1 or 0 to a monitor setting and keeps the same state in
 * resumed. popUpIfNeeded reads the launched setting and, only while resumed, calls popUpPortal,
 * which does the launch on a background thread. Subclasses can replace either settings key or the
 * launch itself.
 */
package com.oplus.wirelesssettings.wifi.controller

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.android.settingslib.utils.ThreadUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils.logDebugIfEnabled
import wifi.DeviceCapability

open class PortalController(mTag: String, mContext: Context) : LifecycleObserver {
    val context: Context
    val tag: String
    private var monitorSettingKey: String
    private var launchedSettingKey: String
    /**
     * Mirrors the last lifecycle event: true between ON_RESUME and ON_PAUSE.
     */
    private var resumed = false

    init {
        launchedSettingKey = LAUNCHED_SETTING_KEY
        monitorSettingKey = MONITOR_SETTING_KEY
        tag = mTag
        context = mContext
    }

    protected open fun getLaunchedSettingKey(): String {
        return launchedSettingKey
    }

    protected open fun getMonitorSettingKey(): String {
        return monitorSettingKey
    }

    private fun isPortalPopped(): Boolean {
        val status =
            Settings.Global.getInt(context.contentResolver, getLaunchedSettingKey(), -1)
        logDebugIfEnabled(tag, "isPoppedUpPortal: $status")
        // An absent setting reads as -1 and counts as popped, and so does 1. Any other value, for
        // example 0, means the portal still needs to be shown.
        return status == -1 || status == 1
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        this.resumed = false
        Settings.Global.putInt(context.contentResolver, getMonitorSettingKey(), 0)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        this.resumed = true
        Settings.Global.putInt(context.contentResolver, getMonitorSettingKey(), 1)
    }

    open fun popUpPortal() {
        ThreadUtils.postOnBackgroundThread {
            val connectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            connectivityManager.startCaptivePortalApp(
                DeviceCapability.getWifiManager(context).getCurrentNetwork() ?: return@postOnBackgroundThread
            )
            logDebugIfEnabled(tag, "popPortalApp")
        }
    }

    fun popUpIfNeeded() {
        if (!isPortalPopped() && resumed) {
            popUpPortal()
        }
    }

    companion object {
        private const val LAUNCHED_SETTING_KEY = "wireless.wifi.portal.app.launched"
        private const val MONITOR_SETTING_KEY = "wireless.wifi.monitor.setting"
    }
}
