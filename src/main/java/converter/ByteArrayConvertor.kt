/*
 * Turns raw bytes into a SeedlingCardEvent by handing them to SeedlingCardEventParser; encoding
 * back to bytes is not supported and throws a RuntimeException.
 */
package converter

import parser.SeedlingCardEventParser
import seedling.SeedlingCardEvent

class ByteArrayConvertor : BidirectionalConverter<ByteArray, SeedlingCardEvent> {
    override fun decode(data: ByteArray): SeedlingCardEvent {
        return SeedlingCardEventParser.parse(data)
    }

    override fun encode(data: SeedlingCardEvent): ByteArray {
        throw RuntimeException("can not support from() method!!!")
    }
}
