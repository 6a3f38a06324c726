package com.oplus.wirelesssettings;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.android.settings.SettingsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens an intent in the app's router, SettingsActivity, as the system would, and gives the page it shows. */
public final class HostRouter {
    private HostRouter() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(Intent intent) {
        intent.setClassName(RuntimeEnvironment.getApplication(), SettingsActivity.class.getName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return (T) activity.getSupportFragmentManager().findFragmentById(ResourceIds2.fragmentContainer);
    }
}
