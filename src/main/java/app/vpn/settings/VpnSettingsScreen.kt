/*
 * Extends the base VPN settings fragment with a toolbar menu for adding profiles, an empty-state
 * view and a package filter. The overrides react to the VPN list being empty or filled, to the
 * screen being unavailable, and to business rules applied through businessPolicy. One flag,
 * emptyViewHidden, is set in onCreate and read by the empty-list handling. viewCache lives as long
 * as the view and is cleared in onDestroyView.
 */
package app.vpn.settings

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceGroup
import com.android.internal.net.VpnProfile
import com.android.settings.vpn2.AppPreference
import com.android.settings.vpn2.ConfigDialogFragment
import com.android.settings.vpn2.VpnSettings
import com.oplus.wirelesssettings.DrawableRes
import com.oplus.wirelesssettings.MenuRes
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.StringRes
import vpn.gamespace.VpnAppFilter

class VpnSettingsScreen : VpnSettings(), Toolbar.OnMenuItemClickListener {
    
    var viewCache = mutableMapOf<Int, View>()

    private val businessPolicy = VpnAppFilter()

    override fun getTitle(): String {
        return this.getString(StringRes.vpn_settings_title)
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item?.itemId == ResourceIds2.add_vpn) {
            // Pick the first hex key derived from the current time that is not taken yet
            var key = System.currentTimeMillis()
            // Adds one until the hex key is unused. For example, if "a" and "b" are taken and key
            // starts at 10, it stops at 12, giving "c".
            while (mLegacyVpnPreferences.containsKey(java.lang.Long.toHexString(key))) {
                ++key
            }
            ConfigDialogFragment.show(this, VpnProfile(java.lang.Long.toHexString(key)), true, false)
            // Passing 0 and 0 turns off the transition animation.
            activity?.overridePendingTransition(0, 0)
            return true
        } else {
            return false
        }
    }

    /**
     * Sets the empty text and image only when the empty view is not already visible. The first
     * empty list after onCreate makes it INVISIBLE and clears the flag, so the next empty call
     * makes it VISIBLE.
     */
    override fun onSetShownPreferencesAfter(vpnListGroup: PreferenceGroup) {
        if (vpnListGroup.preferenceCount == 0) {
            if (mEmptyView.visibility != View.VISIBLE) {
                if (this.emptyViewHidden) {
                    this.mEmptyView.visibility = View.INVISIBLE
                    this.emptyViewHidden = false
                } else {
                    this.mEmptyView.visibility = View.VISIBLE
                }
                this.mEmptyText.setText(StringRes.vpn_no_profiles)
                this.mEmptyImage.background = activity?.getDrawable(DrawableRes.vpn_empty_image)
                setPreferenceScreenVisible(false)
            }
        } else if (mEmptyView.visibility != View.GONE) {
            this.mEmptyView.visibility = View.GONE
            setPreferenceScreenVisible(true)
        }
    }

    override fun onSetVpnAlwaysOnForBusiness(appPreference: AppPreference) {
        businessPolicy.lockPreferenceIfAlwaysOn(appPreference)
    }

    private fun setPreferenceScreenVisible(visible: Boolean) {
        preferenceScreen?.isVisible = visible
    }

    override fun initOptionsMenu() {
        if(!mUnavailable) {
            mToolbar.inflateMenu(MenuRes.vpn_settings_menu)
            mToolbar.setOnMenuItemClickListener(this)
            mToolbar.menu.findItem(ResourceIds2.add_vpn).setTitle(StringRes.vpn_create)
        }
    }

    /**
     * When an admin restriction applies, the view is reset and the empty view hidden. Otherwise
     * the screen is hidden and a "not available" empty state is shown.
     */
    override fun isUnavailableWhenOnResume() {
        if (isUiRestrictedByOnlyAdmin()) {
            resetViewWhenRestricted()
            mEmptyView.visibility = View.GONE
        } else {
            setPreferenceScreenVisible(false)
            this.mEmptyText.setText(StringRes.vpn_not_available)
            this.mEmptyImage.background = activity?.getDrawable(DrawableRes.vpn_unavailable_image)
            mEmptyView.visibility = View.VISIBLE
        }
    }

    /**
     * With ordering-as-added off, children sort by their order value, and those without one sort
     * by title. The "key_vpn_list" group is changed only if it exists.
     */
    private fun disableOrderingAsAdded() {
        preferenceScreen.isOrderingAsAdded = false
        val firewallAppsGroup = findPreference<PreferenceGroup>("key_vpn_list")
        if (firewallAppsGroup != null) {
            firewallAppsGroup.isOrderingAsAdded = false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        disableOrderingAsAdded()
    }

    override fun isSkipShowAppVpnForBusinessCustomize(pkgName: String): Boolean {
        return businessPolicy.filterPackage("WS_VPN", pkgName)
    }

    private var emptyViewHidden = false

    /**
     * The flag is set before super.onCreate, so it is already true while the base class runs its
     * setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        emptyViewHidden = true
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        emptyViewHidden = false
        super.onDestroy();
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

}
