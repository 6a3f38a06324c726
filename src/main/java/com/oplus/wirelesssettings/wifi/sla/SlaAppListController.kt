/*
 * Fills the "sla_allowed_category" group with one SlaSwitchPreference per app in a map, and writes
 * each toggle to WifiManagerNative on a background thread. bindViewModel must run first to find
 * the category and keep the listener; until then rendering and title updates do nothing. On each
 * resume the bound listener's onRefresh is called.
 */
package com.oplus.wirelesssettings.wifi.sla

import android.content.Context
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import satellite.applist.SlaAppInfo
import com.android.settings.core.BasePreferenceController
import com.android.settingslib.utils.ThreadUtils
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.unitconversionutil.COUIUnitConversionUtils
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.api.WifiManagerNative
import app.sort.PinyinComparator
import java.util.HashMap

class SlaAppListController(context: Context) : BasePreferenceController(
    context,
    "sla_allowed_category"
), SlaSwitchPreference.OnSwitchChangeListener {
    private var category: COUIPreferenceCategory? = null
    private var viewModel: SlaAppListListener? = null
    private var unitConverter: COUIUnitConversionUtils? = null
    /**
     * One PinyinComparator instance is handed to every row created here, so all rows share it.
     */
    private val stateStore = PinyinComparator()

    /**
     * Called by a row's switch; the native call runs off the UI thread, and its result is not
     * reported back.
     */
    override fun onSwitchChanged(pkg: String?, checked: Boolean) {
        ThreadUtils.postOnBackgroundThread(Runnable {
            WifiManagerNative.setSlaAppState(
                pkg, checked
            )
        })
    }

    /**
     * The converter is built on first use. A null value gives null, and an
     * IllegalArgumentException from the converter gives the string "-1".
     */
    fun formatValue(value: Long?): CharSequence? {
        val context: Context = WirelessSettingsApp.getContext()
        if (unitConverter == null) {
            unitConverter = COUIUnitConversionUtils(context)
        }
        var result: CharSequence? = null
        if (value != null) {
            try {
                result = unitConverter?.getUnitValue(value)
            } catch (e: IllegalArgumentException) {
                Log.w("CommonUtils", "the value of the incoming is -1")
                result = "-1"
            }
        }
        return result
    }

    fun bindViewModel(viewModel: SlaAppListListener, preferenceScreen: PreferenceScreen) {
        this.viewModel = viewModel
        category = preferenceScreen.findPreference<COUIPreferenceCategory>("sla_allowed_category")
    }

    override fun isAvailable(): Boolean {
        return true
    }

    /**
     * Rebuilds the category from scratch on each call. A null map or an unbound category leaves it
     * untouched. An empty map yields one disabled placeholder keyed "empty_list_preference", which
     * SlaSwitchController skips.
     */
    fun renderAppList(entries: HashMap<String, SlaAppInfo>?) {
        if (entries == null) {
            return
        }
        if (category == null) {
            return
        }
        category!!.removeAll()
        if (entries.size > 0) {
            for (key: String in entries.keys) {
                val pref: SlaSwitchPreference = SlaSwitchPreference(
                    category!!.context, entries[key], stateStore
                )
                pref.setChangeListener(this)
                pref.setTitle(entries[key]?.label)
                val value = entries[key]?.value
                // Assignment text and rank are set only for apps with a value.
                if (value != null) {
                    pref.setAssignment(
                        formatValue(
                            value.toLong()
                        )
                    )
                    pref.setRank(SlaSwitchPreference.defaultSortState)
                }
                pref.setIcon(entries[key]?.icon)
                // Any state other than 0 shows as checked, including a null entry, since null !=
                // 0.
                pref.setChecked(entries[key]?.state != 0)
                category!!.addPreference(pref)
            }
        } else {
            val preference: Preference = COUIPreference(mContext)
            preference.setTitle(StringRes.slaEmptyAppList)
            preference.key = "empty_list_preference"
            preference.setEnabled(false)
            category!!.addPreference(preference)
        }
    }

    /**
     * With showCount, the number is passed through formatValue into the counted title string;
     * otherwise the plain title is used.
     */
    fun updateTitle(showCount: Boolean, pkgNumber: Long) {
        if (category == null) {
            return
        }
        if (showCount) {
            if ((category != null)) {
                category!!.setTitle(category!!.context.getString(StringRes.slaAllowedAppsWithCount, formatValue(pkgNumber)))
            }
        } else {
            if (category != null) {
                category!!.setTitle(StringRes.slaAllowedApps)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (viewModel != null) {
            viewModel!!.onRefresh()
        }
    }

    /**
     * onRefresh is the only hook this controller calls, and it is called on resume.
     */
    interface SlaAppListListener {
        fun onRefresh()
    }
}
