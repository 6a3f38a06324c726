package com.android.settings;

import androidx.fragment.app.Fragment;

import com.oplus.wirelesssettings.AbstractWirelessSettingsActivity;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

/**
 * The router: AbstractWirelessSettingsActivity maps the intent action to a fragment, and this
 * activity hosts it when the fragment class is one of this app's fragments.
 */
public class SettingsActivity extends AbstractWirelessSettingsActivity {
    public static final String EXTRA_SHOW_FRAGMENT = ":settings:show_fragment";

    /**
     * The name comes from intent extras, so only a class that loads in this app and is a fragment
     * is accepted.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        if (fragmentName == null) {
            return false;
        }
        try {
            return Fragment.class.isAssignableFrom(Class.forName(fragmentName, false, getClassLoader()));
        } catch (ClassNotFoundException e) {
            WirelessLogUtils.logError(LOG_TAG, "isValidFragment: no class " + fragmentName);
            return false;
        }
    }
}
