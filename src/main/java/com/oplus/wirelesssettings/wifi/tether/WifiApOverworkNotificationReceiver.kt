/*
 * Posts a high-importance notification while the Wi-Fi hotspot is on, with a button that turns it
 * off. onReceive acts only on the action WirelessConfig supplies for this receiver, and only when
 * the AP state is enabled. Tapping the notification body opens SettingsActivity on
 * WifiTetherApFragment. The button fires WifiApCloseService, which stops the AP and cancels the
 * notification by the same id 109999 used here.
 */
package com.oplus.wirelesssettings.wifi.tether

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import com.android.settings.SettingsActivity
import com.oplus.wirelesssettings.R
import com.oplus.wirelesssettings.UserActionStatistics
import com.oplus.wirelesssettings.utils.TelephonyUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import brand.config.WirelessConfig
import wifi.DeviceCapability

internal class WifiApOverworkNotificationReceiver : BroadcastReceiver() {
    private fun isWifiApEnabled(context: Context): Boolean {
        val wifiManager = DeviceCapability.getWifiManager(context)
        // Only WIFI_AP_STATE_ENABLED counts; enabling, disabling and failed states all give false.
        return wifiManager.wifiApState == WifiManager.WIFI_AP_STATE_ENABLED
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val debug = "onReceive()"
        if (action == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "action is null")
            return
        }
        // Stays null when the action does not match, so the closing log shows null for other
        // actions and false when the AP is off.
        var enable: Boolean? = null
        if (action == WirelessConfig.getActionFromConfig(context, 329)) {
            enable = this.isWifiApEnabled(context)
            if (enable == true) {
                val showAPIntent = Intent()
                showAPIntent.setClass(context, SettingsActivity::class.java)
                showAPIntent.putExtra(":settings:show_fragment", WifiTetherApFragment::class.java.name)
                // FLAG_UPDATE_CURRENT makes a repeated broadcast refresh the extras of an existing
                // matching PendingIntent, and FLAG_IMMUTABLE stops the sender's target from
                // altering the intent.
                val pendingIntent = PendingIntent.getActivity(
                    context, 0, showAPIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
                val resources = context.resources
                val closeapIntent = Intent(context, WifiApCloseService::class.java)
                closeapIntent.action = "oplus.intent.action.wifiap_overwork_notification_close"
                // Built with getService, so tapping the action button runs WifiApCloseService in
                // the background without opening any screen.
                val closeapPendingIntent = PendingIntent.getService(
                    context, 1, closeapIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
                // Devices with telephony get hotspot wording and others get WLAN sharing wording;
                // the same check picks the title below.
                val messageResId = if (TelephonyUtils.isSupportTelephony()) {
                    R.string.wifiap_status_turn_off
                } else {
                    R.string.wlan_turn_off
                }
                val messageActionResId = if (TelephonyUtils.isSupportTelephony()) {
                    R.string.wifiap_status_turn_off_action
                } else {
                    R.string.wlan_turn_off_action
                }
                val action = Notification.Action.Builder(
                    null,
                    resources.getString(messageActionResId),
                    closeapPendingIntent,
                )
                val notificationBuilder = Notification.Builder(context)
                    .setContentTitle(
                        resources.getString(
                            if (TelephonyUtils.isSupportTelephony()) {
                                R.string.wifi_hotspot_tethering
                            } else {
                                R.string.wifi_sharing_tethering
                            },
                        ),
                    )
                    .setSmallIcon(R.drawable.oplus_ic_accessory_statusbar_wifiap_on)
                    .setContentText(resources.getString(messageResId))
                    .setStyle(Notification.BigTextStyle().bigText(context.getString(messageResId)))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .addAction(action.build())
                    .setDefaults(Notification.DEFAULT_SOUND)
                // Creating a channel whose id already exists does not reset it, so repeating this
                // on every broadcast keeps any importance the user changed.
                val channel = NotificationChannel(
                    "109999", "wifi", NotificationManager.IMPORTANCE_HIGH,
                )
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
                notificationBuilder.setChannelId(channel.id)
                // Because the id is fixed, a new notify replaces an earlier notification instead
                // of stacking copies.
                notificationManager.notify(109999, notificationBuilder.notification)
                UserActionStatistics.reportCommonEvent(context, "2010203", 201020321, null)
            }
        }
        // This reads the intent's action, not the notification action built inside the block,
        // which is out of scope here.
        WirelessLogUtils.logDebugIfEnabled(TAG, "$debug action is $action, APOn: $enable")
    }

    companion object {
        private const val TAG = "WS_WLAN_WifiApOverworkNotificationReceiver"
    }
}
