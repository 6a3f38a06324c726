// Stand-in for SettingsLib's WifiEnterpriseRestrictionUtils: Wi-Fi configuration rights from the user's restrictions.
package com.android.settingslib.wifi;

import android.content.Context;
import android.os.UserManager;

public class WifiEnterpriseRestrictionUtils {

    public static boolean isAddWifiConfigAllowed(Context context) {
        return !hasRestriction(context, UserManager.DISALLOW_ADD_WIFI_CONFIG);
    }

    public static boolean isConfigWifiAllowed(Context context) {
        return !hasRestriction(context, UserManager.DISALLOW_CONFIG_WIFI);
    }

    private static boolean hasRestriction(Context context, String restriction) {
        final UserManager userManager = context.getSystemService(UserManager.class);
        return userManager != null && userManager.hasUserRestriction(restriction);
    }
}
