/*
 * Holds a Short and reads its 16 bits as unsigned for ordering and text, while equality and
 * hashing use the raw short.
 */
package unsigned

/**
 * A 16-bit unsigned integer value.
 */
class UShort private constructor(
    @PublishedApi
    internal val data: Short
) : Comparable<UShort> {

    companion object {
        @JvmStatic
        fun box(s: Short): UShort {
            return UShort(s)
        }

        @JvmStatic
        fun constructorImpl(s: Short): Short {
            return s
        }

        @JvmStatic
        fun hashCodeImpl(s: Short): Int {
            return s.hashCode()
        }

        @JvmStatic
        fun equalsImpl(s: Short, other: Any?): Boolean {
            if (other !is UShort) {
                return false
            }
            return s == other.data
        }

        @JvmStatic
        fun toStringImpl(s: Short): String {
            // Masking with 0xFFFF drops sign extension: a stored -1 prints as 65535.
            return (s.toInt() and 0xFFFF).toString()
        }
    }

    /**
     * Both sides are masked first, so a stored -32768 compares as 32768 and ranks above 32767.
     */
    override fun compareTo(other: UShort): Int =
        (data.toInt() and 0xFFFF).compareTo(other.data.toInt() and 0xFFFF)

    override fun equals(other: Any?): Boolean = equalsImpl(data, other)

    override fun hashCode(): Int = hashCodeImpl(data)

    override fun toString(): String = toStringImpl(data)
}
