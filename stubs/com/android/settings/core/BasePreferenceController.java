// Stand-in for AOSP Settings' BasePreferenceController: a preference controller built from a key, with an availability status and the screen and preference it was displayed on.
package com.android.settings.core;

import android.content.Context;

import androidx.lifecycle.LifecycleObserver;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.android.settingslib.core.AbstractPreferenceController;

public abstract class BasePreferenceController extends AbstractPreferenceController
        implements LifecycleObserver {
    public static final int AVAILABLE = 0;
    public static final int CONDITIONALLY_UNAVAILABLE = 2;
    public static final int UNSUPPORTED_ON_DEVICE = 3;
    public static final int DISABLED_FOR_USER = 4;
    public static final int DISABLED_DEPENDENT_SETTING = 5;

    private final String mPreferenceKey;
    protected Preference mPreference;
    private PreferenceScreen mPreferenceScreen;

    public BasePreferenceController(Context context, String preferenceKey) {
        super(context);
        mPreferenceKey = preferenceKey;
    }

    /** A controller that states no availability rule of its own is shown. */
    public int getAvailabilityStatus() {
        return AVAILABLE;
    }

    @Override
    public boolean isAvailable() {
        return getAvailabilityStatus() == AVAILABLE;
    }

    @Override
    public String getPreferenceKey() {
        return mPreferenceKey;
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceScreen;
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        mPreferenceScreen = screen;
        mPreference = screen == null || mPreferenceKey == null ? null : screen.findPreference(mPreferenceKey);
        super.displayPreference(screen);
    }
}
