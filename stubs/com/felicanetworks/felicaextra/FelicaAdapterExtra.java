// Stand-in for the FeliCa chip SDK's FelicaAdapterExtra: the chip's reader/writer and P2P mode, held for the adapter while the process runs.
package com.felicanetworks.felicaextra;

import com.felicanetworks.felica.FelicaAdapter;

import java.util.Map;
import java.util.WeakHashMap;

public class FelicaAdapterExtra {
    /** Reader/writer and P2P off. */
    public static final int STATE_RW_P2P_OFF = 11;
    /** Reader/writer and P2P on. */
    public static final int STATE_RW_P2P_ON = 13;

    private static final Map<FelicaAdapter, FelicaAdapterExtra> sExtras = new WeakHashMap<>();
    private int mRwP2pState = STATE_RW_P2P_OFF;

    private FelicaAdapterExtra() {
    }

    public static synchronized FelicaAdapterExtra get(FelicaAdapter adapter) {
        if (adapter == null) {
            return null;
        }
        FelicaAdapterExtra extra = sExtras.get(adapter);
        if (extra == null) {
            extra = new FelicaAdapterExtra();
            sExtras.put(adapter, extra);
        }
        return extra;
    }

    public synchronized int getAdapterRwP2pState() {
        return mRwP2pState;
    }

    public synchronized boolean setRwP2pMode(boolean on) {
        mRwP2pState = on ? STATE_RW_P2P_ON : STATE_RW_P2P_OFF;
        return true;
    }
}
