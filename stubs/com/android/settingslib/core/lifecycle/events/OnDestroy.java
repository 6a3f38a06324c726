// Stand-in for SettingsLib's destroy event of the settings Lifecycle.
package com.android.settingslib.core.lifecycle.events;

public interface OnDestroy {
    void onDestroy();
}
