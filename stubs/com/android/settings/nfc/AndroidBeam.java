// Stand-in for AOSP Settings' AndroidBeam page: one switch that turns NDEF push (Beam) on and off on the NFC adapter.
package com.android.settings.nfc;

import android.nfc.NfcAdapter;
import android.os.Bundle;

import androidx.preference.TwoStatePreference;

import com.android.settings.SettingsPreferenceFragment;
import com.oplus.wirelesssettings.R;

/**
 * Unlike the AOSP page, no outgoing-beam user restriction is checked, so the switch is never
 * greyed out for one.
 */
public class AndroidBeam extends SettingsPreferenceFragment {
    private static final String KEY_SWITCH = "android_beam_switch";
    private NfcAdapter mNfcAdapter;
    private TwoStatePreference mSwitch;

    @Override
    public int getMetricsCategory() {
        // The settings metrics id of the Beam page.
        return 69;
    }

    @Override
    protected int getPreferenceScreenResId() {
        return R.xml.android_beam_settings;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(requireContext());
        mSwitch = findPreference(KEY_SWITCH);
        if (mSwitch != null) {
            mSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
                if (mNfcAdapter == null) {
                    return false;
                }
                final boolean on = (Boolean) newValue;
                return on ? mNfcAdapter.enableNdefPush() : mNfcAdapter.disableNdefPush();
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSwitch != null) {
            final boolean usable = mNfcAdapter != null && mNfcAdapter.isEnabled();
            mSwitch.setEnabled(usable);
            mSwitch.setChecked(usable && mNfcAdapter.isNdefPushEnabled());
        }
    }
}
