// Stand-in for AOSP Settings' SettingsPreferenceFragment: the screens' preference fragment, with its XML, a preference cache for rebuilt lists, the highlighted row and access to its activity.
package com.android.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.wirelesssettings.HighlightableFragment;
import com.android.settings.widget.HighlightablePreferenceGroupAdapter;

import java.util.HashMap;
import java.util.Map;

public abstract class SettingsPreferenceFragment extends HighlightableFragment {
    /** The key of the row to highlight, in the arguments or in the activity's intent. */
    private static final String EXTRA_FRAGMENT_ARG_KEY = ":settings:fragment_args_key";

    private Map<String, Preference> mPreferenceCache;
    private HighlightablePreferenceGroupAdapter mAdapter;

    /** The screen's XML, added when the preferences are created; 0 when the screen adds its own. */
    protected int getPreferenceScreenResId() {
        return 0;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        final int resId = getPreferenceScreenResId();
        if (resId != 0) {
            addPreferencesFromResource(resId);
        } else {
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(requireContext()));
        }
    }

    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        mAdapter = new HighlightablePreferenceGroupAdapter(preferenceScreen, getHighlightKey());
        return mAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.requestHighlight(getView(), getListView(), null);
        }
    }

    private String getHighlightKey() {
        final Bundle args = getArguments();
        String key = args == null ? null : args.getString(EXTRA_FRAGMENT_ARG_KEY);
        final Activity activity = getActivity();
        if (TextUtils.isEmpty(key) && activity != null && activity.getIntent() != null) {
            key = activity.getIntent().getStringExtra(EXTRA_FRAGMENT_ARG_KEY);
        }
        return key;
    }

    public void finish() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public ContentResolver getContentResolver() {
        final Context context = getContext();
        return context == null ? null : context.getContentResolver();
    }

    public Object getSystemService(String name) {
        final Context context = getContext();
        return context == null ? null : context.getSystemService(name);
    }

    public Context getPrefContext() {
        return getPreferenceManager().getContext();
    }

    /** Removes the preference with the key from anywhere in the screen. */
    public boolean removePreference(String key) {
        final PreferenceScreen screen = getPreferenceScreen();
        return screen != null && screen.removePreferenceRecursively(key);
    }

    /**
     * Takes note of the group's keyed children before a list is rebuilt. Rebuilding code takes back
     * the ones it reuses with getCachedPreference; removeCachedPrefs then drops the rest.
     */
    public void cacheRemoveAllPrefs(PreferenceGroup group) {
        mPreferenceCache = new HashMap<>();
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            final Preference preference = group.getPreference(i);
            if (!TextUtils.isEmpty(preference.getKey())) {
                mPreferenceCache.put(preference.getKey(), preference);
            }
        }
    }

    public Preference getCachedPreference(String key) {
        return mPreferenceCache == null ? null : mPreferenceCache.remove(key);
    }

    public void removeCachedPrefs(PreferenceGroup group) {
        if (mPreferenceCache == null) {
            return;
        }
        for (Preference preference : mPreferenceCache.values()) {
            group.removePreference(preference);
        }
        mPreferenceCache = null;
    }
}
