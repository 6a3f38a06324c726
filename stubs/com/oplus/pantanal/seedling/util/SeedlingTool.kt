// Stand-in for the card SDK's tool: the device's system features say what the card host supports; the intents, card data and options the app sends are kept as the host's record.
package com.oplus.pantanal.seedling.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object SeedlingTool {
    const val FEATURE_SEEDLING_CARD = "com.oplus.pantanal.seedling.card"
    const val FEATURE_FLUID_CLOUD = "com.oplus.pantanal.seedling.fluid_cloud"
    const val FEATURE_SYSTEM_SEND_INTENT = "com.oplus.pantanal.seedling.system_intent"

    private val sentIntents = CopyOnWriteArrayList<SeedlingIntent>()
    private val cardData = ConcurrentHashMap<String, JSONObject>()
    private val cardOptions = ConcurrentHashMap<String, SeedlingCardOptions>()

    @Volatile
    private var resultActions: List<String> = emptyList()

    private fun hasFeature(context: Context, feature: String): Boolean =
        context.packageManager.hasSystemFeature(feature)

    @JvmStatic
    fun isSupportSeedlingCard(context: Context): Boolean = hasFeature(context, FEATURE_SEEDLING_CARD)

    @JvmStatic
    fun isSupportFluidCloud(context: Context): Boolean = hasFeature(context, FEATURE_FLUID_CLOUD)

    /** The host answers the asynchronous query on the main thread. */
    @JvmStatic
    fun isSupportFluidCloud(context: Context, callBack: (Boolean) -> Unit) {
        val supported = isSupportFluidCloud(context)
        Handler(Looper.getMainLooper()).post { callBack(supported) }
    }

    @JvmStatic
    fun isSupportSystemSendIntent(context: Context): Boolean = hasFeature(context, FEATURE_SYSTEM_SEND_INTENT)

    @JvmStatic
    fun registerResultCallBack(context: Context, actions: Array<String>) {
        resultActions = actions.toList()
    }

    @JvmStatic
    fun unRegisterResultCallBack(context: Context) {
        resultActions = emptyList()
    }

    @JvmStatic
    fun sendSeedling(context: Context, intent: SeedlingIntent) {
        sendSeedling(context, intent, null)
    }

    /** The host takes the intent when it shows cards of either kind, and reports the outcome to the callback. */
    @JvmStatic
    fun sendSeedling(context: Context, intent: SeedlingIntent, callBack: IIntentResultCallBack?) {
        val accepted = isSupportFluidCloud(context) || isSupportSystemSendIntent(context)
        if (accepted) {
            sentIntents.add(intent)
        }
        if (callBack != null && resultActions.contains(intent.action)) {
            callBack.onIntentResult(intent.action, intent.flag.value, accepted)
        }
    }

    @JvmStatic
    fun updateAllCardData(card: SeedlingCard, data: JSONObject?, options: SeedlingCardOptions?) {
        if (data != null) cardData[card.seedlingCardId] = data else cardData.remove(card.seedlingCardId)
        if (options != null) cardOptions[card.seedlingCardId] = options else cardOptions.remove(card.seedlingCardId)
    }

    /** The intents the host took, oldest first. */
    @JvmStatic
    fun getSentIntents(): List<SeedlingIntent> = ArrayList(sentIntents)

    /** The data last sent for the card, or null. */
    @JvmStatic
    fun getCardData(seedlingCardId: String): JSONObject? = cardData[seedlingCardId]

    @JvmStatic
    fun getCardOptions(seedlingCardId: String): SeedlingCardOptions? = cardOptions[seedlingCardId]

    /** Forgets the host's record, as a restarted card host would. */
    @JvmStatic
    fun reset() {
        sentIntents.clear()
        cardData.clear()
        cardOptions.clear()
        resultActions = emptyList()
    }
}
