// Stand-in for SettingsLib's RestrictedLockUtilsInternal: tells an admin-enforced user restriction from a base one, from UserManager and DevicePolicyManager.
package com.android.settingslib;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.List;

public class RestrictedLockUtilsInternal {

    /**
     * Returns the admin that enforces the restriction on the user, or null when the restriction is
     * not set or no device or profile owner stands behind it. The owner named by the restriction's
     * source is preferred; otherwise the device's owner is taken to have set it.
     */
    public static RestrictedLockUtils.EnforcedAdmin checkIfRestrictionEnforced(Context context, String restriction,
            int userId) {
        final UserManager userManager = context.getSystemService(UserManager.class);
        final UserHandle user = UserHandle.of(userId);
        if (userManager == null || !userManager.hasUserRestriction(restriction, user)) {
            return null;
        }
        final DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        if (dpm == null) {
            return null;
        }
        ComponentName admin = null;
        final List<UserManager.EnforcingUser> sources = userManager.getUserRestrictionSources(restriction, user);
        if (sources != null) {
            for (UserManager.EnforcingUser source : sources) {
                if (source.getUserRestrictionSource() == UserManager.RESTRICTION_SOURCE_DEVICE_OWNER) {
                    admin = dpm.getDeviceOwnerComponentOnAnyUser();
                } else if (source.getUserRestrictionSource() == UserManager.RESTRICTION_SOURCE_PROFILE_OWNER) {
                    admin = dpm.getProfileOwnerAsUser(source.getUserHandle());
                }
                if (admin != null) {
                    break;
                }
            }
        }
        if (admin == null) {
            admin = dpm.getDeviceOwnerComponentOnAnyUser();
        }
        if (admin == null) {
            admin = dpm.getProfileOwnerAsUser(userId);
        }
        return admin == null ? null : new RestrictedLockUtils.EnforcedAdmin(admin, restriction, user);
    }

    /** A restriction that is set on the user but that no admin enforces. */
    public static boolean hasBaseUserRestriction(Context context, String restriction, int userId) {
        final UserManager userManager = context.getSystemService(UserManager.class);
        return userManager != null && userManager.hasUserRestriction(restriction, UserHandle.of(userId))
                && checkIfRestrictionEnforced(context, restriction, userId) == null;
    }
}
