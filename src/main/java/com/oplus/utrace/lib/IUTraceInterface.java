/*
 * Defines a Binder interface with a single call, addTrace, that hands a UTraceRecord across a
 * process boundary. Stub.asInterface returns the local implementation when the binder lives in the
 * caller's process and otherwise wraps it in Proxy. Proxy marshals the record into a request
 * Parcel, sends transaction code 1, and rethrows any exception that the remote side wrote into the
 * reply. ParcelableHelper prefixes the record with a presence marker so the receiver can tell a
 * null record from a real one.
 */
package com.oplus.utrace.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IUTraceInterface extends IInterface {
    String DESCRIPTOR = "com.oplus.utrace.lib.IUTraceInterface";

    class ParcelableHelper {
        /**
         * Writes 1 followed by the object's own fields, or only 0 for null, so the reading side
         * must read the int before deciding whether to unparcel a record.
         */
        private static <T extends Parcelable> void writeNullableParcelable(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    void addTrace(UTraceRecord record) throws RemoteException;

    public static abstract class Stub extends Binder implements IUTraceInterface {
        public static IUTraceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface("com.oplus.utrace.lib.IUTraceInterface");
            // A local interface that is not an IUTraceInterface is treated like a remote binder
            // and gets wrapped in a Proxy.
            if (iInterface == null || !(iInterface instanceof IUTraceInterface)) {
                return new Proxy(obj);
            }
            return (IUTraceInterface) iInterface;
        }

        private static class Proxy implements IUTraceInterface {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void addTrace(UTraceRecord record) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.utrace.lib.IUTraceInterface");
                    ParcelableHelper.writeNullableParcelable(obtain, record, 0);
                    // Flag 0 makes this a normal two-way call, so it blocks until the remote side
                    // has filled the reply parcel.
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    // Both parcels go back to the pool in finally, so they are released even when
                    // transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
