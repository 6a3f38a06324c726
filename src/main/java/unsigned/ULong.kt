/*
 * Wraps a signed Long whose bits are read as unsigned. toString prints -1 as 18446744073709551615,
 * and equality and hashing compare the raw bits.
 */
package unsigned

/**
 * A 64-bit unsigned integer value.
 */
class ULong private constructor(
    @PublishedApi
    internal val data: Long
) {

    companion object {
        @JvmStatic
        fun box(l: Long): ULong = ULong(l)

        @JvmStatic
        fun constructorImpl(l: Long): Long = l
    }

    override fun equals(other: Any?): Boolean = other is ULong && data == other.data

    override fun hashCode(): Int = data.hashCode()

    override fun toString(): String = java.lang.Long.toUnsignedString(data)
}
