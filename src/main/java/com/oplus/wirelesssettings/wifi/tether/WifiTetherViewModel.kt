/*
 * Exposes USB, Bluetooth and Ethernet tethering state as LiveData for the UI, backed by one
 * TetherStateContract. The init block registers a callback that posts each reported state into its
 * LiveData with postValue, so the contract may report from any thread. A USB tether failure posts
 * false to tetherDisabled. Start/stop requests and availability queries go straight to the
 * contract, and onCleared releases it when the ViewModel is destroyed.
 */
package com.oplus.wirelesssettings.wifi.tether

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.tether.TetherStateContract.TetherState
import com.oplus.wirelesssettings.wifi.tether.TetherStateContract.TetherStateCallback

class WifiTetherViewModel(application: Application) : AndroidViewModel(application) {
    private val controllerLazy by lazy { TetherStateContract(application) }
    private val tetherDisabled = MutableLiveData<Boolean>()
    private val usbTetherState = MutableLiveData<TetherState>()
    private val bluetoothTetherState = MutableLiveData<TetherState>()
    private val ethernetTetherState = MutableLiveData<TetherState>()
    /**
     * Registering here forces the lazy contract to be built at construction, so state updates flow
     * before any getter is called.
     */
    init {
        registerTetherListener()
    }
    private fun getController(): TetherStateContract = controllerLazy
    private fun registerTetherListener() {
        getController().addCallback(object : TetherStateCallback {
            override fun onEthernetStatus(state: TetherState) {
                WirelessLogUtils.logDebugIfEnabled("WS_TetherViewModel", "onEthernetTetherStateChanged---state:$state")
                ethernetTetherState.postValue(state)
            }

            override fun onBluetoothStatus(state: TetherState) {
                WirelessLogUtils.logDebugIfEnabled("WS_TetherViewModel", "onBluetoothTetherStateChanged---state:$state")
                bluetoothTetherState.postValue(state)
            }

            override fun onUsbStatus(state: TetherState) {
                WirelessLogUtils.logDebugIfEnabled("WS_TetherViewModel", "onUsbTetherStateChanged---state:$state")
                usbTetherState.postValue(state)
            }

            override fun onUsbTetherFailed() {
                // The only place tetherDisabled is written. It posts false on failure and never
                // posts true.
                tetherDisabled.postValue(false)
            }

        })
    }

    override fun onCleared() {
        super.onCleared()
        // Ties the contract's lifetime to this ViewModel, so callbacks stop after it is cleared.
        getController().release()
    }
    /**
     * type is passed unchanged to the contract. true starts tethering for that type, and false
     * stops it.
     */
    fun setTetherEnabled(enabled: Boolean, type: Int) {
        getController().run {
            if (enabled) {
                startTethering(type)
            } else {
                stopTethering(type)
            }
        }
    }

    /**
     * These getters return the mutable LiveData itself, so callers can observe it and can also
     * write values into it.
     */
    fun getBluetoothTetherState(): MutableLiveData<TetherState> = bluetoothTetherState

    fun getEthernetTetherState(): MutableLiveData<TetherState> = ethernetTetherState

    fun getUsbTetherState(): MutableLiveData<TetherState> = usbTetherState

    fun getTetherDisabled(): MutableLiveData<Boolean> = tetherDisabled

    /**
     * Returns whatever the contract's availability check reports, not a value read from the
     * LiveData state.
     */
    fun isBluetoothTethering(): Boolean = getController().isBluetoothTetherAvailable()

    fun isEthernetTethering(): Boolean = getController().isEthernetTetherAvailable()

    fun isUsbTethering(): Boolean = getController().isUsbTetherAvailable()
}
