/*
 * Backs the key_tv entry, which is shown only when video calling is supported. A click on it
 * starts SettingsActivity with the TV video-calling fragment, under an action that is read from
 * configuration.
 */
package com.oplus.wirelesssettings.wifi.wfd.tv

import android.content.Context
import android.content.Intent
import androidx.preference.Preference
import com.oplus.wirelesssettings.FeatureOption
import com.android.settings.SettingsActivity
import com.android.settings.core.BasePreferenceController
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.CommonUtils
import brand.config.WirelessConfig
import wirelesssettings.tvcalling.TvVideoCallingFragment

class TVSettingsPreferenceController(context: Context) :
        BasePreferenceController(context, "key_tv") {
    override fun handlePreferenceTreeClick(preference: Preference): Boolean {
        if ("key_tv" == preference.key) {
            val context = WirelessSettingsApp.getAppContext()
            val action = WirelessConfig.getActionFromConfig(context, 316)
            val intent = Intent(action)
            // setClass makes the intent explicit, so SettingsActivity is targeted whatever action
            // the config returns.
            intent.setClass(mContext, SettingsActivity::class.java)
            // SettingsActivity reads this extra to decide which fragment to show, so it gets the
            // fragment's full class name.
            intent.putExtra(":settings:show_fragment", TvVideoCallingFragment::class.java.canonicalName)
            CommonUtils.startActivitySafely(mContext, intent)
            // True marks the click as handled; clicks on other keys fall through to the base
            // class.
            return true
        }
        return super.handlePreferenceTreeClick(preference)
    }

    override fun isAvailable(): Boolean {
        return FeatureOption.isSupportVideoCall()
    }

    companion object
}
