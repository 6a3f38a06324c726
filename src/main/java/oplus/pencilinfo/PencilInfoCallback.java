/*
 * Receiving side of a Binder callback: Stub registers itself under its descriptor and, for
 * transaction code 1, reads a string and two ints from the Parcel and passes them to onInfo, then
 * writes an empty success reply. Other codes go to Binder's default handling.
 */
package oplus.pencilinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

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
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Throws SecurityException if the sender wrote a different interface token.
                data.enforceInterface("com.oplus.ipemanager.btfind.IPencilInfoCallback");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.oplus.ipemanager.btfind.IPencilInfoCallback");
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Java evaluates arguments left to right, so the first int read becomes dev1 and
                // the second dev2; the sender must write them in that order.
                onInfo(data.readString(), data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            }
        }
    }
}
