// Stand-in for AOSP Settings' BlockingPrefWithSliceController: the device's own settings page, shown in its category as an entry that opens the page's URI.
package com.android.settings.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.android.settings.core.BasePreferenceController;
import com.android.settingslib.core.lifecycle.LifecycleObserver;
import com.oplus.wirelesssettings.R;

/**
 * Adds a plain entry that opens the URI with ACTION_VIEW to the preference group; AOSP's
 * controller instead loads the slice behind the URI and shows its rows inside the group.
 */
public class BlockingPrefWithSliceController extends BasePreferenceController implements LifecycleObserver {
    private static final String ENTRY_KEY = "bt_device_slice_entry";
    private Uri mUri;

    public BlockingPrefWithSliceController(Context context, String preferenceKey) {
        super(context, preferenceKey);
    }

    public void setSliceUri(Uri uri) {
        mUri = uri;
    }

    @Override
    public int getAvailabilityStatus() {
        return mUri != null ? AVAILABLE : CONDITIONALLY_UNAVAILABLE;
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        if (!(mPreference instanceof PreferenceGroup)) {
            return;
        }
        PreferenceGroup group = (PreferenceGroup) mPreference;
        Preference entry = group.findPreference(ENTRY_KEY);
        if (mUri == null) {
            if (entry != null) {
                group.removePreference(entry);
            }
            return;
        }
        if (entry == null) {
            entry = new Preference(group.getContext());
            entry.setKey(ENTRY_KEY);
            entry.setTitle(R.string.bt_device_more_settings);
            group.addPreference(entry);
        }
        entry.setIntent(new Intent(Intent.ACTION_VIEW, mUri));
    }
}
