// Stand-in for SettingsLib's metrics provider. Callers only name the type and pass an instance (or null) through to the detail controllers; no statistics call is made on it.
package com.android.settingslib.core.instrumentation;

public class MetricsFeatureProvider {
}
