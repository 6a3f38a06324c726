/*
 * Hosts an AppManagementFragment inside a bottom-sheet panel and serves as its PanelCallback.
 * initView inflates the panel layout, places the child fragment in it and ties closing of the
 * parent sheet to finishing the activity. onShow tints the sheet to the theme color.
 * setToolbarTitle, which the child calls, sets up the toolbar once. The parent fragment is
 * expected to be a COUIBottomSheetDialogFragment; if it is not, the tinting, dismiss and finish
 * hooks do nothing.
 */
package app.vpn.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.settings.vpn2.AppManagementFragment
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.oplus.wirelesssettings.R
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.NavBarUtils

class AppManagementPanelFragment : COUIPanelFragment(), AppManagementFragment.PanelCallback {

    private var appFragment: AppManagementFragment? = null
    private var appContext: Context? = null
    val viewCache = mutableMapOf<Int, View>()
    private var titleApplied = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context
    }

    override fun initView(contentView: View?) {
        super.initView(contentView)
        val layoutInflater = LayoutInflater.from(getActivity())
        val inflate = layoutInflater.inflate(R.layout.coui_panel_fragment_layout, null, false)
        // The child gets this panel's own arguments unchanged and this panel as its callback, so
        // titles it reports arrive at setToolbarTitle.
        val fragment = AppManagementFragment()
        fragment.arguments = arguments
        fragment.setPanelCallback(this)
        childFragmentManager
            .beginTransaction()
            .replace(R.id.vpn_panel, fragment)
            .commit()
        (getContentView() as? ViewGroup)?.addView(inflate)
        appFragment = fragment
        (getParentFragment() as? COUIBottomSheetDialogFragment)?.getDialog()?.setOnDismissListener {
            getActivity()?.finish()
        }
        hideDragView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onShow(fromUser: Boolean?) {
        super.onShow(fromUser)
        val context = getContext() ?: return
        val key = 0
        val themeColor = CommonUtils.getThemeColor(
            context,
            R.attr.themeColorAttr,
            key,
        )
        val isLargeScreen = CommonUtils.isLargeScreen(context)
        var dialog: COUIBottomSheetDialog? = null
        // On large screens only the panel background is tinted; on other screens the parent
        // dialog's window also gets a flag and a navigation bar color.
        if (isLargeScreen) {
            val parentFragment = getParentFragment() as? COUIBottomSheetDialogFragment
            val parentDialog = parentFragment?.dialog
            if (parentDialog is COUIBottomSheetDialog) {
                dialog = parentDialog
            }
            dialog?.setPanelBackgroundTintColor(themeColor)
        } else {
            val parentFragment2 = getParentFragment() as? COUIBottomSheetDialogFragment
            val parentDialog2 = parentFragment2?.dialog
            if (parentDialog2 != null) {
                if (parentDialog2 is COUIBottomSheetDialog) {
                    dialog = parentDialog2
                }
                dialog?.setPanelBackgroundTintColor(themeColor)
                val window = parentDialog2.getWindow()!!
                window.addFlags(Int.MIN_VALUE)
                // With button navigation the bar matches themeColor; with gesture navigation it
                // gets key, the same value passed as the theme lookup fallback.
                window.setNavigationBarColor(
                    if (!NavBarUtils.isGestureNavigation(WirelessSettingsApp.getAppContext())) themeColor else key,
                )
            }
        }
    }

    override fun setToolbarTitle(title: String?) {
        // Only apply the toolbar once.
        if (titleApplied) return
        title ?: return
        getToolbar()?.let {
            // The flag is set only once a toolbar exists, so a call made while the toolbar or the
            // title is null leaves later calls free to apply it.
            titleApplied = true
            it.setVisibility(View.VISIBLE)
            it.setTitle(title)
            it.setIsTitleCenterStyle(true)
            // Both the navigation icon and the done action dismiss the parent sheet, which through
            // the listener set in initView also finishes the activity.
            it.setNavigationOnClickListener {
                (getParentFragment() as? COUIBottomSheetDialogFragment)?.dismiss()
            }
            it.inflateMenu(R.menu.panel_menu)
            it.getMenu().findItem(R.id.action_done)
                .setOnMenuItemClickListener {
                    (getParentFragment() as? COUIBottomSheetDialogFragment)?.dismiss()
                    true
                }
        }
    }
}
