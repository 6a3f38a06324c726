/*
 * Turns preference change events into setChecked calls. Subclasses supply setChecked and
 * isChecked, and onPreferenceChange returns whatever setChecked returns, which decides whether the
 * preference keeps the new value.
 */
package com.oplus.wirelesssettings.nfc;

import android.content.Context;

import androidx.preference.Preference;

import com.android.settingslib.core.lifecycle.Lifecycle;

/**
 * Base controller for NFC preferences that are toggled through a change listener.
 */
public abstract class NfcTogglePreferenceController extends
        NfcBasePreferenceController implements Preference.OnPreferenceChangeListener {

    public NfcTogglePreferenceController(
            Context context, String preferenceKey,Lifecycle lifecycle) {
        super(context, preferenceKey,lifecycle);
    }
    public abstract boolean setChecked(boolean isChecked);
    public abstract boolean isChecked();

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast expects a Boolean, as a switch preference supplies. A null value would throw
        // when unboxed.
        return setChecked((Boolean) newValue);
    }

}
