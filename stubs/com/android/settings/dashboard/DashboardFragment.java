// Stand-in for AOSP Settings' DashboardFragment: a screen run by the preference controllers it creates, which it displays, refreshes on resume and asks about clicks.
package com.android.settings.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LifecycleObserver;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.android.settings.SettingsPreferenceFragment;
import com.android.settingslib.core.AbstractPreferenceController;

import java.util.ArrayList;
import java.util.List;

public abstract class DashboardFragment extends SettingsPreferenceFragment {
    private final List<AbstractPreferenceController> mControllers = new ArrayList<>();
    private PreferenceScreen mDisplayedScreen;

    /** Every controller that use() is asked for must be created here. */
    protected abstract List<AbstractPreferenceController> createPreferenceControllers(Context context);

    /** Controllers are created on attach, so use() answers from onCreate on. */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mControllers.clear();
        final List<AbstractPreferenceController> controllers = createPreferenceControllers(context);
        if (controllers == null) {
            return;
        }
        for (AbstractPreferenceController controller : controllers) {
            if (controller == null) {
                continue;
            }
            mControllers.add(controller);
            if (controller instanceof LifecycleObserver) {
                getSettingsLifecycle().addObserver((LifecycleObserver) controller);
            }
        }
    }

    /** The controller of exactly that class, or null when none was created. */
    protected <T extends AbstractPreferenceController> T use(Class<T> clazz) {
        for (AbstractPreferenceController controller : mControllers) {
            if (controller.getClass() == clazz) {
                return clazz.cast(controller);
            }
        }
        return null;
    }

    /**
     * Screens add their XML in onCreate; the controllers display it as soon as it is added, so what
     * they set up there (the NFC enabler, for one) is ready for the rest of the screen's onCreate.
     */
    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
        displayControllers();
    }

    /** A screen built without XML is displayed once the view exists. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        displayControllers();
        super.onViewCreated(view, savedInstanceState);
    }

    /** Each screen is displayed once, so a controller does not set up its preference twice. */
    private void displayControllers() {
        final PreferenceScreen screen = getPreferenceScreen();
        if (screen == null || screen == mDisplayedScreen) {
            return;
        }
        mDisplayedScreen = screen;
        for (AbstractPreferenceController controller : mControllers) {
            controller.displayPreference(screen);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final PreferenceScreen screen = getPreferenceScreen();
        if (screen == null) {
            return;
        }
        for (AbstractPreferenceController controller : mControllers) {
            if (controller.isAvailable()) {
                final Preference preference = screen.findPreference(controller.getPreferenceKey());
                if (preference != null) {
                    controller.updateState(preference);
                }
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        for (AbstractPreferenceController controller : mControllers) {
            if (controller.handlePreferenceTreeClick(preference)) {
                return true;
            }
        }
        return super.onPreferenceTreeClick(preference);
    }
}
