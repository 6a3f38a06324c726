/*
 * Opens a bottom panel that shows the app-management fragment for one app's VPN entry. launch
 * packs the app's package name into a nested bundle under ":settings:show_fragment_args" and
 * starts this activity as the target user. getPanelFragment later unpacks that same nested bundle
 * and passes it to the fragment as its arguments.
 */
package com.oplus.wirelesssettings.vpn2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.UserHandle
import app.vpn.settings.AppManagementPanelFragment
import com.android.settings.vpn2.AppPreference
import com.garberex.appcompat.panel.COUIPanelFragment
import com.oplus.wirelesssettings.dependent.DependentPanelFragmentActivity
import com.oplus.wirelesssettings.utils.CommonUtils

class AppManagementPanelActivity : DependentPanelFragmentActivity() {

    override fun getPanelFragment(): COUIPanelFragment {
        val fragment : AppManagementPanelFragment = AppManagementPanelFragment()
        // This line throws if the activity started without extras, so it relies on launch having
        // put the nested bundle under this exact key.
        fragment.setArguments(intent.extras!!.getBundle(":settings:show_fragment_args"))
        return fragment
    }

    override fun isNeedShowInMaxHeight(): Boolean {
        return true
    }

    companion object {
        fun launch(context: Context, pref: AppPreference, userHandle: UserHandle) {
            val args = Bundle()
            args.putString("package", pref.packageName)
            val intent = Intent(context, AppManagementPanelActivity::class.java)
            intent.putExtra(":settings:show_fragment_args", args)
            intent.putExtra(":settings:show_fragment_title", pref.label)
            // The as-user start is used only when the target user differs from the calling user.
            // Otherwise this is a plain start in the current user.
            if (userHandle.identifier != UserHandle.myUserId()) {
                CommonUtils.startActivityAsUserSafely(context, intent, userHandle)
            } else {
                CommonUtils.startActivitySafely(context, intent)
            }
            (context as? Activity)?.overridePendingTransition(0, 0)
        }
    }
}
