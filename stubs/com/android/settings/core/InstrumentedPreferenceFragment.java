// Stand-in for AOSP Settings' InstrumentedPreferenceFragment: a PreferenceFragmentCompat that names its metrics category, owns a settings Lifecycle following its own, and hands a page its inflated views (onInitView).
package com.android.settings.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle.Event;
import androidx.preference.PreferenceFragmentCompat;

import com.android.settingslib.core.lifecycle.Lifecycle;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        onInitView(view);
        return view;
    }

    /**
     * Called once the page layout is inflated, before onViewCreated; a page picks its views here.
     */
    protected void onInitView(View view) {
        // The base page has no views of its own to pick.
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
