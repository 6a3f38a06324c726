/*
 * Static helpers for settings screens. They disable a preference when an admin restriction is
 * enforced, check whether the device supports mobile data, load a user's badged app icon, and
 * report whether a monkey test is running. The helpers share no state.
 */
package com.oplus.wirelesssettings.dependent;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.util.IconDrawableFactory;

import androidx.preference.Preference;

import com.android.settingslib.RestrictedLockUtils;
import com.android.settingslib.RestrictedLockUtilsInternal;

public final class RestrictedSettingUtils {
    /**
     * disableIfRestricted
     *
     * @param context     context
     * @param restriction restriction
     * @param userId      userId
     * @param preference  preference
     */
    public static void disableIfRestricted(Context context, String restriction, int userId,
                                           Preference preference) {
        // checkIfRestrictionEnforced returns the enforcing admin, or null when the restriction is
        // not enforced, and that result sets the preference's enabled state.
        applyAdminRestriction(RestrictedLockUtilsInternal.checkIfRestrictionEnforced(context, restriction, userId),
                preference);
    }

    public static boolean applyAdminRestriction(RestrictedLockUtils.EnforcedAdmin admin, Preference preference) {
        // Any non-null admin counts as restricted, which disables the preference and returns true.
        // A null admin re-enables the preference, so this also clears an earlier restriction.
        boolean restricted = admin != null;
        preference.setEnabled(!restricted);
        return restricted;
    }

    /**
     * If the Mobile data is unavailable.
     *
     * @param context Application context
     * @return If the Mobile data is unavailable
     */
    @SuppressLint("NewApi")
    public static boolean isMobileDataUnavailable(Context context) {
        final TelephonyManager mgr = context.getSystemService(TelephonyManager.class);
        // Mobile data counts as unavailable when the device is not data capable. The
        // TelephonyManager service must be present.
        return !mgr.isDataCapable();
    }

    /**
     * getAppIcon
     *
     * @param iconDrawableFactory iconDrawableFactory
     * @param packageManager      packageManager
     * @param packageName         packageName
     * @param userId              userId
     * @return the Drawable.
     */
    public static Drawable getAppIcon(IconDrawableFactory iconDrawableFactory,
                                      PackageManager packageManager, String packageName, int userId) {
        // Returns null, not a default icon, when either dependency is missing.
        if (packageManager == null || iconDrawableFactory == null) {
            return null;
        }
        try {
            ApplicationInfo app = packageManager.getApplicationInfoAsUser(packageName,
                    PackageManager.GET_META_DATA /* flags */, userId /* user */);
            return iconDrawableFactory.getBadgedIcon(app, userId /* user */);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package for that user falls back to the generic activity icon instead of
            // null.
            return packageManager.getDefaultActivityIcon();
        }
    }


    public static boolean isMonkeyRunning() {
        return ActivityManager.isUserAMonkey();
    }
}
