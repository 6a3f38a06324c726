package com.oplus.wirelesssettings.wifi.tether;

import android.net.wifi.SoftApConfiguration;

/**
 * Builder access for hotspot configurations whose band or security must be rewritten.
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /** A builder that starts from every field of the given configuration. */
    public static SoftApConfiguration.Builder toBuilder(SoftApConfiguration configuration) {
        return configuration == null ? new SoftApConfiguration.Builder()
                : new SoftApConfiguration.Builder(configuration);
    }
}
