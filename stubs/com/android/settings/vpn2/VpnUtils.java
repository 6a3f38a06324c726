// Stand-in for AOSP Settings' VpnUtils: the lockdown (always-on) legacy VPN kept in the framework's legacy VPN profile store, and the VPN state read from VpnManager.
package com.android.settings.vpn2;

import android.app.ActivityThread;
import android.content.Context;
import android.net.VpnManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.security.LegacyVpnProfileStore;

import com.android.internal.net.VpnConfig;

import java.nio.charset.StandardCharsets;

public class VpnUtils {
    /** The store entry that names the lockdown profile's key. */
    private static final String LOCKDOWN_KEY = "LOCKDOWN_VPN";

    public static String getLockdownVpn() {
        final byte[] value = LegacyVpnProfileStore.get(LOCKDOWN_KEY);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    public static void clearLockdownVpn(Context context) {
        LegacyVpnProfileStore.remove(LOCKDOWN_KEY);
        updateLockdown(context);
    }

    public static void setLockdownVpn(Context context, String lockdownKey) {
        LegacyVpnProfileStore.put(LOCKDOWN_KEY, lockdownKey.getBytes(StandardCharsets.UTF_8));
        updateLockdown(context);
    }

    public static boolean isVpnLockdown(String key) {
        return key != null && key.equals(getLockdownVpn());
    }

    public static boolean isAnyLockdownActive(Context context) {
        if (getLockdownVpn() != null) {
            return true;
        }
        final VpnManager vpnManager = vpnManager(context);
        return vpnManager != null && vpnManager.getAlwaysOnVpnPackageForUser(UserHandle.myUserId()) != null
                && vpnManager.isVpnLockdownEnabled(UserHandle.myUserId());
    }

    public static boolean isVpnActive(Context context) {
        final VpnManager vpnManager = vpnManager(context);
        return vpnManager != null && vpnManager.getVpnConfig(UserHandle.myUserId()) != null;
    }

    /** Hands the VPN slot back to "legacy", which stops a running legacy VPN. */
    public static boolean disconnectLegacyVpn(Context context) {
        final VpnManager vpnManager = vpnManager(context);
        return vpnManager != null
                && vpnManager.prepareVpn(VpnConfig.LEGACY_VPN, VpnConfig.LEGACY_VPN, UserHandle.myUserId());
    }

    /** VPN settings are off limits while the user may not configure VPNs. */
    public static boolean isNeedDisableVpnSwitch() {
        final Context context = appContext();
        final UserManager userManager = context == null ? null : context.getSystemService(UserManager.class);
        return userManager != null && userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_VPN);
    }

    /** An always-on app VPN that the user may not change was set for them by their administrator. */
    public static boolean isSetVpnAlwaysOnForBusiness() {
        final Context context = appContext();
        final VpnManager vpnManager = vpnManager(context);
        return vpnManager != null && vpnManager.getAlwaysOnVpnPackageForUser(UserHandle.myUserId()) != null
                && isNeedDisableVpnSwitch();
    }

    private static void updateLockdown(Context context) {
        final VpnManager vpnManager = vpnManager(context);
        if (vpnManager != null) {
            vpnManager.updateLockdownVpn();
        }
    }

    private static VpnManager vpnManager(Context context) {
        return context == null ? null : context.getSystemService(VpnManager.class);
    }

    private static Context appContext() {
        return ActivityThread.currentApplication();
    }
}
