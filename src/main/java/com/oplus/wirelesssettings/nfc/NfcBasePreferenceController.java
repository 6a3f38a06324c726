package com.oplus.wirelesssettings.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

import androidx.preference.Preference;

import com.android.settings.core.BasePreferenceController;
import com.android.settings.nfc.NfcEnabler;
import com.android.settingslib.core.lifecycle.Lifecycle;
import com.android.settingslib.core.lifecycle.LifecycleObserver;
import com.android.settingslib.core.lifecycle.events.OnResume;

/**
 * NfcBasePreferenceController provides default behavior for NFC
 * preference controls.
 */
public class NfcBasePreferenceController extends BasePreferenceController implements
        NfcEnabler.Callback, NfcPreferenceController.OnNfcPreferenceClickListener, LifecycleObserver, OnResume {

    /**
     * Creates a new NfcBasePreferenceController.
     *
     * @param context       The application context.
     * @param preferenceKey The key of the preference.
     */
    public NfcBasePreferenceController(Context context, String preferenceKey, Lifecycle lifecycle) {
        super(context, preferenceKey);
        // Without a lifecycle, onResume is never delivered through it, so the item's state is not
        // synced on resume.
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }

    /**
     * Handles NFC state change.
     *
     * This method is called when the NFC adapter's state changes.
     * It enables/disables the preference based on the NFC state.
     *
     * @param newState The new state of the NFC adapter (ON, OFF, etc.).
     */
    protected void handleNfcStateChanged(int newState) {
        if (isAvailable() && (mPreference != null)) {
            // Enabled only in STATE_ON. TURNING_ON, TURNING_OFF and OFF all disable the item.
            mPreference.setEnabled(newState == NfcAdapter.STATE_ON);
        }
    }

    @Override
    public void onNfcPreferenceClick(boolean isChecked) {
        // Unchecking disables the item at once. Checking does not enable it; that waits for the
        // STATE_ON change.
        if (isAvailable() && (mPreference != null) && !isChecked) {
            mPreference.setEnabled(false);
        }
    }

    @Override
    public void onNfcStateChanged(int newState) {
        handleNfcStateChanged(newState);
    }

    @Override
    public void onResume() {
        // Re-syncs with the actual adapter state on each resume. With no adapter, the item stays
        // as it was.
        final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(mContext);
        if (adapter != null) {
            handleNfcStateChanged(adapter.getAdapterState());
        }
    }
}
