// Stand-in for AOSP Settings' RestrictedDashboardFragment: a DashboardFragment tied to one user restriction, which tells whether the screen is restricted and whether only an admin restricts it.
package com.android.settings.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.os.UserHandle;

import com.android.settingslib.RestrictedLockUtilsInternal;

public abstract class RestrictedDashboardFragment extends DashboardFragment {
    private final String mRestrictionKey;
    private boolean mUiRestricted;
    private boolean mRestrictedByOnlyAdmin;

    public RestrictedDashboardFragment(String restrictionKey) {
        mRestrictionKey = restrictionKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateRestriction();
    }

    /** Read again on each resume: the restriction can change while the screen is away. */
    @Override
    public void onResume() {
        updateRestriction();
        super.onResume();
    }

    public boolean isUiRestricted() {
        return mUiRestricted;
    }

    public boolean isUiRestrictedByOnlyAdmin() {
        return mRestrictedByOnlyAdmin;
    }

    private void updateRestriction() {
        final Context context = getContext();
        if (context == null || mRestrictionKey == null) {
            mUiRestricted = false;
            mRestrictedByOnlyAdmin = false;
            return;
        }
        final int userId = UserHandle.myUserId();
        final boolean base = RestrictedLockUtilsInternal.hasBaseUserRestriction(context, mRestrictionKey, userId);
        final boolean byAdmin =
                RestrictedLockUtilsInternal.checkIfRestrictionEnforced(context, mRestrictionKey, userId) != null;
        mUiRestricted = base || byAdmin;
        mRestrictedByOnlyAdmin = byAdmin && !base;
    }
}
