/*
 * Controls the hotspot entry preference that opens the multi-tether settings screen. It keeps the
 * entry's enabled state and summary in step with business policy, satellite use and an external
 * tether flag. displayPreference must run first to find the preference; until then every update
 * does nothing. The satellite listener is held only between ON_START and ON_STOP. ON_RESUME
 * recomputes the enabled state from policy and satellite use alone.
 */
package com.oplus.wirelesssettings.wifi.tether

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import com.android.settings.SettingsActivity
import com.android.settings.core.BasePreferenceController
import com.garberex.appcompat.preference.COUIJumpPreference
import com.oplus.wirelesssettings.R
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.SatelliteManager
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.TelephonyUtils
import com.oplus.wirelesssettings.utils.CommonUtils
import brand.config.WirelessConfig

class WifiTetherPreferenceController constructor(
    mContext: Context,
    wifiTetherKey: String,
) : BasePreferenceController(mContext, wifiTetherKey),
    SatelliteManager.SatelliteStateChangeListener {
    private var jumpPreference: COUIJumpPreference? = null
    /**
     * Starts true and changes only through updateTetherEnabled. onResumed does not read it, so a
     * later resume can override the value set here.
     */
    private var tetherEnabled = true
    private val preferenceKey = wifiTetherKey

    /**
     * On resume is called, update the jump preference enable status.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResumed() {
        jumpPreference?.isEnabled = this.canEnable()
        if (!TelephonyUtils.isSupportTelephony()) {
            jumpPreference?.setTitle(mContext.getString(R.string.wifi_sharing_tethering))
        }
    }

    override fun onUsingSatelliteNetworkChange(isUsingSatellite: Boolean) {
        jumpPreference?.apply {
            val enable = if (isUsingSatellite) {
                false
            } else {
                // When satellite use ends but business policy still disables the AP, the block
                // exits early and the enabled flag and summary keep their previous values.
                if (TetherUtils.isApDisabledForBusiness()) {
                    return@apply
                }
                canEnable()
            }
            isEnabled = enable
            updateSummary(enable)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        SatelliteManager.addListener(mContext, this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        SatelliteManager.removeListener(this)
    }

    private fun updateSummary(enable: Boolean) {
        jumpPreference?.apply {
            // The first match wins. A disabled entry under high thermal state shows the thermal
            // reason; otherwise active satellite use shows the satellite tip; otherwise the
            // summary is cleared. For example, enable false with no thermal limit and satellite in
            // use gives the satellite tip.
            summary = when {
                !enable && SettingsUtils.isThermalHighEnabled(mContext) ->
                    mContext.getString(if (TelephonyUtils.isSupportTelephony()) R.string.wlan_multi_hotspot_disablereason else R.string.wlan_multi_wlan_disablereason)

                SatelliteManager.isSatelliteUsing(mContext) ->
                    mContext.getString(R.string.satellite_not_support_tether_tips)

                else -> null
            }
        }
    }

    override fun handlePreferenceTreeClick(preference: Preference?): Boolean {
        // Only a click on this controller's own key is consumed: it starts SettingsActivity in
        // this package with the configured action and returns true.
        if (preferenceKey == preference?.getKey()) {
            val activityAction: String =
                WirelessConfig.getActionFromConfig(
                    WirelessSettingsApp.getContext(),
                    302,
                )
            val multiTetherIntent = Intent(activityAction)
                .setClass(mContext, SettingsActivity::class.java)
                .setPackage(mContext.packageName)
            CommonUtils.startActivitySafely(mContext, multiTetherIntent)
            return true
        }
        return super.handlePreferenceTreeClick(preference)
    }

    /**
     * Unlike onResumed, this sets the enabled state straight from the caller's value, without
     * checking policy or satellite state.
     */
    fun updateTetherEnabled(enabled: Boolean) {
        tetherEnabled = enabled
        this.updatePreferenceEnabled()
        this.updateSummary(enabled)
    }

    override fun isAvailable(): Boolean {
        return TetherUtils.isTetheringSupportedForUser(mContext)
    }

    override fun displayPreference(screen: PreferenceScreen) {
        super.displayPreference(screen)
        jumpPreference = screen.findPreference(this.preferenceKey)
        if (!TelephonyUtils.isSupportTelephony()) {
            jumpPreference?.setTitle(R.string.wifi_sharing_tethering)
        }
    }

    private fun updatePreferenceEnabled() {
        jumpPreference?.isEnabled = tetherEnabled
    }

    private fun canEnable(): Boolean {
        return !TetherUtils.isApDisabledForBusiness() && !SatelliteManager.isSatelliteUsing(mContext)
    }
}
