/*
 * Client side of a Binder service with three calls: register a callback binder (code 1), and query
 * a pencil's state (code 2) or mode (code 3) for an address string. Stub supplies asInterface,
 * which returns an in-process implementation registered under the descriptor or else a Proxy. Each
 * Proxy call writes the interface token and then its argument, transacts, reads the exception
 * header, and recycles both Parcels in finally. The two query methods don't declare
 * RemoteException, so they rethrow it unchecked through sneakyThrow.
 */
package oplus.pencilinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PencilInfoService extends IInterface {
    void registerCallback(IBinder callback) throws RemoteException;

    int queryPencilState(String address);

    int queryPencilMode(String address);

    public abstract static class Stub extends Binder implements PencilInfoService {
        public static PencilInfoService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // This descriptor must match the one the remote side registered and checks in the
            // token.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.oplus.ipemanager.btfind.IPencilInfoInterface");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof PencilInfoService)) {
                // Both a missing local object and one of another type lead to a Proxy over the raw
                // binder.
                return new Proxy(iBinder);
            }
            return (PencilInfoService) queryLocalInterface;
        }

        private static class Proxy implements PencilInfoService {
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public void registerCallback(IBinder callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.ipemanager.btfind.IPencilInfoInterface");
                    // Sends the binder itself, so the remote side can call back into this process
                    // through it.
                    _data.writeStrongBinder(callback);
                    this.remote.transact(1, _data, _reply, 0);
                    // No result is read; this only rethrows an exception written by the service.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int queryPencilState(String address) {
                // The outer try catches every throwable, including RemoteException from transact
                // or readException, and rethrows it unchanged.
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.oplus.ipemanager.btfind.IPencilInfoInterface");
                        _data.writeString(address);
                        this.remote.transact(2, _data, _reply, 0);
                        _reply.readException();
                        // The value is read before finally runs, so recycling the reply cannot
                        // lose it.
                        return _reply.readInt();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    // sneakyThrow never returns; the throw keyword only tells the compiler this
                    // path ends.
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public int queryPencilMode(String address) {
                try {
                    int _result;
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.oplus.ipemanager.btfind.IPencilInfoInterface");
                        _data.writeString(address);
                        // Same sequence as queryPencilState but with code 3; the result is kept in
                        // a local and returned after the Parcels are recycled.
                        remote.transact(3, _data, _reply, 0);
                        _reply.readException();
                        _result = _reply.readInt();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            // Rethrows any throwable, checked ones included, without declaring it.
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is unchecked and erased, so no ClassCastException occurs and the
                // original throwable propagates as is.
                throw (T) thrown;
            }
        }
    }
}
