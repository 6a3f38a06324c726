/*
 * Settings screen that lists the apps reported by CalviToAppListModel as non-selectable rows, each
 * with its icon. onResume starts a background load unless one is already running, and loadApps
 * fetches the name-to-icon map from the model. showApps hands that map to the main thread, where
 * updateAppList rebuilds the category and updateEmptyView switches between the list and the empty
 * view. A satellite-state listener registered between onStart and onStop closes the screen when
 * the satellite network comes into use.
 */
package com.oplus.wirelesssettings.wifi.sub

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View

import androidx.preference.Preference

import com.android.settings.SettingsPreferenceFragment
import com.android.settingslib.utils.ThreadUtils
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.oplus.wirelesssettings.DrawableRes
import com.oplus.wirelesssettings.PreferenceXmlResources
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.SatelliteManager

import app.sort.PinyinComparator
import app.calvito.CalviToAppListModel

/**
 * Read-only list of apps reported by CalviToAppListModel. The screen closes whenever the satellite
 * network comes into use while it is started.
 */
class CalviToAppListFragment : SettingsPreferenceFragment(),
    SatelliteManager.SatelliteStateChangeListener {

    private var appListCategory: COUIPreferenceCategory? = null
    private val calviToTracker: CalviToAppListModel = CalviToAppListModel()
    private val comparator: PinyinComparator = PinyinComparator()
    /**
     * Guards against starting a second background load when onResume runs again before the first
     * load finishes; loadApps clears it.
     */
    private var loading = false
    var viewCache: MutableMap<Int, View?> = mutableMapOf()

    override fun getTitle(): String? {
        return getString(StringRes.sub_wifi_app_list_os13)
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The category found here is the one updateAppList fills; if the key is missing,
        // updateAppList does nothing.
        addPreferencesFromResource(PreferenceXmlResources.sub_wifi_app_list)
        appListCategory =
            findPreference<COUIPreferenceCategory>("key_wireless_sub_wifi_app_list_category")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        if (!loading) {
            loading = true
            ThreadUtils.postOnBackgroundThread { loadApps() }
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with removeListener in onStop, so the callback only arrives while the screen is
        // started.
        SatelliteManager.addListener(context, this)
    }

    override fun onStop() {
        super.onStop()
        SatelliteManager.removeListener(this)
    }

    override fun onUsingSatelliteNetworkChange(usingIt: Boolean) {
        if (usingIt) {
            finish()
        }
    }

    private fun loadApps() {
        // Runs on a background thread. Without an attached context nothing is shown, but loading
        // is still cleared, so the next resume retries.
        val packageManager: PackageManager? = context?.packageManager
        if (packageManager != null) {
            showApps(calviToTracker.getCalviToAppIcons("WS_WLAN_CalviToTracker", packageManager))
        }
        loading = false
    }

    private fun showApps(appList: HashMap<String, Drawable>?) {
        // Preferences and views are changed on the main thread only.
        ThreadUtils.postOnMainThread({ updateAppList(appList) })
    }

    private fun updateAppList(appList: HashMap<String, Drawable>?) {
        val category = appListCategory
        if (category == null) {
            return
        }
        // Rows are rebuilt from scratch on every load, so apps that are no longer reported
        // disappear.
        category.removeAll()
        if (appList != null && appList.size > 0) {
            for (appName in appList.keys) {
                val preference = SubAppPreference(category.context, appName)
                preference.setJump(null)
                preference.title = appName
                preference.setIcon(appList[appName])
                preference.isSelectable = false
                category.addPreference(preference)
            }
        }
        updateEmptyView()
    }

    /**
     * The visibility checks avoid reapplying the empty text and image on repeated calls. A null
     * category compares as not equal to 0, so it takes the list branch.
     */
    private fun updateEmptyView() {
        if (appListCategory?.preferenceCount != 0) {
            if (mEmptyView.visibility != View.GONE) {
                mEmptyView.visibility = View.GONE
                setPreferencesVisible(true)
            }
        } else if (mEmptyView.visibility != View.VISIBLE) {
            mEmptyView.visibility = View.VISIBLE
            mEmptyText.setText(StringRes.empty_app_list)
            mEmptyImage.background =
                activity?.getDrawable(DrawableRes.empty_app_list_image)
            setPreferencesVisible(false)
        }
    }

    private fun setPreferencesVisible(visible: Boolean) {
        appListCategory?.isVisible = visible
        preferenceScreen?.isVisible = visible
    }

    inner class SubAppPreference(context: Context, private val appName: String) :
        COUIJumpPreference(context) {
        /**
         * Against another SubAppPreference, rows are ordered by app name through the shared
         * comparator; any other preference uses the base order.
         */
        override fun compareTo(other: Preference): Int {
            return if (!(other is SubAppPreference)) {
                super.compareTo(other)
            } else comparator.compare(appName, other.appName)
        }
    }
}
