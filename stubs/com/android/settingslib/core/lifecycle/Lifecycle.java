// Stand-in for SettingsLib's Lifecycle: an androidx LifecycleRegistry that also delivers its events to observers implementing OnResume, OnPause and OnDestroy.
package com.android.settingslib.core.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.android.settingslib.core.lifecycle.events.OnDestroy;
import com.android.settingslib.core.lifecycle.events.OnPause;
import com.android.settingslib.core.lifecycle.events.OnResume;

import java.util.HashMap;
import java.util.Map;

public class Lifecycle extends LifecycleRegistry {
    private final Map<androidx.lifecycle.LifecycleObserver, LifecycleEventObserver> mForwarders = new HashMap<>();

    public Lifecycle(@NonNull LifecycleOwner owner) {
        super(owner);
    }

    /**
     * Registers the observer with the registry (annotated and default observers work as usual) and,
     * when it implements any of the settings events, a forwarder that calls them. An observer added
     * to a lifecycle that is already resumed gets its onResume at once, as the registry replays the
     * events up to the current state.
     */
    @Override
    public void addObserver(@NonNull androidx.lifecycle.LifecycleObserver observer) {
        super.addObserver(observer);
        if ((observer instanceof OnResume || observer instanceof OnPause || observer instanceof OnDestroy)
                && !mForwarders.containsKey(observer)) {
            LifecycleEventObserver forwarder = (source, event) -> dispatch(observer, event);
            mForwarders.put(observer, forwarder);
            super.addObserver(forwarder);
        }
    }

    @Override
    public void removeObserver(@NonNull androidx.lifecycle.LifecycleObserver observer) {
        super.removeObserver(observer);
        LifecycleEventObserver forwarder = mForwarders.remove(observer);
        if (forwarder != null) {
            super.removeObserver(forwarder);
        }
    }

    private static void dispatch(Object observer, Event event) {
        if (event == Event.ON_RESUME && observer instanceof OnResume) {
            ((OnResume) observer).onResume();
        } else if (event == Event.ON_PAUSE && observer instanceof OnPause) {
            ((OnPause) observer).onPause();
        } else if (event == Event.ON_DESTROY && observer instanceof OnDestroy) {
            ((OnDestroy) observer).onDestroy();
        }
    }
}
