// Stand-in for AOSP Settings' BaseNfcEnabler: follows the NFC adapter's state broadcast between resume and pause and hands each new state to handleNfcStateChanged.
package com.android.settings.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

public abstract class BaseNfcEnabler {
    protected final Context mContext;
    protected final NfcAdapter mNfcAdapter;
    private final IntentFilter mIntentFilter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equals(intent.getAction())) {
                handleNfcStateChanged(intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF));
            }
        }
    };

    public BaseNfcEnabler(Context context) {
        mContext = context;
        mNfcAdapter = context == null ? null : NfcAdapter.getDefaultAdapter(context);
    }

    protected abstract void handleNfcStateChanged(int newState);

    /** Shows the adapter's present state, then follows its changes. */
    public void resume() {
        if (mNfcAdapter == null || mRegistered) {
            return;
        }
        // This stub gives only STATE_ON or STATE_OFF, whereas AOSP passes the adapter's
        // getAdapterState(), which can also be a turning state.
        handleNfcStateChanged(mNfcAdapter.isEnabled() ? NfcAdapter.STATE_ON : NfcAdapter.STATE_OFF);
        mContext.registerReceiver(mReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
        mRegistered = true;
    }

    public void pause() {
        if (mRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }
}
