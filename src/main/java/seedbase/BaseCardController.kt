package seedbase

import android.content.Context
import com.oplus.pantanal.seedling.bean.SeedlingCard
import org.json.JSONObject

/**
 * Keeps what a card controller shares: the context it was set up with, the card the host last
 * named and the data last sent to it.
 */
abstract class BaseCardController {
    @Volatile
    private var context: Context? = null

    @Volatile
    private var seedlingCard: SeedlingCard? = null

    @Volatile
    private var cardData: JSONObject? = null

    abstract fun init(context: Context?)

    abstract fun sendSeedingIntentToPantanal(context: Context?, start: Boolean, cb: ((String, Int, Boolean) -> Unit)?)

    abstract fun updateCard(card: SeedlingCard?)

    fun getContext(): Context? = context

    /** The application context is kept, so a controller never holds an activity or a service. */
    fun setContext(context: Context?) {
        this.context = context?.applicationContext ?: context
    }

    fun getSeedlingCard(): SeedlingCard? = seedlingCard

    /** Remembers the card the host asks data for, so later state changes update that card. */
    fun updateCardData(card: SeedlingCard?) {
        if (card != null) {
            seedlingCard = card
        }
    }

    fun getCardData(): JSONObject? = cardData

    fun setCardData(data: JSONObject?) {
        cardData = data
    }
}
