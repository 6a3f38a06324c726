// Stand-in for the callback interface of the device's virtual data service (com.oplus.nas): receives the service's sharing flags.
package virtualdata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface VirtualDataApiBinder extends IInterface {
    void onVirtualDataFlagsChanged(int flags) throws RemoteException;

    /** A callback object living in this process; the service calls it through its binder. */
    abstract class Stub extends Binder implements VirtualDataApiBinder {
        public static final String DESCRIPTOR = "virtualdata.VirtualDataApiBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
