// Stand-in for the vendor's telephony extension: whether the device declares virtual communication, its service state, kept in Settings.Global "virtual_comm_state" (0 = on), with listeners told of its changes; the operator code of the cell a slot's modem camps on, from TelephonyManager.
package android.telephony;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.oplus.virtualcomm.VirtualCommServiceState;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

public class OplusTelephonyManager {
    private static final String VIRTUAL_COMM_STATE = "virtual_comm_state";
    private static final String VIRTUAL_COMM_FEATURE = "oplus.software.radio.virtualcomm_support";
    /** The state without a virtual-communication peer: off. */
    private static final int STATE_OFF = 1;
    private static final Map<TelephonyCallbackExt, ContentObserver> sObservers = new WeakHashMap<>();

    private final Context mContext;

    public OplusTelephonyManager(Context context) {
        mContext = context;
    }

    public static OplusTelephonyManager getInstance(Context context) {
        return new OplusTelephonyManager(context);
    }

    /** Whether the device offers virtual communication: a feature the device declares. */
    public boolean isVirtualCommSupport() {
        return mContext.getPackageManager().hasSystemFeature(VIRTUAL_COMM_FEATURE);
    }

    public VirtualCommServiceState getVirtualCommState() {
        return new VirtualCommServiceState(
                Settings.Global.getInt(mContext.getContentResolver(), VIRTUAL_COMM_STATE, STATE_OFF));
    }

    /** MCC and MNC of the network the slot's modem is camped on (with or without a SIM); "" when none. */
    public String getCellIdentityOperator(int slotIndex) {
        TelephonyManager tm = mContext.getSystemService(TelephonyManager.class);
        if (tm == null) {
            return "";
        }
        final SubscriptionInfo info = SubscriptionManager.from(mContext).getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
        if (info != null) {
            tm = tm.createForSubscriptionId(info.getSubscriptionId());
        }
        final String operator = tm.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    /** Listeners among the callbacks hear, on the executor, each change of the state. */
    public void registerTelephonyCallbackExt(int slotIndex, Executor executor, TelephonyCallbackExt callback) {
        if (!(callback instanceof TelephonyCallbackExt.VirtualCommServiceStateListener)) {
            return;
        }
        final TelephonyCallbackExt.VirtualCommServiceStateListener listener =
                (TelephonyCallbackExt.VirtualCommServiceStateListener) callback;
        final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                final VirtualCommServiceState state = getVirtualCommState();
                executor.execute(() -> listener.onVirtualcommServiceStateChanged(state));
            }
        };
        synchronized (sObservers) {
            unregisterTelephonyCallbackExt(slotIndex, callback);
            sObservers.put(callback, observer);
        }
        mContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(VIRTUAL_COMM_STATE), false, observer);
    }

    public void unregisterTelephonyCallbackExt(int slotIndex, TelephonyCallbackExt callback) {
        final ContentObserver observer;
        synchronized (sObservers) {
            observer = sObservers.remove(callback);
        }
        if (observer != null) {
            mContext.getContentResolver().unregisterContentObserver(observer);
        }
    }
}
