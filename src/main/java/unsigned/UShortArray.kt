/*
 * Wraps a ShortArray as a read-only Collection of UShort values, with every member forwarding the
 * raw storage to a static companion function. Elements are matched on their raw short bits, and
 * iteration boxes each one through UShort.box using a cursor owned by each iterator.
 */
package unsigned

/**
 * A read-only collection of UShorts backed by a `short[]` storage array.
 */
class UShortArray internal constructor(val storage: ShortArray) : Collection<UShort> {

    companion object {
        @JvmStatic
        fun containsImpl(storage:ShortArray, element: Short): Boolean = (storage.contains(element))

        /**
         * Returns true for an empty collection; an element that is not a UShort, possible only
         * through unchecked or Java callers, makes it false, and each check scans storage
         * linearly.
         */
        @JvmStatic
        fun containsAllImpl(storage: ShortArray, elements: Collection<UShort>): Boolean =
            elements.all { it is UShort && containsImpl(storage, it.data) }

        @JvmStatic
        fun equalsImpl(storage: ShortArray, other: Any?): Boolean {
            if (other !is UShortArray) return false
            if (storage != other.storage) return false
            return true
        }

        @JvmStatic
        fun lengthOf(storage: ShortArray): Int = storage.size

        /**
         * Hash comes from the element values, not the array's identity.
         */
        @JvmStatic
        fun hashCodeImpl(storage: ShortArray): Int =
            storage.contentHashCode()

        @JvmStatic
        fun isEmptyImpl(storage: ShortArray): Boolean = (storage.isEmpty())

        @JvmStatic
        fun iteratorImpl(storage: ShortArray): Iterator<UShort> = UShortArrayIterator(storage)

        @JvmStatic
        fun toStringImpl(storage: ShortArray): String =
            "UShortArray(storage=${storage.contentToString()})"
    }

    /**
     * Returns true if [other] is a UShortArray over the same storage array.
     */
    override fun equals(other: Any?): Boolean = equalsImpl(storage, other)

    override fun hashCode(): Int = hashCodeImpl(storage)

    override fun toString(): String = toStringImpl(storage)

    /**
     * Size goes through count and lengthOf, ending at storage.size.
     */
    override val size: Int
        get() = count()

    override fun contains(element: UShort): Boolean {
        // Compares the raw short data, so matching is on bits and needs no unsigned conversion.
        return containsElement(element.data)
    }

    fun count(): Int {
        return lengthOf(storage)
    }

    fun containsElement(element: Short): Boolean {
        return containsImpl(storage, element)
    }

    override fun containsAll(elements: Collection<UShort>): Boolean {
        return containsAllImpl(storage, elements)
    }

    override fun isEmpty(): Boolean {
        return isEmptyImpl(storage)
    }

    override fun iterator(): Iterator<UShort> {
        return iteratorImpl(storage)
    }

    private class UShortArrayIterator(private val array: ShortArray) : Iterator<UShort> {

        private var index = 0

        override fun hasNext(): Boolean = index < array.size

        override fun next(): UShort {
            return UShort.box(nextUShort())
        }

        fun nextUShort(): Short {
            // Past the end it throws NoSuchElementException carrying the index, and index is not
            // advanced, so later calls throw again.
            if (index < array.size) return UShort.constructorImpl(array[index++])
            else throw NoSuchElementException(index.toString())
        }
    }
}
