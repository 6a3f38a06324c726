/*
 * Carries one trace record across process boundaries as a Parcelable. writeToParcel writes the
 * node, then the event, then the time, and the Parcel constructor reads them back in that same
 * order, so the two must always change together.
 */
package com.oplus.utrace.lib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One trace record sent over IUTraceInterface: the node of the call chain, the event and its time.
 */
public class UTraceRecord implements Parcelable {
    private final NodeID nodeID;
    private final String event;
    private final long time;

    public UTraceRecord(NodeID nodeID, String event, long time) {
        this.nodeID = nodeID;
        this.event = event;
        this.time = time;
    }

    /**
     * Reads in write order; the two-argument readParcelable overload exists only from API 33
     * onward.
     */
    protected UTraceRecord(Parcel in) {
        this(in.readParcelable(NodeID.class.getClassLoader(), NodeID.class), in.readString(), in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(nodeID, flags);
        dest.writeString(event);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UTraceRecord> CREATOR = new Creator<UTraceRecord>() {
        @Override
        public UTraceRecord createFromParcel(Parcel in) {
            return new UTraceRecord(in);
        }

        @Override
        public UTraceRecord[] newArray(int size) {
            return new UTraceRecord[size];
        }
    };
}
