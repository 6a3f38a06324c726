// Stand-in for AOSP Settings' SecureNfcPreferenceController: the secure-NFC switch (NFC only while the screen is unlocked), read from and written to the NFC adapter.
package com.android.settings.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.android.settingslib.core.lifecycle.Lifecycle;
import com.oplus.wirelesssettings.nfc.NfcTogglePreferenceController;

/**
 * No secure-NFC enabler is attached, so unlike the AOSP controller the switch is not greyed out
 * while NFC is off.
 */
public class SecureNfcPreferenceController extends NfcTogglePreferenceController {
    private final NfcAdapter mNfcAdapter;

    public SecureNfcPreferenceController(Context context, Lifecycle lifecycle) {
        super(context, "nfc_secure_settings", lifecycle);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
    }

    public static boolean isSupport(NfcAdapter adapter) {
        return adapter != null && adapter.isSecureNfcSupported();
    }

    @Override
    public boolean isAvailable() {
        return isSupport(mNfcAdapter);
    }

    @Override
    public boolean isChecked() {
        return mNfcAdapter != null && mNfcAdapter.isSecureNfcEnabled();
    }

    @Override
    public boolean setChecked(boolean isChecked) {
        return isAvailable() && mNfcAdapter.enableSecureNfc(isChecked);
    }

    @Override
    public void updateState(Preference preference) {
        if (preference instanceof TwoStatePreference) {
            ((TwoStatePreference) preference).setChecked(isChecked());
        }
    }
}
