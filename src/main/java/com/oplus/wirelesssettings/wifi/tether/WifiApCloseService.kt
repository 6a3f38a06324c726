/*
 * Runs when the close action on the hotspot overwork notification is tapped. On the IntentService
 * worker thread it stops the soft AP, removes that notification and reports a statistics event.
 */
package com.oplus.wirelesssettings.wifi.tether

import android.annotation.SuppressLint
import android.app.IntentService
import android.app.NotificationManager
import android.content.Intent
import com.oplus.wirelesssettings.UserActionStatistics
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import wifi.DeviceCapability

internal class WifiApCloseService : IntentService("WifiApCloseService") {
    override fun onCreate() {
        super.onCreate()
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        WirelessLogUtils.logDebugIfEnabled(TAG, "onDestroy")
    }

    @SuppressLint("MissingPermission")
    override fun onHandleIntent(intent: Intent?) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onHandleIntent:${intent?.action}")
        val wifiManager = DeviceCapability.getWifiManager(this)
        // The intent's action and extras are not read, so any intent delivered here turns the
        // hotspot off.
        wifiManager.stopSoftAp()
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Id of the overwork notification posted by WifiApOverworkNotificationReceiver
        notificationManager.cancel(109999)
        UserActionStatistics.reportCommonEvent(this, "2010203", 201020320, null)
    }

    companion object {
        private const val TAG = "WS_WLAN_WifiApCloseService"
    }
}
