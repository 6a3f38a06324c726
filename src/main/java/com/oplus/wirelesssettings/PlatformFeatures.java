package com.oplus.wirelesssettings;

import com.oplus.wirelesssettings.utils.SettingsUtils;

/**
 * FEATURE_ENABLED is fixed at class load, true exactly when SettingsUtils.isRlmEnabled() is false.
 */
public class PlatformFeatures {
    public static final boolean FEATURE_ENABLED = ! SettingsUtils.isRlmEnabled();
}
