// Stand-in for SettingsLib's resume event of the settings Lifecycle.
package com.android.settingslib.core.lifecycle.events;

public interface OnResume {
    void onResume();
}
