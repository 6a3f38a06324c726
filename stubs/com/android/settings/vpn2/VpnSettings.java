// Stand-in for AOSP Settings' VpnSettings: lists the legacy VPN profiles from the framework's legacy VPN profile store and the installed VPN apps, opens a profile's connect prompt (its settings button the editor) or an app's details, and leaves the empty/unavailable views and the menu to the screen that extends it.
package com.android.settings.vpn2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.VpnManager;
import android.net.VpnService;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.security.LegacyVpnProfileStore;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;

import com.android.internal.net.LegacyVpnInfo;
import com.android.internal.net.VpnProfile;
import com.android.settings.RestrictedSettingsFragment;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.vpn2.AppManagementPanelActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class VpnSettings extends RestrictedSettingsFragment implements Preference.OnPreferenceClickListener {
    private static final String KEY_VPN_LIST = "key_vpn_list";
    private static final String PROFILE_PREFIX = "VPN_";

    /** The shown legacy profiles by key. */
    protected final Map<String, Preference> mLegacyVpnPreferences = new HashMap<>();
    private final Map<String, VpnProfile> mProfiles = new HashMap<>();
    protected boolean mUnavailable;

    public VpnSettings() {
        super(UserManager.DISALLOW_CONFIG_VPN);
    }

    @Override
    public int getMetricsCategory() {
        // The settings metrics id of the VPN page.
        return 100;
    }

    @Override
    protected int getPreferenceScreenResId() {
        return R.xml.vpn_settings;
    }

    /** Called with the list group once the list has been rebuilt. */
    protected void onSetShownPreferencesAfter(PreferenceGroup vpnListGroup) {
        vpnListGroup.setVisible(vpnListGroup.getPreferenceCount() > 0);
    }

    /** Called for each app VPN shown, so an administrator's always-on choice can lock it. */
    protected void onSetVpnAlwaysOnForBusiness(AppPreference appPreference) {
        if (VpnUtils.isSetVpnAlwaysOnForBusiness()) {
            appPreference.setPreferenceUnClickable();
        }
    }

    /** Whether an app VPN is kept off the list for a business customization. */
    protected boolean isSkipShowAppVpnForBusinessCustomize(String pkgName) {
        return false;
    }

    /** Sets up the screen's menu once the view exists and availability is known. */
    protected void initOptionsMenu() {
        setHasOptionsMenu(!mUnavailable);
    }

    /** Shows why the list is unavailable, in place of the list. */
    protected void isUnavailableWhenOnResume() {
        getPreferenceScreen().removeAll();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnavailable = isUiRestricted();
        initOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        mUnavailable = isUiRestricted();
        if (mUnavailable) {
            isUnavailableWhenOnResume();
            return;
        }
        refreshList();
    }

    /** Rebuilds the list: stored legacy profiles first, then the VPN apps of the user. */
    public void refreshList() {
        final Context context = getContext();
        if (context == null || getPreferenceScreen() == null) {
            return;
        }
        PreferenceGroup group = findPreference(KEY_VPN_LIST);
        if (group == null) {
            group = new PreferenceCategory(context);
            group.setKey(KEY_VPN_LIST);
            getPreferenceScreen().addPreference(group);
        }
        group.removeAll();
        mLegacyVpnPreferences.clear();
        mProfiles.clear();
        final VpnManager vpnManager = context.getSystemService(VpnManager.class);
        final LegacyVpnInfo connected = vpnManager == null ? null : vpnManager.getLegacyVpnInfo(UserHandle.myUserId());
        for (VpnProfile profile : loadProfiles()) {
            final Preference pref = new ProfilePreference(context, profile);
            pref.setKey(profile.key);
            pref.setTitle(profile.name);
            pref.setSummary(connected != null && profile.key.equals(connected.key)
                    ? context.getString(R.string.vpn_connected_summary) : profile.server);
            pref.setPersistent(false);
            pref.setOnPreferenceClickListener(this);
            group.addPreference(pref);
            mLegacyVpnPreferences.put(profile.key, pref);
            mProfiles.put(profile.key, profile);
        }
        for (String pkg : loadVpnApps(context)) {
            if (isSkipShowAppVpnForBusinessCustomize(pkg)) {
                continue;
            }
            final AppPreference pref = new AppPreference(context, UserHandle.myUserId(), pkg);
            pref.setOnPreferenceClickListener(this);
            group.addPreference(pref);
            onSetVpnAlwaysOnForBusiness(pref);
        }
        onSetShownPreferencesAfter(group);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference instanceof AppPreference) {
            AppManagementPanelActivity.Companion.launch(requireContext(), (AppPreference) preference,
                    UserHandle.of(((AppPreference) preference).getUserId()));
            return true;
        }
        final VpnProfile profile = mProfiles.get(preference.getKey());
        if (profile == null) {
            return false;
        }
        ConfigDialogFragment.show(this, profile, false, true);
        return true;
    }

    /** A stored profile's row: a tap offers to connect it, its settings button opens its editor. */
    private class ProfilePreference extends Preference {
        private final VpnProfile mProfile;

        ProfilePreference(Context context, VpnProfile profile) {
            super(context);
            mProfile = profile;
            setWidgetLayoutResource(R.layout.vpn_profile_settings_widget);
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder) {
            super.onBindViewHolder(holder);
            holder.findViewById(R.id.vpn_settings_button).setOnClickListener(
                    v -> ConfigDialogFragment.show(VpnSettings.this, mProfile, true, true));
        }
    }

    /** The stored legacy profiles, by key. */
    public static List<VpnProfile> loadProfiles() {
        final List<VpnProfile> profiles = new ArrayList<>();
        final String[] keys = LegacyVpnProfileStore.list(PROFILE_PREFIX);
        if (keys == null) {
            return profiles;
        }
        for (String alias : keys) {
            final String key = alias.startsWith(PROFILE_PREFIX) ? alias.substring(PROFILE_PREFIX.length()) : alias;
            final VpnProfile profile = VpnProfile.decode(key, LegacyVpnProfileStore.get(PROFILE_PREFIX + key));
            if (profile != null) {
                profiles.add(profile);
            }
        }
        return profiles;
    }

    /** Packages of the user that offer a VPN service. */
    private static TreeSet<String> loadVpnApps(Context context) {
        final TreeSet<String> packages = new TreeSet<>();
        final List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent(VpnService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        for (ResolveInfo info : services) {
            if (info.serviceInfo != null) {
                packages.add(info.serviceInfo.packageName);
            }
        }
        return packages;
    }
}
