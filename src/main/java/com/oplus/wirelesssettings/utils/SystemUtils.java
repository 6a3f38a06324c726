package com.oplus.wirelesssettings.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.oplus.wirelesssettings.CommonAppHolder;

/**
 * Answers about the system apps this app hands entries to.
 */
public class SystemUtils {
    private static final String SETTINGS_PACKAGE = "com.android.settings";

    /**
     * The system settings app can take an entry only while it is installed and enabled.
     */
    public static boolean isSupportSettingsEntry() {
        Context context = CommonAppHolder.getAppContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(SETTINGS_PACKAGE, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            WirelessLogUtils.logDebugIfEnabled("WS_SystemUtils", "settings package not found");
            return false;
        }
    }
}
