/*
 * Drives the SLA master switch and the visibility of the allowed-apps category. bindPreferences
 * must run before resume or loading callbacks, since every step checks the bound preferences.
 * Turning the switch on also turns on every app row that was off, then reveals the category.
 * Turning it off hides the category at once.
 */
package com.oplus.wirelesssettings.wifi.sla

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.preference.PreferenceScreen
import com.android.settings.core.BasePreferenceController
import com.android.settingslib.utils.ThreadUtils
import com.garberex.appcompat.couiswitch.COUISwitch
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchLoadingPreference
import com.oplus.wirelesssettings.api.WifiManagerNative
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.SettingsUtils

class SlaSwitchController(context: Context) : BasePreferenceController(
    context, "open_sla"
), COUISwitch.OnLoadingStateChangedListener {
    private var switchPreference: COUISwitchLoadingPreference? = null
    private var allowedCategory: COUIPreferenceCategory? = null

    fun bindPreferences(preferenceScreen: PreferenceScreen) {
        switchPreference = preferenceScreen.findPreference<COUISwitchLoadingPreference?>("open_sla")
        if (switchPreference != null) {
            switchPreference!!.setOnLoadingStateChangedListener(this)
        }
        allowedCategory = preferenceScreen.findPreference<COUIPreferenceCategory?>("sla_allowed_category")
    }

    override fun isAvailable(): Boolean {
        return true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (switchPreference != null) {
            // Resyncs the switch with the stored setting on each resume. The category is only
            // hidden here, never shown.
            switchPreference!!.setChecked(SettingsUtils.isWifiSlaOn())
        }
        if (switchPreference == null || !switchPreference!!.isChecked) {
            if (allowedCategory != null) allowedCategory!!.setVisible(false)
        }
    }

    /**
     * The current checked state decides the direction: a checked switch turns SLA off, an
     * unchecked one turns it on.
     */
    override fun onStartLoading() {
        if ((switchPreference != null) && switchPreference!!.isChecked) {
            SettingsUtils.setWifiSlaSwitch(false)
            if (allowedCategory != null) allowedCategory!!.setVisible(false)
            CommonUtils.stopSwitchLoading(switchPreference)
        } else {
            SettingsUtils.setWifiSlaSwitch(true)
            val prefs: MutableList<SlaSwitchPreference> = ArrayList<SlaSwitchPreference>()
            // Collects rows that are currently off. The placeholder row is skipped, and every
            // other child must be a SlaSwitchPreference for the cast to succeed.
            val count = if (allowedCategory != null) allowedCategory!!.getPreferenceCount() else 0
            for (i in 0 until count) {
                val key: String? =
                    if (allowedCategory != null) allowedCategory!!.getPreference(i)?.key else null
                if ("empty_list_preference" != key) {
                    val p: SlaSwitchPreference =
                        (if (allowedCategory != null) allowedCategory!!.getPreference(i) else null) as SlaSwitchPreference
                    if (!p.isChecked) {
                        prefs.add((if (allowedCategory != null) allowedCategory!!.getPreference(i) else null) as SlaSwitchPreference)
                    }
                }
            }
            // Native updates run on a background thread while checkmarks are posted to the UI
            // thread separately. A row with no entry sends an empty package name.
            ThreadUtils.postOnBackgroundThread(Runnable {
                for (pref: SlaSwitchPreference in prefs) {
                    val pkg: String = pref.entry?.packageName ?: ""
                    WifiManagerNative.setSlaAppState(pkg, true)
                }
            })
            for (pref: SlaSwitchPreference in prefs) {
                ThreadUtils.getUiThreadHandler().post(Runnable { pref.setChecked(true) })
            }
            // Posted on the same UI handler after the per-row checkmarks, so rows are checked
            // before the category appears; 500 ms later loading stops.
            ThreadUtils.getUiThreadHandler().postDelayed(Runnable {
                if (allowedCategory != null) allowedCategory!!.setVisible(true)
                CommonUtils.stopSwitchLoading(switchPreference)
            }, 500)
        }
    }

    override fun onStopLoading() {
    }
}
