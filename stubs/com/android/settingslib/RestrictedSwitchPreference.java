// Stand-in for SettingsLib's RestrictedSwitchPreference, on SwitchPreferenceCompat: once disabled by admin, a tap shows the admin's support details instead of toggling.
package com.android.settingslib;

import android.content.Context;
import android.os.UserHandle;

import androidx.preference.SwitchPreferenceCompat;

public class RestrictedSwitchPreference extends SwitchPreferenceCompat {
    private boolean mDisabledByAdmin;

    public RestrictedSwitchPreference(Context context) {
        super(context);
    }

    public void setDisabledByAdmin() {
        if (!mDisabledByAdmin) {
            mDisabledByAdmin = true;
            notifyChanged();
        }
    }

    @Override
    protected void onClick() {
        if (mDisabledByAdmin) {
            RestrictedLockUtils.sendShowAdminSupportDetailsIntent(getContext(),
                    RestrictedLockUtils.getProfileOrDeviceOwner(getContext(), UserHandle.of(UserHandle.myUserId())));
            return;
        }
        super.onClick();
    }
}
