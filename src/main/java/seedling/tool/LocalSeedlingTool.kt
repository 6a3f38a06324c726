/*
 * Wraps SeedlingTool calls so that a null context or any thrown Throwable yields false or a logged
 * no-op instead of a crash. Soft AP card support is resolved lazily: the first isSupportSoftAp
 * call returns false and starts a coroutine that checks OS14 fluid cloud support on the IO
 * dispatcher, falling back to the OS13.2 seedling checks, then stores the result on the main
 * thread. supportSoftAp and softApQueried hold that shared result, and once the flag is set later
 * calls return the cached value. In the seed process a true result also initializes
 * WifiApSeedManager, and card sends are posted to a background thread.
 */
package seedling.tool

import android.app.Application
import android.content.Context
import android.os.RemoteException
import com.android.settingslib.utils.ThreadUtils
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import cyrato.WifiApSeedManager
import java.util.concurrent.atomic.AtomicBoolean

object LocalSeedlingTool {

    private const val TAG = "WS_LocalSeedlingTool"

    // Set once a soft AP support result is known
    private val softApQueried = AtomicBoolean(false)

    /**
     * Written on the main thread both by the coroutine in querySupportSoftApCardBackground and by
     * the async fluid cloud callback, so a later callback result can replace the coroutine's
     * value.
     */
    @JvmField
    var supportSoftAp: Boolean = false

    @JvmStatic
    private fun isSupportFluidCloudOs14(context: Context?): Boolean {
        if (context == null) return false
        return try {
            // The && short-circuits, so checkFluidCloudSupport, with its possible callback
            // registration, only runs when the fluid entry feature is on.
            val mIsSystemSeedOff = FeatureOption.isSupportFluidEntry() && checkFluidCloudSupport(context)
            WirelessLogUtils.logDebugIfEnabled(TAG, "isSupportFluidCloud OS14+ : $mIsSystemSeedOff")
            mIsSystemSeedOff
        } catch (e: Throwable) {
            false
        }
    }

    @JvmStatic
    private fun isSupportFluidCloudOs132(context: Context?): Boolean {
        if (context == null) return false
        return try {
            // All three checks must pass, and they short-circuit left to right, so SeedlingTool is
            // not queried when system seeding is disabled.
            val isSupport =
                 !FeatureOption.isSystemSeedingDisable() && isSupportSeedlingCard(
                    context
                ) && SeedlingTool.isSupportSystemSendIntent(context)
            WirelessLogUtils.logDebugIfEnabled(TAG, "isSupportFluidCloud OS13.2 : $isSupport")
            isSupport
        } catch (e: Throwable) {
            WirelessLogUtils.logError(TAG, "isHotspotSupportSystemSend failed ${e.message}")
            false
        }
    }

    @JvmStatic
    private fun checkFluidCloudSupport(context: Context?): Boolean {
        if (context == null) return false

        return try {
            val isSupport = SeedlingTool.isSupportFluidCloud(context)
            // When the synchronous answer is false, an async query is registered whose later
            // result overwrites supportSoftAp and sets the cached flag, while this call still
            // returns false for now.
            if (!isSupport) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "not SupportFluidCloud, register callback")
                queryFluidCloudSupport(context) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "isSupportFluidCloudCallBack : $it")
                    ThreadUtils.postOnMainThread {
                        supportSoftAp = it
                        softApQueried.compareAndSet(false, true)

                        val curProcessName = Application.getProcessName()

                        // WifiApSeedManager is initialized only for a true result inside the seed
                        // process, matching the same check after the background query.
                        if (supportSoftAp && curProcessName == "com.oplus.wirelesssettings:seed") {
                            WifiApSeedManager.instance.init(context)
                        }
                    }
                }
            }
            isSupport
        } catch (e: Throwable) {
            WirelessLogUtils.logError(TAG, "isSupportFluidCloud failed: ${e.message}")
            false
        }
    }


    @JvmStatic
    private fun isSupportSeedlingCard(context: Context?): Boolean {
        if (context == null) return false
        return try {
            var isSupportSeedlingCard = SeedlingTool.isSupportSeedlingCard(context)
            WirelessLogUtils.logDebugIfEnabled(TAG, "isSupportSeedlingCard : $isSupportSeedlingCard")
            isSupportSeedlingCard
        } catch (e: Throwable) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "isSupportSeedlingCard get error:" + e.message)
            false
        }
    }

    @JvmStatic
    fun isSupportSoftAp(context: Context?): Boolean {

        if (context == null) return false

        // Each call made before the flag is set returns false and starts another background query,
        // so callers must call again later to see the real answer.
        if (softApQueried.get()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "isSupportSoftAp return $supportSoftAp")
            return supportSoftAp
        }
        querySupportSoftApCardBackground(context)
        WirelessLogUtils.logDebugIfEnabled(TAG, "isSupportSoftAp not get Now, return false")
        return false

    }

    private fun querySupportSoftApCardBackground(context: Context?) {
        if (context == null) return
        // A new Main scope is created per call; the checks themselves switch to IO inside
        // transformGetSupportSoftApSeed and resume here on the main thread to publish the result.
        CoroutineScope(Dispatchers.Main).launch {
            supportSoftAp = transformGetSupportSoftApSeed(context)
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "result return, querySupportSoftApCardBackground: $supportSoftAp"
            )
            // The flag is set after supportSoftAp is assigned, so a reader that sees the flag also
            // sees the stored result.
            softApQueried.compareAndSet(false, true)

            val curProcessName = Application.getProcessName()

            if (supportSoftAp && curProcessName == "com.oplus.wirelesssettings:seed") {
                WifiApSeedManager.instance.init(context)
            }
        }

    }

    @JvmStatic
    fun queryFluidCloudSupport(context: Context?, callBack: (result: Boolean) -> Unit) {
        if (context == null) return
        try {
            // The callback is handed straight to SeedlingTool; a synchronous throw is only logged.
            SeedlingTool.isSupportFluidCloud(context, callBack);
        } catch (e: Throwable) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "isSupportFluidCloud get error:" + e.message
            );
        }
    }

    /**
     * Pairs with unRegisterResultCallBack, which removes the registration for the same context.
     */
    @JvmStatic
    fun registerResultCallBack(context: Context?, iIntentBackList: Array<String>) {
        if (context == null) return
        try {
            SeedlingTool.registerResultCallBack(context, iIntentBackList)
        } catch (e: Throwable) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "registerResultCallBack get error:" + e.message
            );
        }
    }

    @JvmStatic
    fun sendSeedling(context: Context?, intent: SeedlingIntent?) {
        if (context == null) return

        if (intent == null) return
        // Returns at once; the send happens on a background thread and any error there is only
        // logged, so callers get no failure signal.
        ThreadUtils.postOnBackgroundThread {
            try {
                SeedlingTool.sendSeedling(context, intent);

            } catch (e: Throwable) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "sendSeedling get error:" + e.message
                );
            }
        }
    }

    @JvmStatic
    fun sendSeedlings(
        context: Context?,
        intent: SeedlingIntent?,
        callBack: IIntentResultCallBack
    ) {
        if (context == null) return
        if (intent == null) return
        // Same as sendSeedling, but results are delivered through callBack, which is not invoked
        // by this code when the send throws.
        ThreadUtils.postOnBackgroundThread {
            try {
                SeedlingTool.sendSeedling(context, intent, callBack);

            } catch (e: Throwable) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "sendSeedlings get error:" + e.message
                );
            }
        }

    }

    private suspend fun transformGetSupportSoftApSeed(context: Context?): Boolean {
        return withContext(Dispatchers.IO) {
            var result = false

            try {
                // OS14 support is checked first and the OS13.2 path only runs when it is false;
                // both helpers already catch Throwable, so this catch rarely applies.
                result = isSupportFluidCloudOs14(context) || isSupportFluidCloudOs132(context)
                WirelessLogUtils.logDebugIfEnabled(TAG, "transformGetSupportSoftApSeed $result")
            } catch (e: RemoteException) {
                WirelessLogUtils.logError(
                    TAG,
                    "transformGetSupportSoftApSeed: exception ${e.message}"
                )
            }

            result
        }
    }

    @JvmStatic
    fun unRegisterResultCallBack(context: Context?) {
        if (context == null) return
        try {
            SeedlingTool.unRegisterResultCallBack(context);
        } catch (e: Throwable) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "unRegisterResultCallBack get error:" + e.message
            );
        }
    }

    @JvmStatic
    fun updateCardData(card: SeedlingCard, data: JSONObject?, option: SeedlingCardOptions?) {
        try {
            // A fresh card is built from the seedlingCardId alone, so only the id of the passed
            // card is used for the update.
            SeedlingTool.updateAllCardData(SeedlingCard.build(card.seedlingCardId), data, option)
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "updateData SeedlingCard:${SeedlingCard.build(card.seedlingCardId)}"
            );
        } catch (e: Throwable) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "updateData get error:" + e.message);
        }

    }

}
