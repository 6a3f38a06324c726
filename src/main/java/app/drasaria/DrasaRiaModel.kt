/*
 * Parcelable messages for an assistant API exchange: a request names an API and lists named string
 * arguments, and a result pairs a payload of spoken text and optional extras with an integer code.
 * Each writeToParcel writes its fields in a fixed order that its CREATOR reads back identically,
 * so both sides must change together; a result embeds its payload's fields inline before the code.
 */
package app.drasaria

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/** One named argument of an assistant API call. */
class ApiParam(val name: String, val value: String?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(value)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ApiParam> {
            // A null name read back becomes an empty string, while a null value stays null.
            override fun createFromParcel(source: Parcel) = ApiParam(source.readString() ?: "", source.readString())
            override fun newArray(size: Int) = arrayOfNulls<ApiParam>(size)
        }
    }
}

/** An assistant's request: the API name and its arguments. */
class DrasaRiaRequest(val apiName: String, val params: List<ApiParam>) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(apiName)
        // The list goes out as a size followed by each ApiParam, and readTypedList reads that
        // layout back through ApiParam.CREATOR.
        dest.writeTypedList(params)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DrasaRiaRequest> {
            override fun createFromParcel(source: Parcel): DrasaRiaRequest {
                val name = source.readString() ?: ""
                val params = ArrayList<ApiParam>()
                source.readTypedList(params, ApiParam.CREATOR)
                return DrasaRiaRequest(name, params)
            }

            override fun newArray(size: Int) = arrayOfNulls<DrasaRiaRequest>(size)
        }
    }
}

/** What the assistant shows or speaks: the spoken text and any extra data. */
class DrasaRiaPayload(val item: Item, val extras: Bundle?) : Parcelable {
    class Item(val speakText: String? = null)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        /**
         * Only the item's speak text is written; creation wraps that string in a new Item.
         */
        dest.writeString(item.speakText)
        dest.writeBundle(extras)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DrasaRiaPayload> {
            // Reads with this class's loader so that parcelable classes of this app inside the
            // extras can be resolved.
            override fun createFromParcel(source: Parcel) =
                DrasaRiaPayload(Item(source.readString()), source.readBundle(DrasaRiaPayload::class.java.classLoader))
            override fun newArray(size: Int) = arrayOfNulls<DrasaRiaPayload>(size)
        }
    }
}

/** The answer to a request: its payload and a result code (0 success). */
class DrasaRiaResult(val payload: DrasaRiaPayload, val code: Int) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Payload fields go first, then the code, matching createFromParcel, which runs the
        // payload CREATOR before readInt.
        payload.writeToParcel(dest, flags)
        dest.writeInt(code)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DrasaRiaResult> {
            override fun createFromParcel(source: Parcel) =
                DrasaRiaResult(DrasaRiaPayload.CREATOR.createFromParcel(source), source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<DrasaRiaResult>(size)
        }
    }
}
