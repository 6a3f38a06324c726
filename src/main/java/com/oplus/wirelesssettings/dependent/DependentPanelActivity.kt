/*
 * Provides a base activity whose content is a bottom sheet holding the panel fragment supplied by
 * a subclass. onCreate removes the title, styles the navigation bar, and shows the sheet only on
 * first creation, not when the activity is recreated from saved state. finish applies custom
 * transition animations, and onDestroy dismisses the sheet the activity still holds.
 */
package com.oplus.wirelesssettings.dependent

import android.os.Bundle
import android.view.MenuItem
import android.view.Window
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.oplus.wirelesssettings.AnimResources
import com.oplus.wirelesssettings.utils.NavBarUtils

abstract class DependentPanelActivity : WirelessBaseActivity() {
    private var mBottomSheetDialogFragment: COUIBottomSheetDialogFragment? = null
    /**
     * Subclasses provide the panel, which may be null and is handed to the sheet unchanged.
     */
    abstract fun getPanelFragment(): COUIPanelFragment?

    private fun showPanelFragment(fragment: COUIPanelFragment?) {

        // Any sheet shown earlier is dismissed before a new one replaces the field.
        mBottomSheetDialogFragment?.apply {
            dismiss()
        }
        mBottomSheetDialogFragment = COUIBottomSheetDialogFragment().run {
            setMainPanelFragment(fragment)
            show(supportFragmentManager, DIALOG_FRAGMENT_TAG)
            // The max-height option is applied after show, using the overridable
            // isNeedShowInMaxHeight.
            setIsShowInMaxHeight(isNeedShowInMaxHeight())
            this
        }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the custom animations replace the default exit transition.
        overridePendingTransition(AnimResources.enterAnim, AnimResources.exitAnim)
    }

    open fun isNeedShowInMaxHeight(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        NavBarUtils.applyNavBarStyle(this)
        // On recreation the sheet is not shown again here, and the field stays null.
        if (savedInstanceState == null) {
            showPanelFragment(getPanelFragment())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mBottomSheetDialogFragment?.dismiss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button finishes the activity but still falls through to the default handling.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val DIALOG_FRAGMENT_TAG = "bottom sheet"
    }
}
