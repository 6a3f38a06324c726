/*
 * Pairs a seedling card with an action number and JSON parameters.
 */
package seedling

import com.oplus.pantanal.seedling.bean.SeedlingCard

import org.json.JSONObject

data class SeedlingCardEvent(val card: SeedlingCard, val action: Int, val params: JSONObject)
