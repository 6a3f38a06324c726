package converter

/**
 * Converts between a wire form T and a value R in both directions.
 */
interface BidirectionalConverter<T, R> {
    fun decode(data: T): R

    fun encode(data: R): T
}
