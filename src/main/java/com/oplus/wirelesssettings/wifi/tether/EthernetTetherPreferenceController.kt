/*
 * Drives the Ethernet tethering switch. updateState maps each tether state onto the switch's
 * enabled, checked and summary values, and setChecked passes user toggles straight to the shared
 * WifiTetherViewModel with no entitlement step. setTetherViewModel must run before the first
 * toggle, because the view model field is lateinit.
 */
package com.oplus.wirelesssettings.wifi.tether

import android.content.Context
import android.net.TetheringManager
import androidx.preference.PreferenceScreen
import com.android.settings.core.TogglePreferenceController
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.tether.TetherStateContract.TetherState

class EthernetTetherPreferenceController(mContext: Context) :
    TogglePreferenceController(mContext, PREF_KEY) {

    private lateinit var mTetherViewModel: WifiTetherViewModel
    private var switchPreference: COUISwitchPreference? = null

    override fun isChecked(): Boolean = this.switchPreference?.isChecked ?: false

    override fun displayPreference(screen: PreferenceScreen) {
        super.displayPreference(screen)
        // Takes the preference that the base controller bound rather than looking it up by key.
        // The safe cast leaves null if that preference is not a COUISwitchPreference.
        this.switchPreference = this.mPreference as? COUISwitchPreference
    }

    fun setTetherViewModel(viewModel: WifiTetherViewModel) {
        this.mTetherViewModel = viewModel
    }

    fun updateState(state: TetherState) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "ethernet updateState---state:$state")
        // Any state not listed here, such as STARTING or STOPPING, leaves the switch as it is.
        when (state) {
            TetherState.AVAILABLE -> {
                switchPreference?.setEnabled(true)
                switchPreference?.setChecked(false)
                switchPreference?.setSummary(null)
            }
            TetherState.TETHER -> {
                switchPreference?.setEnabled(true)
                switchPreference?.setChecked(true)
                switchPreference?.setSummary(null)
            }
            TetherState.UNAVAILABLE -> {
                switchPreference?.setEnabled(false)
                switchPreference?.setChecked(false)
                switchPreference?.setSummary(mContext.getString(StringRes.ethernetTetherUnavailableSummary))
            }
            TetherState.ERROR_DATA_SAVER -> {
                switchPreference?.setEnabled(false)
                switchPreference?.setChecked(false)
                switchPreference?.setSummary(mContext.getString(StringRes.dataSaverTetherSummary))
            }
            else -> {}
        }
    }

    /**
     * Always returns true, so the toggle is accepted whatever the view model does with it.
     */
    override fun setChecked(isChecked: Boolean): Boolean {
        WirelessLogUtils.logDebugIfEnabled(TAG, "setChecked---$isChecked")
        mTetherViewModel.setTetherEnabled(isChecked,
            TetheringManager.TETHERING_ETHERNET
        )
        return true
    }

    companion object {
        private const val TAG = "WS_EthernetTetherPreferenceController"
        private const val PREF_KEY = "enable_ethernet_tethering"
    }
}
