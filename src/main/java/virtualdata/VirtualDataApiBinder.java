package virtualdata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of the virtual data service: it reports new sharing flags (transaction 1, one int).
 */
public interface VirtualDataApiBinder extends IInterface {
    String DESCRIPTOR = "virtualdata.VirtualDataApiBinder";

    void onVirtualDataFlagsChanged(int flags) throws RemoteException;

    abstract class Stub extends Binder implements VirtualDataApiBinder {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local callback when the binder lives in this process, else a proxy that transacts. */
        public static VirtualDataApiBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof VirtualDataApiBinder) {
                return (VirtualDataApiBinder) local;
            }
            return new VirtualDataApiBinder() {
                @Override
                public void onVirtualDataFlagsChanged(int flags) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeInt(flags);
                        binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                onVirtualDataFlagsChanged(data.readInt());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
