/*
 * Caches the available, active and errored interface lists from the last tether broadcast, plus
 * the USB connection state, and turns them into one state each for USB, Bluetooth and Ethernet.
 * The receiver is registered on the application context with the first addCallback and
 * unregistered by release, which also drops every callback, so each user that adds a callback must
 * call release when done. Every broadcast and every addCallback recomputes all three states and
 * sends them to all callbacks. Starting and stopping go through TetherUtils, and only a failed USB
 * start is reported back.
 */
package com.oplus.wirelesssettings.wifi.tether

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.TetheringManager
import android.hardware.usb.UsbManager
import com.oplus.wirelesssettings.utils.WirelessLogUtils

/**
 * Follows the USB, Bluetooth and Ethernet tethering states from the system broadcasts and reports
 * each change to the registered callbacks; starts and stops tethering through TetherUtils.
 */
class TetherStateContract(context: Context) {

    enum class TetherState {
        AVAILABLE, UNAVAILABLE, STARTING, STOPPING, TETHER, ERROR_DATA_SAVER, ERROR_STORAGE, ERROR_TETHER
    }

    interface TetherStateCallback {
        fun onEthernetStatus(state: TetherState)
        fun onBluetoothStatus(state: TetherState)
        fun onUsbStatus(state: TetherState)
        fun onUsbTetherFailed()
    }

    /**
     * The application context keeps the receiver registration from holding a page; the given
     * context is used only when it has none.
     */
    private val appContext: Context = context.applicationContext ?: context
    private val callbacks = mutableListOf<TetherStateCallback>()
    private var usbConnected = false
    /**
     * These lists stay empty until the first tether broadcast, so early reports fall through to
     * the data saver and link checks.
     */
    private var available: List<String> = emptyList()
    private var active: List<String> = emptyList()
    private var errored: List<String> = emptyList()
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                UsbManager.ACTION_USB_STATE ->
                    usbConnected = intent.getBooleanExtra(UsbManager.USB_CONNECTED, false)
                TetheringManager.ACTION_TETHER_STATE_CHANGED -> {
                    available = intent.getStringArrayListExtra(TetheringManager.EXTRA_AVAILABLE_TETHER) ?: emptyList()
                    active = intent.getStringArrayListExtra(TetheringManager.EXTRA_ACTIVE_TETHER) ?: emptyList()
                    errored = intent.getStringArrayListExtra(TetheringManager.EXTRA_ERRORED_TETHER) ?: emptyList()
                }
            }
            // Bluetooth and data saver broadcasts match no branch but still dispatch, since
            // dispatch reads both states fresh from the system.
            dispatch()
        }
    }

    /**
     * The receiver is registered once however many callbacks are added. The dispatch that follows
     * sends the current states to every callback, not only the new one, and a callback added twice
     * is reported to twice.
     */
    fun addCallback(callback: TetherStateCallback) {
        callbacks.add(callback)
        if (!registered) {
            registered = true
            val filter = IntentFilter().apply {
                addAction(UsbManager.ACTION_USB_STATE)
                addAction(TetheringManager.ACTION_TETHER_STATE_CHANGED)
                addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                addAction(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED)
            }
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        }
        dispatch()
    }

    fun release() {
        callbacks.clear()
        if (registered) {
            registered = false
            appContext.unregisterReceiver(receiver)
        }
    }

    fun startTethering(type: Int) {
        TetherUtils.setTethering(appContext, type, true, object : TetherUtils.TetheringStartCallback() {
            override fun onTetheringFailed() {
                WirelessLogUtils.logDebugIfEnabled(TAG, "onTetheringFailed type=$type")
                if (type == TetheringManager.TETHERING_USB) {
                    // Iterates a copy, so a callback that adds another or calls release while
                    // being notified does not disturb the loop. Failures of other tethering types
                    // are only logged.
                    callbacks.toList().forEach { it.onUsbTetherFailed() }
                }
            }
        })
    }

    fun stopTethering(type: Int) {
        TetherUtils.setTethering(appContext, type, false, null)
    }

    /** The device can tether over USB: the tethering service names USB interfaces it can use. */
    fun isUsbTetherAvailable(): Boolean = tetheringManager()?.tetherableUsbRegexs?.isNotEmpty() == true

    fun isBluetoothTetherAvailable(): Boolean = BluetoothAdapter.getDefaultAdapter() != null &&
        tetheringManager()?.tetherableBluetoothRegexs?.isNotEmpty() == true

    private fun tetheringManager(): TetheringManager? = appContext.getSystemService(TetheringManager::class.java)

    /** The device can tether over Ethernet: the system names its Ethernet interfaces. */
    fun isEthernetTetherAvailable(): Boolean {
        val id = Resources.getSystem().getIdentifier("config_ethernet_iface_regex", "string", "android")
        // getIdentifier returns 0 when the system has no such resource, so a missing resource
        // reads as no Ethernet tethering.
        return id != 0 && Resources.getSystem().getString(id).isNotEmpty()
    }

    private fun dispatch() {
        val dataSaver = isDataSaverOn()
        // Example: with USB connected but no USB interface listed, the state is AVAILABLE, or
        // ERROR_DATA_SAVER when data saver is on.
        val usb = stateOf(::isUsb, dataSaver, usbConnected)
        val bluetooth = stateOf(::isBluetooth, dataSaver, BluetoothAdapter.getDefaultAdapter()?.isEnabled == true)
        // Ethernet's link counts as up when any available interface starts with eth.
        val ethernet = stateOf(::isEthernet, dataSaver, available.any(::isEthernet))
        callbacks.toList().forEach {
            it.onUsbStatus(usb)
            it.onBluetoothStatus(bluetooth)
            it.onEthernetStatus(ethernet)
        }
    }

    /**
     * An active interface wins, then an errored one, then data saver; otherwise the link decides.
     */
    private fun stateOf(matches: (String) -> Boolean, dataSaver: Boolean, linkUp: Boolean): TetherState = when {
        // Order matters. An interface such as usb0 listed as both active and errored reports
        // TETHER, and an active interface reports TETHER even with data saver on.
        active.any(matches) -> TetherState.TETHER
        errored.any(matches) -> TetherState.ERROR_TETHER
        dataSaver -> TetherState.ERROR_DATA_SAVER
        linkUp -> TetherState.AVAILABLE
        else -> TetherState.UNAVAILABLE
    }

    private fun isDataSaverOn(): Boolean {
        val cm = appContext.getSystemService(ConnectivityManager::class.java) ?: return false
        return cm.restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
    }

    companion object {
        private const val TAG = "WS_TetherStateContract"

        /**
         * An interface belongs to a type by its name prefix alone, so rndis0, usb0 and ncm0 all
         * count as USB.
         */
        private fun isUsb(iface: String) =
            iface.startsWith("rndis") || iface.startsWith("usb") || iface.startsWith("ncm")

        private fun isBluetooth(iface: String) = iface.startsWith("bt")

        private fun isEthernet(iface: String) = iface.startsWith("eth")

        /**
         * Tethering can be offered when the system supports it for this user.
         */
        @JvmStatic
        fun isAvailable(context: Context): Boolean = TetherUtils.isTetheringSupportedForUser(context)
    }
}
