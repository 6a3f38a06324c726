// Stand-in for AOSP Settings' TogglePreferenceController: a controller for an on/off preference, checked from isChecked and switched through setChecked.
package com.android.settings.core;

import android.content.Context;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

public abstract class TogglePreferenceController extends BasePreferenceController
        implements Preference.OnPreferenceChangeListener {

    public TogglePreferenceController(Context context, String preferenceKey) {
        super(context, preferenceKey);
    }

    public abstract boolean isChecked();

    /** Returns whether the new state was applied; the preference keeps its old state otherwise. */
    public abstract boolean setChecked(boolean isChecked);

    @Override
    public void updateState(Preference preference) {
        if (preference instanceof TwoStatePreference) {
            ((TwoStatePreference) preference).setChecked(isChecked());
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return newValue instanceof Boolean && setChecked((Boolean) newValue);
    }
}
