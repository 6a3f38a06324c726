/*
 * Hosts WifiTetherPanelFragment inside the dependent panel activity and asks for the panel at its
 * maximum height. launch starts it from any context through CommonUtils.startActivitySafely.
 */
package com.oplus.wirelesssettings.wifi.tether

import android.content.Context
import android.content.Intent
import com.garberex.appcompat.panel.COUIPanelFragment
import com.oplus.wirelesssettings.dependent.DependentPanelFragmentActivity
import com.oplus.wirelesssettings.utils.CommonUtils

/**
 * Displays the Wi-Fi hotspot settings panel.
 */
class WifiTetherPanelActivity : DependentPanelFragmentActivity() {
    override fun getPanelFragment(): COUIPanelFragment {
        return WifiTetherPanelFragment()
    }

    override fun isNeedShowInMaxHeight() = true

    companion object {
        fun launch(context: Context) {
            CommonUtils.startActivitySafely(context, Intent(context, WifiTetherPanelActivity::class.java))
        }
    }
}
