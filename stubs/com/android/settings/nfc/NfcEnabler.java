// Stand-in for AOSP Settings' NfcEnabler: keeps the NFC switch preference in step with the adapter, switches NFC on the user's click and tells its callbacks each state.
package com.android.settings.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

import androidx.preference.TwoStatePreference;

import java.util.ArrayList;
import java.util.List;

public class NfcEnabler extends BaseNfcEnabler {
    public interface Callback {
        void onNfcStateChanged(int newState);
    }

    private final TwoStatePreference mPreference;
    private final List<Callback> mCallbacks = new ArrayList<>();

    public NfcEnabler(Context context, TwoStatePreference preference) {
        super(context);
        mPreference = preference;
    }

    /** A null callback (a controller the screen did not build) is left out. */
    public void registerCallback(Callback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    /** Asks the adapter for the new state; the switch follows once the adapter reports it. */
    public void onUserClick(boolean enable) {
        if (mNfcAdapter == null) {
            return;
        }
        if (mPreference != null) {
            mPreference.setEnabled(false);
        }
        final boolean done = enable ? mNfcAdapter.enable() : mNfcAdapter.disable();
        if (done && mNfcAdapter.isEnabled() == enable) {
            handleNfcStateChanged(enable ? NfcAdapter.STATE_ON : NfcAdapter.STATE_OFF);
        }
    }

    @Override
    protected void handleNfcStateChanged(int newState) {
        if (mPreference != null) {
            final boolean settled = newState == NfcAdapter.STATE_ON || newState == NfcAdapter.STATE_OFF;
            mPreference.setChecked(newState == NfcAdapter.STATE_ON || newState == NfcAdapter.STATE_TURNING_ON);
            mPreference.setEnabled(settled);
        }
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onNfcStateChanged(newState);
        }
    }
}
