/*
 * Shows the VPN configuration fragment in a panel. launch copies the caller's bundle flat into the
 * intent extras, and getPanelFragment passes all those extras back to the fragment as its
 * arguments.
 */
package com.oplus.wirelesssettings.vpn2

import android.content.Intent
import android.os.Bundle
import app.vpn.settings.VpnConfigDialogFragment
import com.android.settings.vpn2.VpnSettings
import com.garberex.appcompat.panel.COUIPanelFragment
import com.oplus.wirelesssettings.dependent.DependentPanelFragmentActivity
import com.oplus.wirelesssettings.utils.CommonUtils

class VpnConfigPanelActivity : DependentPanelFragmentActivity() {

    override fun getPanelFragment(): COUIPanelFragment {
        val fragment = VpnConfigDialogFragment()
        // Every extra becomes a fragment argument, not only a nested bundle, so any key that
        // launch put in reaches the fragment.
        fragment.setArguments(intent.extras)
        return fragment
    }

    companion object {
        fun launch(parent: VpnSettings, args: Bundle) {
            val intent = Intent(parent.context, VpnConfigPanelActivity::class.java)
            intent.putExtras(args)
            CommonUtils.startActivitySafely(parent.context, intent)
        }
    }
}
