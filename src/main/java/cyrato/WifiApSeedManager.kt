/*
 * Drives the soft-AP seed card in this process through one lazily built instance. A successful
 * init stores the context, restarts the share schedule, sets the whitelist flag and stage
 * protection, and starts SoftApCardController; without soft AP support it queues a process exit
 * instead. A main-looper handler carries the delayed exits, which delayExitProcess arms and
 * cleanExitProcess cancels.
 */
package cyrato

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.system.exitProcess
import seedling.tool.LocalSeedlingTool
import share.ShareHelper

class WifiApSeedManager private constructor() {

    companion object {
        @JvmStatic
        val instance: WifiApSeedManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ::WifiApSeedManager)
    }

    /**
     * Set only after a supported init, so later calls return early; a null context or missing
     * support leaves it false, and init can be retried.
     */
    private val hasInit = AtomicBoolean(false)
    /**
     * Assigned only by a supported init; the what 1 cleanup passes it on, so the value is null if
     * init never succeeded.
     */
    private var appContext: Context? = null

    // what 1: delayed exit of the seed process, what 3: exit because the seed card is not supported
    private val exitHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg != null) {
                WirelessLogUtils.logDebugIfEnabled("WS_WifiApCyraTo", "message.what= " + msg.what)
                // Undoes what init set up (share schedule, whitelist flag, card state and stage
                // protection) before the process is killed.
                if (msg.what == 1) {
                    WirelessLogUtils.logDebugIfEnabled("WS_WifiApCyraTo", "exitProcess")
                    ShareHelper.cancelSchedule(appContext)
                    CommonUtils.setNeedAddWhitelistBySeed(appContext, 0)
                    SoftApCardController.getInstance().clear()
                    CommonUtils.removeStageProtectIfUnset(appContext)
                    exitProcess(0)
                } else if (msg.what == 3) {
                    WirelessLogUtils.logDebugIfEnabled("WS_WifiApCyraTo", "not support seed card, exitProcess")
                    exitProcess(0)
                }
            }
        }
    }

    fun init(context: Context?) {
        if (context == null) {
            WirelessLogUtils.logDebugIfEnabled("WS_WifiApCyraTo", "init context is null, return ")
            return
        }
        if (hasInit.get()) {
            WirelessLogUtils.logDebugIfEnabled("WS_WifiApCyraTo", "mHasInit, no need init again")
            return
        }

        if (LocalSeedlingTool.isSupportSoftAp(context)) {
            // Cancels an unsupported-exit message that an earlier init queued.
            if (exitHandler.hasMessages(3)) {
                exitHandler.removeMessages(3)
            }
            this.appContext = context
            WirelessLogUtils.logDebugIfEnabled("WS_WifiApCyraTo", "init")
            ShareHelper.cancelSchedule(appContext)
            addWhitelistAndSchedule(context)
            SoftApCardController.getInstance().init(context)

            hasInit.compareAndSet(false, true)
            return
        }
        WirelessLogUtils.logDebugIfEnabled("WS_WifiApCyraTo", "not support seedling card, return")
        // The process is not killed at once: a supported init within 60 s removes this message.
        exitHandler.sendEmptyMessageDelayed(3, 60000L)
    }

    fun addWhitelistAndSchedule(context: Context) {
        WirelessLogUtils.logDebugIfEnabled("WS_WifiApCyraTo", "addWhitelistAndBeginSchedule")
        CommonUtils.setNeedAddWhitelistBySeed(context, 1)
        // Passes 5400000 (3600000 + 1800000) as the stage-protection timeout.
        CommonUtils.addStageProtectWithTimeout(context, 3600000 + 1800000L)
        ShareHelper.beginSchedule(context)
    }

    fun sendRefreshBroadcast(context: Context?) {
        // Returns silently when there is no context or no soft AP support; otherwise the broadcast
        // is restricted to this package and sent with the given permission.
        if (context == null || !LocalSeedlingTool.isSupportSoftAp(context)) {
            return
        }
        WirelessLogUtils.logDebugIfEnabled("WS_WifiApCyraTo", "sendBroadcastRefreshSeedProcess")
        val intent = Intent("com.oplus.wirelesssettings.action.REFRESH_SEED")
        intent.setPackage("com.oplus.wirelesssettings")
        CommonUtils.sendBroadcastWithPermissionSafely(context, intent, "oplus.permission.OPLUS_COMPONENT_SAFE")
    }

    fun cleanExitProcess() {
        WirelessLogUtils.logDebugIfEnabled("WS_WifiApCyraTo", "cleanExitProcess")
        // Only removes the pending delayed exit. No cleanup runs, and a queued what 3 exit stays
        // in place.
        exitHandler.removeMessages(1)
    }

    fun delayExitProcess() { // only in the seed process: exits after 60 s unless cancelled or delayed again
        WirelessLogUtils.logDebugIfEnabled("WS_WifiApCyraTo", "exitProcessDelay")
        val processName = Application.getProcessName()
        // No what 1 exit is ever queued outside the seed process.
        if (processName == "com.oplus.wirelesssettings:seed") {
            exitHandler.removeMessages(1)
            exitHandler.sendEmptyMessageDelayed(1, 60000L)
        }
    }

    fun updateCard() {
        WirelessLogUtils.logDebugIfEnabled("WS_WifiApCyraTo", "updateCard")
        // The card is pushed only while the controller reports the hidden AP status-bar flag as
        // set.
        if (SoftApCardController.getInstance().getHideApStatusBarStatus()) {
            SoftApCardController.getInstance().updateCard(SoftApCardController.getInstance().getSeedlingCard())
        }
    }
}
