// Stand-in for SettingsLib's pause event of the settings Lifecycle.
package com.android.settingslib.core.lifecycle.events;

public interface OnPause {
    void onPause();
}
