package com.oplus.wirelesssettings.wifi.tether

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.v_2
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.tether.TetherStateContract.TetherState
import com.oplus.wirelesssettings.wifi.tether.TetherStateContract.TetherStateCallback

class WifiTetherViewModel(application: Application) : AndroidViewModel(application) {
    private val controllerLazy by lazy { TetherStateContract(application) }
    private val tetherDisabled = v_2<Boolean>()
    private val usbTetherState = v_2<TetherState>()
    private val bluetoothTetherState = v_2<TetherState>()
    private val ethernetTetherState = v_2<TetherState>()
    /**
     * Registering here forces the lazy controller to be created with the ViewModel; onCleared
     * releases it.
     */
    init {
        registerTetherListener()
    }
    private fun getController(): TetherStateContract = controllerLazy
    private fun registerTetherListener() {
        getController().addCallback(object : TetherStateCallback {
            override fun onEthernetStatus(state: TetherState) {
                WirelessLogUtils.logDebugIfEnabled("WS_TetherViewModel", "onEthernetTetherStateChanged---state:$state")
                ethernetTetherState.k(state)
            }

            override fun onBluetoothStatus(state: TetherState) {
                WirelessLogUtils.logDebugIfEnabled("WS_TetherViewModel", "onBluetoothTetherStateChanged---state:$state")
                bluetoothTetherState.k(state)
            }

            override fun onUsbStatus(state: TetherState) {
                WirelessLogUtils.logDebugIfEnabled("WS_TetherViewModel", "onUsbTetherStateChanged---state:$state")
                usbTetherState.k(state)
            }

            override fun onUsbTetherFailed() {
                // A USB tether failure pushes false into tetherDisabled; there is no matching USB
                // state update.
                tetherDisabled.k(false)
            }

        })
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the controller that holds the callback registered in init.
        getController().release()
    }
    /**
     * The same type value selects what is started or stopped; enabled only picks the direction.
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

    fun getBluetoothTetherState(): v_2<TetherState> = bluetoothTetherState

    fun getEthernetTetherState(): v_2<TetherState> = ethernetTetherState

    fun getUsbTetherState(): v_2<TetherState> = usbTetherState

    fun getTetherDisabled(): v_2<Boolean> = tetherDisabled

    fun isBluetoothTethering(): Boolean = getController().isBluetoothTetherAvailable()

    fun isEthernetTethering(): Boolean = getController().isEthernetTetherAvailable()

    fun isUsbTethering(): Boolean = getController().isUsbTetherAvailable()
}
