// Stand-in for the card SDK's card handle: the id the card host gives one card instance.
package com.oplus.pantanal.seedling.bean

class SeedlingCard private constructor(val seedlingCardId: String) {

    override fun equals(other: Any?): Boolean = other is SeedlingCard && other.seedlingCardId == seedlingCardId

    override fun hashCode(): Int = seedlingCardId.hashCode()

    override fun toString(): String = "SeedlingCard(seedlingCardId=$seedlingCardId)"

    companion object {
        @JvmStatic
        fun build(seedlingCardId: String): SeedlingCard = SeedlingCard(seedlingCardId)
    }
}
