// Stand-in for AOSP Settings' InstrumentedPreferenceFragment: a PreferenceFragmentCompat that names its metrics category and owns a settings Lifecycle following its own.
package com.android.settings.core;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle.Event;
import androidx.preference.PreferenceFragmentCompat;

import com.android.settingslib.core.lifecycle.Lifecycle;

/**
 * Only forwards the fragment's own lifecycle events to the settings Lifecycle; AOSP's version also
 * logs the screen's visibility under its metrics category.
 */
public abstract class InstrumentedPreferenceFragment extends PreferenceFragmentCompat {
    private final Lifecycle mSettingsLifecycle = new Lifecycle(this);

    public abstract int getMetricsCategory();

    public Lifecycle getSettingsLifecycle() {
        return mSettingsLifecycle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettingsLifecycle.handleLifecycleEvent(Event.ON_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        mSettingsLifecycle.handleLifecycleEvent(Event.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSettingsLifecycle.handleLifecycleEvent(Event.ON_RESUME);
    }

    @Override
    public void onPause() {
        mSettingsLifecycle.handleLifecycleEvent(Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        mSettingsLifecycle.handleLifecycleEvent(Event.ON_STOP);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mSettingsLifecycle.handleLifecycleEvent(Event.ON_DESTROY);
        super.onDestroy();
    }
}
