package virtualdata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The virtual data service: the paired device's name, the sharing flags, and callback
 * registration. Transactions: 1 peerName, 2 getVirtualFlags, 3 registerCallback, 4 unregisterCallback.
 */
public interface IVirtualDataApi extends IInterface {
    String DESCRIPTOR = "virtualdata.IVirtualDataApi";

    String peerName() throws RemoteException;

    int getVirtualFlags() throws RemoteException;

    void registerCallback(VirtualDataApiBinder callback) throws RemoteException;

    void unregisterCallback(VirtualDataApiBinder callback) throws RemoteException;

    abstract class Stub extends Binder implements IVirtualDataApi {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVirtualDataApi asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVirtualDataApi ? (IVirtualDataApi) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < 1 || code > 4) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1:
                    String name = peerName();
                    reply.writeNoException();
                    reply.writeString(name);
                    return true;
                case 2:
                    int value = getVirtualFlags();
                    reply.writeNoException();
                    reply.writeInt(value);
                    return true;
                case 3:
                    registerCallback(VirtualDataApiBinder.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    unregisterCallback(VirtualDataApiBinder.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
        }

        private static class Proxy implements IVirtualDataApi {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            private Parcel call(int code, IBinder callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (callback != null) {
                        data.writeStrongBinder(callback);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public String peerName() throws RemoteException {
                Parcel reply = call(1, null);
                String name = reply.readString();
                reply.recycle();
                return name;
            }

            @Override
            public int getVirtualFlags() throws RemoteException {
                Parcel reply = call(2, null);
                int value = reply.readInt();
                reply.recycle();
                return value;
            }

            @Override
            public void registerCallback(VirtualDataApiBinder callback) throws RemoteException {
                call(3, callback.asBinder()).recycle();
            }

            @Override
            public void unregisterCallback(VirtualDataApiBinder callback) throws RemoteException {
                call(4, callback.asBinder()).recycle();
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
