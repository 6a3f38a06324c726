// Stand-in for the card SDK's seedling intent: an action with a start/end flag and optional card data.
package com.oplus.pantanal.seedling.bean

import org.json.JSONObject

class SeedlingIntent(
    val action: String,
    val flag: SeedlingIntentFlagEnum,
    val data: JSONObject? = null
) {
    override fun toString(): String = "SeedlingIntent(action=$action, flag=$flag, data=$data)"
}
