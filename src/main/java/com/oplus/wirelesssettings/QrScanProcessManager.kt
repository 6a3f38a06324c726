/*
 * Ends the process three seconds after scheduleExit unless cancelExit runs first, by posting a
 * delayed message to a main-looper handler that calls exitProcess(0). The handler is created
 * lazily on first use, and init only logs.
 */
package com.oplus.wirelesssettings

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import kotlin.system.exitProcess

object QrScanProcessManager {
    private val exitHandler = lazy {
        ExitHandler(Looper.getMainLooper())
    }

    private class ExitHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            msg?.let {
                when (it.what) {
                    MSG_EXIT_PROCESS -> {
                        WirelessLogUtils.logDebugIfEnabled(TAG, "exitProcess")
                        exitProcess(0)
                    }
                    else ->
                        WirelessLogUtils.logDebugIfEnabled(TAG, "other msg")
                }
            }
        }
    }

    private fun getHandler(): Handler {
        return exitHandler.value
    }

    fun cancelExit() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "cleanExitProcess")
        getHandler().removeMessages(MSG_EXIT_PROCESS)
    }

    fun scheduleExit() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "exitProcessDelay")
        // Removing first restarts the countdown, so repeated calls leave one pending exit, e.g.
        // calls at 0 ms and 2000 ms exit at about 5000 ms.
        getHandler().removeMessages(MSG_EXIT_PROCESS)
        getHandler().sendEmptyMessageDelayed(MSG_EXIT_PROCESS, EXIT_PROCESS_DELAY_MILLIS)
    }

    fun init(context: Context?) {
        WirelessLogUtils.logDebugIfEnabled(TAG, if (context == null) "context is null, return " else "init")
    }

    private const val TAG = "WS_QrScanApp"
    private const val MSG_EXIT_PROCESS = 1
    private const val EXIT_PROCESS_DELAY_MILLIS = 3000L
}
