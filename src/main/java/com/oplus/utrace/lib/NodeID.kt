/*
 * Identifies a node in a call chain by a span id and a sequence number, and can be passed through
 * a Parcel. writeToParcel writes the string and then the int, and the Parcel constructor reads
 * them back in that same order. getSpanID returns either the bare id or the combined
 * "spanID@sequence" form.
 */
package com.oplus.utrace.lib

import android.os.Parcel
import android.os.Parcelable

/**
 * 调用链节点
 * @property spanID String span id
 * @property sequence Int NodeID排序
 */
data class NodeID(
    private val spanID: String,
    private val sequence: Int // 用来判断call chain 的顺序
): Parcelable {
    /**
     * This is built on first use and then reused; for example, span id "a1" with sequence 3 gives
     * "a1@3".
     */
    private val spanIDWithSequence: String by lazy {
        "$spanID@$sequence"
    }

    /**
     * If the Parcel holds a null string, the !! here throws a NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(spanID)
        parcel.writeInt(sequence)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun getSpanID(withSequence: Boolean = false ):String{

        return if (withSequence){
            spanIDWithSequence
        } else{
            spanID
        }
    }

    /**
     * The companion object is named CREATOR, so the Parcelable machinery finds it as the static
     * CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<NodeID> {
        override fun createFromParcel(parcel: Parcel): NodeID {
            return NodeID(parcel)
        }

        override fun newArray(size: Int): Array<NodeID?> {
            return arrayOfNulls(size)
        }
    }
}
