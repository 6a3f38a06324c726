// Stand-in for SettingsLib's AbstractPreferenceController: binds one preference of a screen by key, hides it when unavailable and routes its changes and clicks.
package com.android.settingslib.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

public abstract class AbstractPreferenceController {
    protected final Context mContext;

    public AbstractPreferenceController(Context context) {
        mContext = context;
    }

    public abstract boolean isAvailable();

    public abstract String getPreferenceKey();

    /**
     * An available controller becomes the change listener of its preference when it listens for
     * changes; an unavailable one hides its preference.
     */
    public void displayPreference(PreferenceScreen screen) {
        final String key = getPreferenceKey();
        if (screen == null || TextUtils.isEmpty(key)) {
            return;
        }
        if (isAvailable()) {
            final Preference preference = screen.findPreference(key);
            if (preference != null && this instanceof Preference.OnPreferenceChangeListener) {
                preference.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);
            }
        } else {
            setVisible(screen, key, false);
        }
    }

    public void updateState(Preference preference) {
        // The base controller holds no state of its own to show; subclasses refresh their preference.
    }

    public boolean handlePreferenceTreeClick(Preference preference) {
        return false;
    }

    protected final void setVisible(PreferenceGroup group, String key, boolean isVisible) {
        final Preference preference = group.findPreference(key);
        if (preference != null) {
            preference.setVisible(isVisible);
        }
    }
}
