package app.range

/**
 * A range of values of type `Int`.
 */
public class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {

    override fun isEmpty(): Boolean = first > last

    /**
     * Any two empty ranges are equal whatever their bounds, e.g. 5..2 equals 1..0, so hashCode
     * gives -1 for all of them.
     */
    override fun equals(other: Any?): Boolean =
            other is IntRange && (isEmpty() && other.isEmpty() ||
                                   first == other.first && last == other.last)

    override fun hashCode(): Int =
            if (isEmpty()) -1 else (31 * first + last)

    override fun toString(): String = "$first..$last"

    /**
     * The minimum value in the range.
     */
    public val start: Int get() = first

    /**
     * The maximum value in the range (inclusive).
     */
    public val endInclusive: Int get() = last

    /**
     * Always false when the range is empty.
     */
    public operator fun contains(value: Int): Boolean {
        return (start <= value && value <= endInclusive)
    }
	
	companion object {
        /** An empty range of values of type Int. */
        public val EMPTY: IntRange = IntRange(1, 0)
    }
}
