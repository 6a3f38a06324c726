// Stand-in for AOSP Settings' vpn2 AppManagementFragment: the details of one app-provided VPN (its app, version and always-on state, switched through VpnManager), with its title handed to the hosting panel.
package com.android.settings.vpn2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.VpnManager;
import android.os.Bundle;
import android.os.UserHandle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.android.settings.SettingsPreferenceFragment;
import com.oplus.wirelesssettings.R;

public class AppManagementFragment extends SettingsPreferenceFragment {
    private static final String ARG_PACKAGE = "package";
    static final String KEY_VERSION = "version";
    static final String KEY_ALWAYS_ON = "always_on_vpn";

    public interface PanelCallback {
        void setToolbarTitle(String title);
    }

    private PanelCallback mPanelCallback;
    private String mPackageName;
    private String mLabel;
    private VpnManager mVpnManager;
    /**
     * Only the version and always-on rows are built; the AOSP page also has lockdown and forget
     * rows.
     */
    private SwitchPreferenceCompat mAlwaysOnPreference;

    public void setPanelCallback(PanelCallback callback) {
        mPanelCallback = callback;
    }

    @Override
    public int getMetricsCategory() {
        // The settings metrics id of the app VPN page.
        return 100;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        final Context context = requireContext();
        mVpnManager = context.getSystemService(VpnManager.class);
        mPackageName = getArguments() == null ? null : getArguments().getString(ARG_PACKAGE);
        final PreferenceScreen screen = getPreferenceScreen();
        final Preference version = new Preference(context);
        version.setKey(KEY_VERSION);
        version.setTitle(R.string.vpn_version);
        version.setSelectable(false);
        screen.addPreference(version);
        mAlwaysOnPreference = new SwitchPreferenceCompat(context);
        mAlwaysOnPreference.setKey(KEY_ALWAYS_ON);
        mAlwaysOnPreference.setTitle(R.string.vpn_always_on_app);
        mAlwaysOnPreference.setSummary(R.string.vpn_always_on_app_summary);
        mAlwaysOnPreference.setPersistent(false);
        // The change applies at once; the AOSP page first asks through ConfirmLockdownFragment
        // when it would replace or change the always-on VPN.
        mAlwaysOnPreference.setOnPreferenceChangeListener((preference, newValue) -> setAlwaysOn((Boolean) newValue));
        screen.addPreference(mAlwaysOnPreference);
        mLabel = mPackageName;
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo info = pm.getPackageInfo(mPackageName, 0);
            mLabel = info.applicationInfo == null ? mPackageName
                    : pm.getApplicationLabel(info.applicationInfo).toString();
            version.setSummary(info.versionName);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            // The app is gone: there is nothing to manage.
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPanelCallback != null) {
            mPanelCallback.setToolbarTitle(mLabel);
        }
        if (mAlwaysOnPreference != null) {
            mAlwaysOnPreference.setEnabled(!VpnUtils.isNeedDisableVpnSwitch());
            mAlwaysOnPreference.setChecked(isAlwaysOn());
        }
    }

    private boolean isAlwaysOn() {
        return mVpnManager != null && mPackageName != null
                && mPackageName.equals(mVpnManager.getAlwaysOnVpnPackageForUser(UserHandle.myUserId()));
    }

    /** Makes this app the always-on VPN, or clears it when it is; a lockdown profile is cleared first. */
    private boolean setAlwaysOn(boolean on) {
        if (mVpnManager == null || mPackageName == null) {
            return false;
        }
        if (on) {
            VpnUtils.clearLockdownVpn(getContext());
        } else if (!isAlwaysOn()) {
            return true;
        }
        // Lockdown is always passed as false and the calling user is used, where AOSP passes its
        // lockdown switch and the user of the app's package.
        return mVpnManager.setAlwaysOnVpnPackageForUser(UserHandle.myUserId(), on ? mPackageName : null, false, null);
    }
}
