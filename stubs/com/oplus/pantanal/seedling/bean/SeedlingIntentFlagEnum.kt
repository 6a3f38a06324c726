// Stand-in for the card SDK's intent flag: a seedling intent starts or ends the card's business.
package com.oplus.pantanal.seedling.bean

enum class SeedlingIntentFlagEnum(val value: Int) {
    START(1),
    END(2)
}
