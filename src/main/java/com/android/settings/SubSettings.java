package com.android.settings;

/**
 * The router's host for pages opened from another page; going up closes it.
 */
public class SubSettings extends SettingsActivity {
    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }
}
