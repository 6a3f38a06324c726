/*
 * Wraps a LongArray as a read-only Collection of ULong values. The companion holds each behaviour
 * as a static function over the raw storage, and every instance member just forwards storage to
 * it, so the wrapper keeps no state beyond the array. Iteration walks the array with a fresh
 * cursor per iterator() call and boxes each element through ULong.box.
 */
package unsigned

/**
 * A read-only collection of ULongs backed by a `long[]` storage array.
 */
class ULongArray internal constructor(val storage: LongArray) : Collection<ULong> {

    companion object {
        @JvmStatic
        fun containsImpl(storage: LongArray, element: Long): Boolean = (storage.contains(element))

        /**
         * True for an empty collection; any element that is not a ULong, which only unchecked or
         * Java callers can pass, makes it false. Each check scans storage linearly.
         */
        @JvmStatic
        fun containsAllImpl(storage: LongArray, elements: Collection<ULong>): Boolean =
            elements.all { it is ULong && containsImpl(storage, it.data) }

        @JvmStatic
        fun equalsImpl(storage: LongArray, other: Any?): Boolean {
            if (other !is ULongArray) return false
            if (storage != other.storage) return false
            return true
        }

        @JvmStatic
        fun lengthOf(storage: LongArray): Int = storage.size

        /**
         * Hash comes from the element values, not from the array's identity.
         */
        @JvmStatic
        fun hashCodeImpl(storage: LongArray): Int =
            storage.contentHashCode()

        @JvmStatic
        fun isEmptyImpl(storage: LongArray): Boolean = (storage.isEmpty())

        @JvmStatic
        fun iteratorImpl(storage: LongArray): Iterator<ULong> = ULongArrayIterator(storage)

        @JvmStatic
        fun toStringImpl(storage: LongArray): String = "ULongArray(storage=${storage.contentToString()})"

    }

    /**
     * Returns true if [other] is a ULongArray over the same storage array.
     */
    override fun equals(other: Any?): Boolean = equalsImpl(storage, other)

    override fun hashCode(): Int = hashCodeImpl(storage)

    override fun toString(): String = toStringImpl(storage)

    override val size: Int
        get() = count()

    override fun contains(element: ULong): Boolean {
        return containsElement(element.data)
    }

    fun count(): Int {
        return lengthOf(storage)
    }

    fun containsElement(element: Long): Boolean {
        return containsImpl(storage, element)
    }

    override fun containsAll(elements: Collection<ULong>): Boolean {
        return containsAllImpl(storage, elements)
    }

    override fun isEmpty(): Boolean {
        return isEmptyImpl(storage)
    }

    override fun iterator(): Iterator<ULong> {
        return iteratorImpl(storage)
    }

    private class ULongArrayIterator(private val array: LongArray) : Iterator<ULong> {

        /**
         * Position of the next element; it only advances on a successful read.
         */
        private var index = 0

        override fun hasNext(): Boolean = index < array.size

        override fun next(): ULong {
            return ULong.box(nextULong())
        }

        fun nextULong(): Long {
            // Past the end it throws NoSuchElementException whose message is the index, e.g. "3"
            // for a three-element array.
            if (index < array.size) return ULong.constructorImpl(array[index++])
            else throw NoSuchElementException(index.toString())
        }
    }
}
