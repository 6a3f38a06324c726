/*
 * Shows payment settings as a panel inside a bottom-sheet dialog fragment, which is its parent.
 * initView sets up the toolbar, inflates the panel layout, places a PaymentSettings child fragment
 * into a container, and hooks the parent dialog's dismiss event. Both the navigation click and the
 * dismiss menu item dismiss the parent sheet. The dismiss hook then notifies the child, dismisses
 * the parent with state loss allowed, and finishes the host if it is the payment settings
 * activity. onShow tints the panel and, on screens that are not large, also colors the navigation
 * bar.
 */
package com.oplus.wirelesssettings.nfc

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.android.settings.Settings
import com.android.settings.nfc.PaymentSettings
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.AttrIds
import com.oplus.wirelesssettings.LayoutRes
import com.oplus.wirelesssettings.MenuRes
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.NavBarUtils

class PaymentSettingsPanelFragment : COUIPanelFragment() {

    /**
     * Created once on first use, so the child transaction and the dismiss handler work with the
     * same instance.
     */
    private val paymentSettings: PaymentSettings by lazy {
        PaymentSettings()
    }

    private fun initToolbar() {
        toolbar?.apply {
            visibility = View.VISIBLE
            setTitle(getString(StringRes.paymentTitle))
            setIsTitleCenterStyle(true)
            setNavigationOnClickListener { view ->
                onToolbarNavigationClick(view)
            }
            inflateMenu(MenuRes.paymentMenu)
            // Returning true from the click handler marks the menu click as consumed.
            menu.findItem(ResourceIds2.menuItemDismiss).setOnMenuItemClickListener { item ->
                onToolbarMenuItemClick(item)
            }
        }
    }

    /**
     * Does the same as dismissParentSheet; the clicked view is not used.
     */
    private fun onToolbarNavigationClick(view: View) {
        val parent = parentFragment
        val dialogFragment = parent as? COUIBottomSheetDialogFragment
        dialogFragment?.dismiss()
    }

    private fun onToolbarMenuItemClick(item: MenuItem): Boolean {
        dismissParentSheet()
        return true
    }

    /**
     * Runs for every dismissal of the parent's dialog, including those started by the toolbar.
     * dismissAllowingStateLoss avoids the state-loss exception when the fragment state has already
     * been saved.
     */
    private fun onPanelDismissed(di: DialogInterface) {
        paymentSettings.onPanelDismiss()

        val parent = parentFragment
        val panelFragment = parent as? COUIBottomSheetDialogFragment
        panelFragment?.dismissAllowingStateLoss()

        // Only this activity type is finished; any other host stays open after the panel closes.
        if (activity is Settings.PaymentSettingsActivity) {
            activity?.finish()
        }
    }

    @SuppressLint("InflateParams")
    override fun initView(view: View) {
        initToolbar()

        val inflater = LayoutInflater.from(activity)
        // Inflated with no parent and attached to the panel's content view by hand below.
        val contentView = inflater.inflate(LayoutRes.paymentPanel, null, false)

        // commit() only schedules the transaction, so the inflated layout is attached below before
        // the child is placed.
        childFragmentManager.beginTransaction().replace(ResourceIds2.paymentSettingsContainer, paymentSettings).commit()

        (this.contentView as? ViewGroup)?.let {
            it.addView(contentView)
        }

        hideDragView()

        val parent = parentFragment as? COUIBottomSheetDialogFragment
        // Replaces any dismiss listener already set on the parent's dialog.
        parent?.dialog?.setOnDismissListener { di ->
            onPanelDismissed(di)
        }
    }

    fun dismissParentSheet() {
        val parent = parentFragment
        val dialogFragment = parent as? COUIBottomSheetDialogFragment
        dialogFragment?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onShow(shown: Boolean?) {
        super.onShow(shown)
        // Returns early when the fragment is no longer attached to a context.
        val context = context ?: return

        val panelColor = CommonUtils.getThemeColor(context, AttrIds.panelBackgroundColor, 0)
        val isLargeScreen = CommonUtils.isLargeScreen(context)
        val parent = parentFragment

        // Both branches tint the panel, but only screens that are not large also change the dialog
        // window and navigation bar.
        if (isLargeScreen) {
            (parent as? COUIBottomSheetDialogFragment)?.dialog?.let { dialog ->
                (dialog as? COUIBottomSheetDialog)?.setPanelBackgroundTintColor(panelColor)
            }
        } else {
            (parent as? COUIBottomSheetDialogFragment)?.dialog?.let { dialog ->
                (dialog as? COUIBottomSheetDialog)?.setPanelBackgroundTintColor(panelColor)
                dialog.window?.let { window ->
                    window.addFlags(Int.MIN_VALUE)
                    // The navigation bar is transparent under gesture navigation and takes the
                    // panel color otherwise, so the bar blends with the sheet.
                    window.navigationBarColor = if (NavBarUtils.isGestureNavigation(WirelessSettingsApp.getAppContext())) {
                        Color.TRANSPARENT
                    } else {
                        panelColor
                    }
                }
            }
        }
    }

}
