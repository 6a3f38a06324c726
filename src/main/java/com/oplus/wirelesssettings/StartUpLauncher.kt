/*
 * Launches the activity for an action and package read from brand config, but only when the
 * package name is non-empty and an activity in it handles the action.
 */
package com.oplus.wirelesssettings

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import brand.config.WirelessConfig
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.IntentUtils

class StartUpLauncher {

    private var action = WirelessConfig.getActionFromConfig(WirelessSettingsApp.getContext(), 501)
    private val packageName =  WirelessConfig.getPkgNameFromConfig(WirelessSettingsApp.getContext(), 2)

    fun canResolve(context: Context): Boolean {
        return if (TextUtils.isEmpty(packageName)) false
        else IntentUtils.isActivityAvailable(context, action, packageName)
    }

    fun launch(context: Context) {
        if (canResolve(context)) {
            val intent = Intent(action)
            intent.setPackage(packageName)
            CommonUtils.startActivitySafely(context, intent)
            // The statistics event is reported only after a launch attempt, never when the intent
            // cannot be resolved.
            UserActionStatistics.reportCommonEvent(context, "2010207", 2010207002, null)
        }
    }

}
