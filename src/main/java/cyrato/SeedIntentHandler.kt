/*
 * Drives resending of the hotspot seeding intent through main-thread messages. scheduleTimeout
 * posts message 1001, which resends after 3 s unless the callback cancels it first; a failed
 * callback posts 1000, which resends after 500 ms while retries remain. retryCount is shared
 * between the callback and those retries, and only a success restores it.
 */
package cyrato

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.WirelessLogUtils

object SeedIntentHandler : Handler(Looper.getMainLooper()) {
    private var retryCount = 3

     /**
      * Ignores every action except the hotspot one; any result first clears both pending messages,
      * so a stale timeout cannot also resend.
      */
     val callback: (String, Int, Boolean) -> Unit = { action, flag, isSuccess ->
        if (action == "pantanal.intent.business.app.system.HOTSPOT") {
            WirelessLogUtils.logDebugIfEnabled("SeedIntentCallback", "sendSeedling callback ,flag = $flag, isSuccess = $isSuccess")
            cancelPending()
            if (isSuccess) {
               resetRetries()
            } else {
                WirelessLogUtils.logDebugIfEnabled("SeedIntentCallback", "sendRetry IntentMessage")
               scheduleRetry()
            }
        }
    }

    private fun retrySeeding() {
        // Pre-decrement from 3 yields 2, 1, 0, giving three resends; afterwards the count stays
        // negative and nothing is sent until a success resets it.
        if (--retryCount >= 0) {
            WirelessLogUtils.logDebugIfEnabled("SeedIntentCallback", "retryTimes: $retryCount, retry send seeding intend")
            SoftApCardController.getInstance().sendSeedingIntent(WirelessSettingsApp.getAppContext())
        }
    }

    private fun resetRetries() {
        retryCount = 3
    }

    private fun scheduleRetry() {
        if (hasMessages(1000)) {
            removeMessages(1000)
        }
        sendEmptyMessageDelayed(1000, 500L)
    }

    fun cancelPending() {
        if (hasMessages(1001)) {
            removeMessages(1001)
        }
        if (hasMessages(1000)) {
            removeMessages(1000)
        }
    }

    fun scheduleTimeout() {
        if (hasMessages(1001)) {
            removeMessages(1001)
        }
        sendEmptyMessageDelayed(1001, 3000L)
    }

    override fun handleMessage(msg: Message) {
        WirelessLogUtils.logDebugIfEnabled("SeedIntentCallback", "handleMessage: ${msg?.what}")
        // 1000: retry after a failed send, 1001: no callback arrived in time, send again
        when (msg?.what) {
            1000 -> retrySeeding()
            // Timeout resends leave retryCount unchanged.
            1001 -> SoftApCardController.getInstance().sendSeedingIntent(
                WirelessSettingsApp.getAppContext()
            )
        }
    }
}
