/*
 * Drives the USB tethering switch. It is a loading switch, and its start-loading callback handles
 * user toggles. Turning on may first go through TetheringEntitlementManager. startTethering
 * throttles restarts: if the last turn-off was under 2000 ms ago, enabling is delayed by 3000 ms,
 * and pendingStart keeps the switch loading through AVAILABLE updates. updateState turns tether
 * states into summary text and a final enabled and checked value. tetheringEnabled records the
 * direction the user chose, so a TETHER update that arrives during a turn-off is ignored. The
 * controller registers itself with the lifecycle so that onDestroy drops any delayed start.
 */
package com.oplus.wirelesssettings.wifi.tether

import android.content.Context
import android.net.TetheringManager
import androidx.preference.PreferenceScreen
import com.android.settings.core.BasePreferenceController
import com.android.settingslib.core.lifecycle.Lifecycle
import com.android.settingslib.core.lifecycle.LifecycleObserver
import com.android.settingslib.core.lifecycle.events.OnDestroy
import com.garberex.appcompat.couiswitch.COUISwitch
import com.garberex.appcompat.preference.COUISwitchLoadingPreference
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.DelayedTaskRunner
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.ToastUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.tether.TetherStateContract.TetherState
import tethering.TetheringEntitlementManager
import tethering.TetheringEntitlementManager.Callback

class UsbTetherPreferenceController(
    context: Context,
    lifecycle: Lifecycle
) : BasePreferenceController(context, PREF_KEY),
    LifecycleObserver, OnDestroy {

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Holds the delayed start posted by startTethering. It is cleared on turn-off and on destroy.
     */
    private val delayedTaskHandler: DelayedTaskRunner = DelayedTaskRunner()
    /**
     * Time of the last turn-off in milliseconds. 0 means there has been none, which lets the first
     * start run at once.
     */
    private var lastToggleTime: Long = 0
    /**
     * True while a delayed start is queued.
     */
    private var pendingStart = false
    private var switchPreference: COUISwitchLoadingPreference? = null
    private lateinit var mTetherViewModel: WifiTetherViewModel
    /**
     * True while the switch is being turned on or is on. It becomes false when the user turns off,
     * and stays false until an AVAILABLE update arrives or a failure resets it.
     */
    private var tetheringEnabled = true

    private val isChecked: Boolean
        /**
         * Get the checked state of preference
         *
         * @return State of preference
         */
        get() = switchPreference != null && switchPreference!!.isChecked

    override fun displayPreference(screen: PreferenceScreen) {
        super.displayPreference(screen)
        // Looked up by key. If it is missing, bindLoadingListener does nothing.
        switchPreference =
            screen.findPreference(PREF_KEY) as COUISwitchLoadingPreference?
        bindLoadingListener()
    }

    /**
     * Set the tethering view model
     *
     * @param viewModel tethering view model
     */
    fun setTetherViewModel(viewModel: WifiTetherViewModel) {
        mTetherViewModel = viewModel
    }

    /**
     * Update the state
     *
     * @param state TetherState
     */
    fun updateState(state: TetherState) {
        // The business restriction is checked before the null check, and it skips logging and
        // every other state change.
        if (TetherUtils.isUsbTetheringDisabledForBusiness()) {
            switchPreference?.setEnabled(false)
            return
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "usb updateState---" + "state:" + state)
        if (switchPreference == null) {
            return
        }
        var isEnable = true
        var isCheck = false
        when (state) {
            // Keeps the switch's current loading, enabled and checked values. Only the summary is
            // cleared.
            TetherState.STARTING -> {
                switchPreference!!.setSummary(null)
                return
            }
            TetherState.UNAVAILABLE -> {
                switchPreference!!.setSummary(mContext.getString(StringRes.usbTetherUnavailableSummary))
                isEnable = false
            }

            TetherState.AVAILABLE -> {
                // While a delayed start is queued, an AVAILABLE update is ignored, so the switch
                // stays in its loading state instead of turning off.
                if (pendingStart) {
                    WirelessLogUtils.logDebugIfEnabled(
                        TAG,
                        "pending start tethering, keep STARTING state"
                    )
                    return
                } else {
                    switchPreference!!.setSummary(null)
                    tetheringEnabled = true
                }
            }

            TetherState.TETHER -> {
                // A TETHER update that arrives while the user is turning off is dropped, so the
                // switch does not flip back on.
                if (!tetheringEnabled) {
                    return
                }
                switchPreference!!.setSummary(null)
                isCheck = true
            }

            TetherState.ERROR_DATA_SAVER -> {
                switchPreference!!.setSummary(mContext.getString(StringRes.dataSaverTetherSummary))
                isEnable = false
            }

            TetherState.ERROR_STORAGE -> {
                switchPreference!!.setSummary( mContext.getString( StringRes.usbTetherStorageErrorSummary))
                isEnable = false
            }

            TetherState.ERROR_TETHER -> {
                isEnable = false
                ToastUtils.showToast(this.mContext, StringRes.usbTetherErrorToast)
            }

            else -> isEnable = false
        }
        // Every case that reaches this line ends loading. Only TETHER ends checked, and every
        // error or unlisted state ends disabled.
        CommonUtils.stopLoadingAndSetState(switchPreference!!, isEnable, isCheck)
    }

    override fun onDestroy() {
        delayedTaskHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Shows the tethering error and resets the switch when the request did not succeed.
     *
     * @param isSuccessful Whether the request succeeded
     */
    fun resetOnFailure(isSuccessful: Boolean) {
        if (isSuccessful) {
            return
        }
        if (switchPreference != null) {
            ToastUtils.showToast(mContext, StringRes.usbTetherErrorToast)
            CommonUtils.stopLoadingAndSetState(switchPreference!!, false, false)
        }
        // Resets the guard so that a later TETHER update is applied again.
        tetheringEnabled = true
    }

    private fun bindLoadingListener() {
        if (switchPreference != null) {
            switchPreference!!.setOnLoadingStateChangedListener(object :
                COUISwitch.OnLoadingStateChangedListener {
                override fun onStartLoading() {
                    // The new direction is taken as the opposite of the current checked value.
                    // Example: the switch is off and the user taps it, so isChecked is false and
                    // tetheringEnabled becomes true.
                    tetheringEnabled = !isChecked
                    if (tetheringEnabled) {
                        val tetheringEntitlementManager =
                            TetheringEntitlementManager.Companion
                        // A request handled by the entitlement manager is treated as a failure
                        // here: an error toast is shown and the switch is reset to off. Both early
                        // returns skip writing the system setting below; a started entitlement
                        // check writes it once it succeeds.
                        if (tetheringEntitlementManager.tryHandleRequest(
                                TetheringManager.TETHERING_USB,
                                mContext
                            )
                        ) {
                            resetOnFailure(false)
                            return
                        } else if (enableUsbTethering()) {
                            return
                        } else {
                            startTethering()
                        }
                    } else {
                        // Turning off cancels any queued delayed start, and records the time from
                        // which startTethering measures its 2000 ms gap.
                        delayedTaskHandler.removeCallbacksAndMessages(null)
                        pendingStart = false
                        lastToggleTime = System.currentTimeMillis()
                        mTetherViewModel.setTetherEnabled(false,
                            TetheringManager.TETHERING_USB
                        )
                        val m =
                            TetheringEntitlementManager.Companion
                        m.closeRequest(TetheringManager.TETHERING_USB)
                    }
                    // Writes 1 when turning on and 0 when turning off.
                    SettingsUtils.putSystemInt(
                        mContext,
                        "oplus_usbtether_enabled",
                        (if (tetheringEnabled) 1 else 0)
                    )
                }

                override fun onStopLoading() {
                }
            })
        }
    }

    private fun enableUsbTethering(): Boolean {
        val tetheringEntitlementManager =
            TetheringEntitlementManager.Companion
        // Returns false without starting a request when operator tethering is off, so
        // onStartLoading starts tethering directly.
        if (!tetheringEntitlementManager.isOperatorTetherEnabled()) {
            return false
        }
        val callback: Callback = object : Callback {
            override fun onSuccess() {
                // On success, tethering starts with the same throttle and the setting is recorded
                // as on.
                startTethering()
                SettingsUtils.putSystemInt(mContext, "oplus_usbtether_enabled", 1)
            }

            override fun onFailure() {
                // On failure, loading ends with the switch off and disabled, and the turn-off
                // guard is cleared.
                switchPreference?.let { CommonUtils.stopLoadingAndSetState(it, false, false) }
                tetheringEnabled = true
            }
        }
        tetheringEntitlementManager.startEntitlementRequest(
            mContext,
            TetheringManager.TETHERING_USB,
            callback
        )
        return true
    }

    private fun startTethering() {
        // Clears the summary while the switch keeps loading.
        updateState(TetherState.STARTING)
        // Example: a turn-off at t=10000 ms followed by turning on at t=11500 ms gives a 1500 ms
        // gap. That is below 2000, so the enable call is posted to run 3000 ms later.
        if (lastToggleTime == 0L || System.currentTimeMillis() - lastToggleTime >= 2000) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "startTethering")
            mTetherViewModel.setTetherEnabled(true,
                TetheringManager.TETHERING_USB
            )
        } else {
            WirelessLogUtils.logDebugIfEnabled(TAG, "delay startTethering")
            pendingStart = true
            // Only one delayed start is kept at a time, so a repeated start replaces the earlier
            // one.
            delayedTaskHandler.removeCallbacksAndMessages(null)
            delayedTaskHandler.postDelayed(
                Runnable {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "delay startTethering call")
                    this.pendingStart = false
                    mTetherViewModel.setTetherEnabled(true,
                        TetheringManager.TETHERING_USB
                    )
                },
                3000
            )
        }
    }

    companion object {
        private const val TAG = "WS_UsbTetherController"
        private const val PREF_KEY = "usb_tether_settings"
    }
}
