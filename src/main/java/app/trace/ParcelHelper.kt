/*
 * Converts Parcelable objects to and from marshalled byte arrays and Base64 text, and builds
 * string identifiers tied to the running process. The pid is read once and cached. It feeds getTag
 * and prefixed, and it ends every generateId result, where a shared atomic counter adds a per-call
 * value before masking.
 */
package app.trace

import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import android.util.Base64
import java.util.concurrent.atomic.AtomicInteger

object ParcelHelper {
    private val idCounter = AtomicInteger()
    private val pidLazy: Int by lazy { Process.myPid() }
    private val tagLazy: String by lazy { "p_${pidLazy}" }
    private val pid: Int
        get() = pidLazy

    private val tagValue: String
        get() = tagLazy

    fun <T> fromBytes(creator: Parcelable.Creator<T>, bytes: ByteArray): T {
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        // Rewinds to the start, because unmarshall leaves the position at the end and
        // createFromParcel would otherwise read nothing.
        parcel.setDataPosition(0)
        val instance: T = creator.createFromParcel(parcel)
        parcel.recycle()
        return instance
    }

    fun getTag(): String = tagValue

    fun encodeBase64(bytes: ByteArray): String {
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    fun toBytes(parcelable: Parcelable): ByteArray {
        val parcel = Parcel.obtain()
        parcelable.writeToParcel(parcel, 0)
        val result = parcel.marshall()
        parcel.recycle()
        return result
    }

    fun decodeBase64(base64: String): ByteArray {
        return Base64.decode(base64, Base64.DEFAULT)
    }

    /**
     * The pid is zero-padded to at least five digits, so pid 42 gives "00042".
     */
    fun generateId(): String {
        // Fixed hex prefix, then the current time, a masked counter and the zero-padded pid.
        return "7f000001%d%d%05d".format(
            System.currentTimeMillis(),
            idCounter.getAndIncrement() and 0x13e7,
            pid
        )
    }

    /**
     * A null id falls back to the process tag, for example "p_1234" for pid 1234; otherwise the id
     * becomes "s_" plus the id.
     */
    fun prefixed(id: String?): String {
        return if (id == null) {
            tagValue
        } else {
            "s_$id"
        }
    }
}
