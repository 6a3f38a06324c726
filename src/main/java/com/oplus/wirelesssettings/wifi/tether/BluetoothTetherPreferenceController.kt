/*
 * Drives the Bluetooth tethering switch. Tether states pushed in through updateState set the
 * switch's enabled, checked and summary values, and user toggles go through setChecked to the
 * shared WifiTetherViewModel. Before turning on, setChecked asks TetheringEntitlementManager
 * whether it handles the request itself or needs an operator entitlement check. In either of those
 * cases the switch is reset to off here, and only an entitlement success checks it again and
 * enables tethering. setTetherViewModel must be called before any toggle, because the view model
 * field is lateinit.
 */
package com.oplus.wirelesssettings.wifi.tether

import android.content.Context
import android.net.TetheringManager
import android.os.Handler
import android.os.Looper
import androidx.preference.PreferenceScreen
import com.android.settings.core.TogglePreferenceController
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.tether.TetherStateContract.TetherState
import tethering.TetheringEntitlementManager
import tethering.TetheringEntitlementManager.Callback

class BluetoothTetherPreferenceController(mContext: Context) :
    TogglePreferenceController(mContext, PREF_KEY) {

    /**
     * Set through setTetherViewModel. setChecked and the entitlement callback read it, and reading
     * it before it is set throws, because it is lateinit.
     */
    private lateinit var mTetherViewModel: WifiTetherViewModel
    private var switchPreference: COUISwitchPreference? = null

    /**
     * Reports the switch's own checked value, so this is false until displayPreference has found
     * the preference.
     */
    override fun isChecked(): Boolean = this.switchPreference?.isChecked ?: false

    override fun displayPreference(screen: PreferenceScreen) {
        super.displayPreference(screen)
        // Found by key on the screen. If no preference has that key this stays null, and every
        // switch update below does nothing.
        this.switchPreference = screen.findPreference(PREF_KEY) as COUISwitchPreference?
    }

    fun setTetherViewModel(viewModel: WifiTetherViewModel) {
        this.mTetherViewModel = viewModel
    }

    fun updateState(state: TetherState) {
        // A business restriction overrides any state: the switch is disabled, and the state is
        // neither logged nor applied.
        if (TetherUtils.isBluetoothTetheringDisabledForBusiness()) {
            switchPreference?.setEnabled(false)
            return
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "bluetooth updateState---state:$state")
        when (state) {
            TetherState.AVAILABLE -> {
                switchPreference?.setEnabled(true)
                switchPreference?.setChecked(false)
                switchPreference?.setSummary(null)
            }
            TetherState.TETHER -> {
                switchPreference?.setEnabled(true)
                switchPreference?.setChecked(true)
            }
            // While a change is in progress the switch is locked, but it keeps its checked value
            // and summary.
            TetherState.STARTING, TetherState.STOPPING -> switchPreference?.setEnabled(false)
            TetherState.ERROR_DATA_SAVER -> {
                switchPreference?.setEnabled(false)
                switchPreference?.setChecked(false)
                switchPreference?.setSummary(mContext.getString(StringRes.dataSaverTetherSummary))
            }
            else -> {}
        }
    }

    private fun enableBluetoothTethering(): Boolean {
        val tetheringEntitlementManager = TetheringEntitlementManager.Companion
        // Returns false without starting a request when operator tethering is off, which lets
        // setChecked enable tethering directly.
        if (!tetheringEntitlementManager.isOperatorTetherEnabled()) {
            return false
        }
        val callback: Callback = object : Callback {
            override fun onSuccess() {
                // The UI change is posted to the main looper, while the view model call runs at
                // once on the callback's thread.
                Handler(Looper.getMainLooper())
                    .post(Runnable {
                        switchPreference?.setChecked(true)
                    })
                mTetherViewModel.setTetherEnabled(true, TetheringManager.TETHERING_BLUETOOTH)
            }

            override fun onFailure() {
                Handler(Looper.getMainLooper())
                    .post(Runnable {
                        switchPreference?.setChecked(false)
                    })
            }
        }
        tetheringEntitlementManager.startEntitlementRequest(
            mContext,
            TetheringManager.TETHERING_BLUETOOTH,
            callback
        )
        return true
    }

    override fun setChecked(isChecked: Boolean): Boolean {
        WirelessLogUtils.logDebugIfEnabled(TAG, "setChecked---$isChecked")
        val tetheringEntitlementManager = TetheringEntitlementManager.Companion
        if (isChecked) {
            // Example: if no request is handled and operator tethering is off, both calls return
            // false, so execution falls through to the view model call with true. If either
            // returns true, the switch is reset to off and the view model is not called from here.
            if (tetheringEntitlementManager.tryHandleRequest(
                    TetheringManager.TETHERING_BLUETOOTH,
                    mContext
                ) || enableBluetoothTethering()
            ) {
                Handler(Looper.getMainLooper())
                    .post(Runnable {
                        switchPreference?.setChecked(false)
                    })
                return true
            }
        } else {
            // Turning off closes any open entitlement request before tethering is disabled.
            tetheringEntitlementManager.closeRequest(TetheringManager.TETHERING_BLUETOOTH)
        }
        mTetherViewModel.setTetherEnabled(isChecked,
            TetheringManager.TETHERING_BLUETOOTH
        )
        return true
    }

    companion object {
        private const val TAG = "WS_BluetoothTetherPreferenceController"
        private const val PREF_KEY = "enable_bluetooth_tethering"
    }
}
