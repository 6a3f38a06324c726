package oplus.pencilinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the pencil service calls with a string and two ints.
 */
public interface PencilInfoCallback extends IInterface {
    void onInfo(String str, int dev1, int dev2);

    public abstract static class Stub extends Binder implements PencilInfoCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            this.attachInterface(this, "com.oplus.ipemanager.btfind.IPencilInfoCallback");
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // User call codes must carry this callback's descriptor token.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface("com.oplus.ipemanager.btfind.IPencilInfoCallback");
            }
            if (i == 1598968902) {
                parcel2.writeString("com.oplus.ipemanager.btfind.IPencilInfoCallback");
                return true;
            } else if (i != 1) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                // Java evaluates arguments left to right, so the reads run string, dev1, dev2.
                // This must match the order the sender writes them.
                onInfo(parcel.readString(), parcel.readInt(), parcel.readInt());
                // An empty exception header is the only reply, because onInfo returns nothing.
                parcel2.writeNoException();
                return true;
            }
        }
    }
}
