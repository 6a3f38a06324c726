/*
 * Extension helpers that drain a Reader into a Writer through a fixed char buffer, and read a
 * whole Reader into a String.
 */
package textio

import java.io.IOException
import java.io.Reader
import java.io.StringWriter
import java.io.Writer

@Throws(IOException::class)
fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    val buffer = CharArray(bufferSize)
    var charsRead = 0L
    var read: Int
    // Stops once read returns a negative count at end of stream; the total of chars copied is
    // returned.
    while (this.read(buffer).also { read = it } >= 0) {
        out.write(buffer, 0, read)
        charsRead += read
    }
    return charsRead
}

@Throws(IOException::class)
fun Reader.readText(): String {
    val buffer = StringWriter()
    copyTo(buffer)
    return buffer.toString()
}
