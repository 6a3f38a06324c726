/*
 * Builds on BaseResetActivity to present a subclass's panel fragment inside a bottom sheet dialog.
 * On first creation only, it removes the title, styles the navigation bar and shows the sheet,
 * optionally at maximum height. The sheet reference is kept so that a later show replaces it and
 * onDestroy can dismiss it. Finishing plays the custom enter and exit animations.
 */
package com.oplus.wirelesssettings.dependent

import android.os.Bundle
import android.view.MenuItem
import android.view.Window
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.oplus.wirelesssettings.AnimResources
import com.oplus.wirelesssettings.utils.NavBarUtils

abstract class DependentPanelFragmentActivity : BaseResetActivity() {
    private var bottomSheetDialogFragment: COUIBottomSheetDialogFragment? = null
    abstract fun getPanelFragment(): COUIPanelFragment?

    private fun showPanelFragment(fragment: COUIPanelFragment?) {
        // Dismisses the previous sheet before the field is overwritten by the new one.
        bottomSheetDialogFragment?.apply {
            dismiss()
        }
        bottomSheetDialogFragment = COUIBottomSheetDialogFragment().run {
            setMainPanelFragment(fragment)
            show(supportFragmentManager, "bottom sheet")
            // The height mode is set after show, from the overridable isNeedShowInMaxHeight.
            setIsShowInMaxHeight(isNeedShowInMaxHeight())
            this
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so these animations apply to this exit.
        overridePendingTransition(AnimResources.enterAnim, AnimResources.exitAnim)
    }

    open fun isNeedShowInMaxHeight(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        NavBarUtils.applyNavBarStyle(this)
        // A null savedInstanceState means first creation, so the sheet is not shown twice after a
        // restore.
        if (savedInstanceState == null) {
            showPanelFragment(getPanelFragment())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        bottomSheetDialogFragment?.dismiss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button finishes, but the item is still passed to the default handling.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
