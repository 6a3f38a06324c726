// Stand-in for the device's virtual data service interface (com.oplus.nas): the paired peer's name, the sharing flags and flag callbacks.
package virtualdata;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVirtualDataApi extends IInterface {
    String peerName() throws RemoteException;

    int getVirtualFlags() throws RemoteException;

    void registerCallback(VirtualDataApiBinder callback) throws RemoteException;

    void unregisterCallback(VirtualDataApiBinder callback) throws RemoteException;

    abstract class Stub {
        public static final String DESCRIPTOR = "virtualdata.IVirtualDataApi";

        /**
         * The service object behind the binder when it lives in this process; null otherwise,
         * since the service's wire protocol is the device's own.
         */
        public static IVirtualDataApi asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVirtualDataApi ? (IVirtualDataApi) local : null;
        }
    }
}
