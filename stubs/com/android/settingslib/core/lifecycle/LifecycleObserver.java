// Stand-in for SettingsLib's lifecycle observer marker: an androidx LifecycleObserver that the settings Lifecycle also serves through the OnResume/OnPause/OnDestroy events.
package com.android.settingslib.core.lifecycle;

public interface LifecycleObserver extends androidx.lifecycle.LifecycleObserver {
}
