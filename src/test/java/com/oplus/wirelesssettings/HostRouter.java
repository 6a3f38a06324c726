package com.oplus.wirelesssettings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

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

    /**
     * Starts what the app asked to start, as the system would: only an activity the manifest
     * declares. Gives the started activity.
     */
    public static Activity follow(Intent started) throws ClassNotFoundException {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0);
        if (target == null) {
            throw new AssertionError("no declared activity for " + started);
        }
        Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The page a started activity shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(Activity activity) {
        return (T) ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    /** The first shown row with this title in a page's group or the groups inside it; null when none is. */
    public static Preference find(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference.isVisible() && title.contentEquals(String.valueOf(preference.getTitle()))) {
                return preference;
            }
            Preference found = preference instanceof PreferenceGroup ? find((PreferenceGroup) preference, title) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
