/*
 * Lets the user create or edit a legacy VPN profile inside a bottom-sheet panel, with a child
 * VpnEditorFragment supplying the form and this class handling its callbacks. The toolbar's save
 * action builds a profile from the editor and decides whether to only store it or also connect. It
 * may route through ConfirmLockdownFragment, which answers via onConfirmLockdown. The steps run in
 * a fixed order: save writes the keystore entry, then disconnects, then updates lockdown, and
 * connect always calls save before starting the VPN. Every completed path ends by dismissing the
 * parent sheet, which finishes the activity.
 */
package app.vpn.settings

import android.content.Context
import android.net.VpnManager
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.os.RemoteException
import android.os.UserHandle
import android.security.LegacyVpnProfileStore
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalFocusChangeListener
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.android.internal.net.VpnProfile
import com.android.settings.vpn2.ConfirmLockdownFragment
import com.android.settings.vpn2.VpnUtils
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.oplus.wirelesssettings.R
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.NavBarUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils

/**
 * Dialog to create or modify a configuration.
 */
class VpnConfigDialogFragment : COUIPanelFragment(),
    VpnEditorFragment.VpnEditorCallback, ConfirmLockdownFragment.ConfirmLockdownListener {

    companion object {
        private const val TAG = "WS_VPN_ConfigDialogFragment"
    }

    private var configFragment: VpnEditorFragment? = null
    private var appContext: Context? = null
    private var vpnManager: VpnManager? = null
    val viewCache = mutableMapOf<Int, View>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context
        // vpnManager is read with !! in connect and updateLockdownVpn, so those paths rely on
        // onAttach having run first.
        vpnManager = context.getSystemService(VpnManager::class.java)
    }

    override fun initView(contentView: View?) {
        super.initView(contentView)
        val layoutInflater = LayoutInflater.from(getActivity())
        val inflate = layoutInflater.inflate(R.layout.coui_panel_fragment_layout, null, false)
        val fragment = VpnEditorFragment()
        fragment.arguments = arguments
        fragment.setCallback(this)
        childFragmentManager
            .beginTransaction()
            .replace(R.id.vpn_panel, fragment)
            .commit()
        (getContentView() as? ViewGroup)?.addView(inflate)
        configFragment = fragment
        val view: View = inflate
        val viewTreeObserver = view.getViewTreeObserver()
        // Hide the soft keyboard when focus moves away from a text field.
        viewTreeObserver.addOnGlobalFocusChangeListener(
            OnGlobalFocusChangeListener { oldFocus: View?, newFocus: View? ->
                if (newFocus == null || newFocus !is EditText) {
                    val imm =
                        view.context.getSystemService("input_method") as InputMethodManager
                    val activity = getActivity()
                    // If the activity, its window or its decor view is missing, the token stays
                    // null and the hide request is still made with it.
                    var windowToken: IBinder? = null
                    if (activity != null) {
                        val window = activity.getWindow()
                        if (window != null) {
                            val decorView = window.decorView
                            if (decorView != null) {
                                windowToken = decorView.windowToken
                            }
                        }
                    }
                    imm.hideSoftInputFromWindow(
                        windowToken,
                        0,
                    )
                }
            },
        )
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
            com.oplus.wirelesssettings.R.attr.themeColorAttr,
            key,
        )
        val isLargeScreen = CommonUtils.isLargeScreen(context)
        var dialog: COUIBottomSheetDialog? = null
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
                window.setNavigationBarColor(
                    if (!NavBarUtils.isGestureNavigation(WirelessSettingsApp.getAppContext())) themeColor else key,
                )
            }
        }
    }

    /**
     * Returns the save item for the editor; it stays null until showDisconnectMessage has inflated
     * the menu.
     */
    override fun getMenuItem(): MenuItem? {
        return (getToolbar()?.getMenu()?.findItem(R.id.action_save))
    }

    private fun onSaveClicked() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onClickSave")

        val configFragment = this.configFragment ?: return
        val profile = configFragment.buildProfile()
        val alwaysOn = configFragment.isVpnAlwaysOn()
        // A new profile always connects, and so does an edited one marked always-on. For example,
        // isEditing true and alwaysOn false gives connect false, so the profile is only stored,
        // with always-on cleared.
        val connect = alwaysOn || !configFragment.isEditing()

        val lockdownActive = VpnUtils.isAnyLockdownActive(context)
        try {
            val vpnActive = VpnUtils.isVpnActive(context)
            // Lockdown confirmation is considered only when connecting a profile that is not
            // already the connected one. The profile travels in the Bundle under "profile" so
            // onConfirmLockdown can read it back, and returning here leaves the sheet open until
            // the user answers.
            if (connect && !isConnected(profile) &&
                ConfirmLockdownFragment.shouldShow(vpnActive, lockdownActive, alwaysOn)
            ) {
                val args = Bundle()
                args.putParcelable("profile", profile)
                ConfirmLockdownFragment.show(
                    this,
                    vpnActive,
                    alwaysOn,
                    lockdownActive,
                    alwaysOn,
                    args,
                )
                return
            }

            if (connect) {
                connect(profile, alwaysOn)
            } else {
                save(profile, false)
            }
            dismissParentSheet()
        } catch (e: RemoteException) {
            Log.w(TAG, "Failed to check active VPN state. Skipping.", e)
            dismissParentSheet()
        }
    }

    override fun onConfirmLockdown(options: Bundle, androidAlwaysOn: Boolean, oldLockdown: Boolean) {
        // The cast assumes the Bundle came from onSaveClicked; the always-on choice passed back
        // from the confirmation replaces the one read from the editor.
        val profile = options.getParcelable<Parcelable?>("profile") as VpnProfile
        val alwaysOn = androidAlwaysOn
        connect(profile, alwaysOn)
        dismissParentSheet()
    }

    override fun setTitle(resId: Int) {
        // setTitle and showDisconnectMessage both set up the toolbar with the given text plus the
        // vpn_menu actions, where done only dismisses and save runs onSaveClicked.
        showDisconnectMessage(getString(resId))
    }

    override fun showDisconnectMessage(res: String?) {
        getToolbar()?.let {
            it.setVisibility(View.VISIBLE)
            it.setTitle(res)
            it.setIsTitleCenterStyle(true)
            it.setNavigationOnClickListener { dismissParentSheet() }
            it.inflateMenu(R.menu.vpn_menu)
            it.getMenu().findItem(R.id.action_done)
                .setOnMenuItemClickListener { ev ->
                    dismissParentSheet()
                    true
                }
            it.getMenu().findItem(R.id.action_save)
                .setOnMenuItemClickListener { ev ->
                    onSaveClicked()
                    true
                }
        }
    }

    override fun onRemoveVpn() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "removeVpn")
        val configFragment = this.configFragment ?: return
        val profile = configFragment.buildProfile()
        // The profile is removed from the keystore only after disconnect succeeds; a profile that
        // is not connected counts as disconnected, so it is removed at once.
        if (!disconnect(profile)) {
            Log.e(
                TAG,
                "Failed to disconnect VPN. Leaving profile in keystore.",
            )
            return
        }
        LegacyVpnProfileStore.remove("VPN_" + profile.key)
        // Passing false clears lockdown only when this profile is the current lockdown VPN; any
        // other lockdown setting is left alone.
        updateLockdownVpn(false, profile)
        dismissParentSheet()
    }

    private fun save(profile: VpnProfile, alwaysOn: Boolean) {
        // Entries are keyed "VPN_" plus the profile key, the same key onRemoveVpn deletes. The
        // disconnect result is ignored here, so a save goes ahead even if the running connection
        // could not be stopped.
        LegacyVpnProfileStore.put("VPN_" + profile.key, profile.encode())
        disconnect(profile)
        updateLockdownVpn(alwaysOn, profile)
    }

    private fun connect(profile: VpnProfile, alwaysOn: Boolean) {
        save(profile, alwaysOn)
        // When this profile is the lockdown VPN, no legacy start is attempted here. Otherwise any
        // lockdown VPN is cleared first, and a start failure raising IllegalStateException is
        // shown as a toast instead of propagating.
        if (!VpnUtils.isVpnLockdown(profile.key)) {
            VpnUtils.clearLockdownVpn(appContext)
            try {
                vpnManager!!.startLegacyVpn(profile)
            } catch (e: IllegalStateException) {
                Toast.makeText(appContext, R.string.vpn_connect_failed, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun disconnect(profile: VpnProfile): Boolean {
        // Starts as true, so a profile that is not connected reports success without a call; only
        // a RemoteException or a false result from disconnectLegacyVpn yields false.
        var disconnected = true
        try {
            if (isConnected(profile)) {
                disconnected = VpnUtils.disconnectLegacyVpn(getContext())
            }
        } catch (e: RemoteException) {
            Log.e(TAG, "Failed to disconnect", e)
            disconnected = false
        }
        return disconnected
    }

    private fun updateLockdownVpn(alwaysOn: Boolean, profile: VpnProfile) {
        if (alwaysOn) {
            // An invalid lockdown profile gets a toast and leaves all always-on and lockdown
            // settings as they were, although save has already stored it.
            if (!profile.isValidLockdownProfile) {
                Toast.makeText(appContext, R.string.vpn_lockdown_invalid, Toast.LENGTH_LONG).show()
                return
            }
            // The app-based always-on VPN for the current user is cleared before this profile is
            // named the lockdown VPN, so the app setting does not remain alongside it.
            vpnManager!!.setAlwaysOnVpnPackageForUser(
                UserHandle.myUserId(),
                null,
                false,
                null,
            )
            VpnUtils.setLockdownVpn(appContext, profile.key)
        } else if (VpnUtils.isVpnLockdown(profile.key)) {
            VpnUtils.clearLockdownVpn(appContext)
        }
    }

    private fun isConnected(profile: VpnProfile): Boolean {
        // Matches by key against the current user's legacy VPN info; a missing manager or no
        // running legacy VPN yields false.
        val info = vpnManager?.getLegacyVpnInfo(UserHandle.myUserId())
        return info != null && profile.key == info.key
    }

    /**
     * Does nothing if the parent is not a COUIBottomSheetDialogFragment; otherwise dismissal fires
     * the listener from initView that finishes the activity.
     */
    private fun dismissParentSheet() {
        (getParentFragment() as? COUIBottomSheetDialogFragment)?.dismiss()
    }
}
