// Stand-in for AOSP Settings' vpn2 AppPreference: one app-provided VPN in the VPN list, named by the app's label, with its package and user.
package com.android.settings.vpn2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.preference.Preference;

public class AppPreference extends Preference {
    private final String mPackageName;
    private final int mUserId;
    private final String mLabel;

    public AppPreference(Context context, int userId, String packageName) {
        super(context);
        mUserId = userId;
        mPackageName = packageName;
        String label = packageName;
        try {
            final PackageManager pm = context.getPackageManager();
            final ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            label = pm.getApplicationLabel(info).toString();
            setIcon(pm.getApplicationIcon(info));
        } catch (PackageManager.NameNotFoundException e) {
            // An app that is gone keeps its package name as the title.
            label = packageName;
        }
        mLabel = label;
        setKey(packageName + "/" + userId);
        setTitle(label);
        setPersistent(false);
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getLabel() {
        return mLabel;
    }

    /** The entry stays listed but can no longer be opened. */
    public void setPreferenceUnClickable() {
        setSelectable(false);
    }
}
