package parser

import com.oplus.pantanal.seedling.bean.SeedlingCard
import org.json.JSONObject
import seedling.SeedlingCardEvent

/**
 * Reads a card event from its UTF-8 JSON form: the card id, the action and its parameters.
 */
object SeedlingCardEventParser {
    private const val KEY_CARD_ID = "seedlingCardId"
    private const val KEY_ACTION = "action"
    private const val KEY_PARAMS = "params"

    @JvmStatic
    fun parse(data: ByteArray): SeedlingCardEvent {
        val json = JSONObject(String(data, Charsets.UTF_8))
        return SeedlingCardEvent(
            SeedlingCard.build(json.getString(KEY_CARD_ID)),
            json.getInt(KEY_ACTION),
            json.optJSONObject(KEY_PARAMS) ?: JSONObject()
        )
    }
}
