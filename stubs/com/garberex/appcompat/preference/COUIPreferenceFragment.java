// Stand-in for the UI library's preference fragment, on PreferenceFragmentCompat.
package com.garberex.appcompat.preference;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public class COUIPreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Subclasses add their preferences themselves (from their own onCreate), so the base has none to add.
    }
}
