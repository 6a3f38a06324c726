// Stand-in for the vendor's telephony callback extension: the base of callbacks registered with OplusTelephonyManager, with the virtual-communication state listener.
package android.telephony;

import com.oplus.virtualcomm.VirtualCommServiceState;

public class TelephonyCallbackExt {

    public interface VirtualCommServiceStateListener {
        void onVirtualcommServiceStateChanged(VirtualCommServiceState state);
    }
}
