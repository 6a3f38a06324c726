// Stand-in for AOSP Settings' ActionDisabledByAdminDialogHelper: an alert that an admin blocks an action, naming the admin app and offering its support details.
package com.android.settings.enterprise;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import androidx.appcompat.app.AlertDialog;

import com.android.settingslib.RestrictedLockUtils;

public class ActionDisabledByAdminDialogHelper {
    private final Activity mActivity;

    public ActionDisabledByAdminDialogHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Without an admin from the caller, the device's profile or device owner is named. The neutral
     * button opens the admin's support details.
     */
    public AlertDialog.Builder prepareDialogBuilder(String restriction, RestrictedLockUtils.EnforcedAdmin enforcedAdmin) {
        final RestrictedLockUtils.EnforcedAdmin admin = enforcedAdmin != null ? enforcedAdmin
                : RestrictedLockUtils.getProfileOrDeviceOwner(mActivity, UserHandle.of(UserHandle.myUserId()));
        CharSequence adminName = null;
        if (admin != null && admin.component != null) {
            final PackageManager pm = mActivity.getPackageManager();
            try {
                adminName = pm.getApplicationLabel(pm.getApplicationInfo(admin.component.getPackageName(), 0));
            } catch (PackageManager.NameNotFoundException e) {
                adminName = admin.component.getPackageName();
            }
        }
        final String message = adminName == null
                ? "This action is disabled by your administrator (" + restriction + ")."
                : "This action is disabled by " + adminName + " (" + restriction + ").";
        return new AlertDialog.Builder(mActivity)
                .setTitle("Action not allowed")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton("Learn more",
                        (dialog, which) -> RestrictedLockUtils.sendShowAdminSupportDetailsIntent(mActivity, admin));
    }
}
