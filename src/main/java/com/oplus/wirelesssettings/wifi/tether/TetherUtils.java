/*
 * Static helpers for Wi-Fi hotspot and tethering. They generate a random hotspot passphrase and
 * copy a SoftApConfiguration into a builder so callers can change one field and write it back.
 * They report whether enterprise policy disables the hotspot, USB tethering, Bluetooth tethering
 * or Wi-Fi P2P, and whether the current user may configure tethering. They also start or stop
 * tethering through ConnectivityManager. The policy checks read the application-wide context, so
 * they need no caller-supplied context, and they report false when that context is absent or the
 * query throws.
 */
package com.oplus.wirelesssettings.wifi.tether;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.TetheringManager;
import android.net.wifi.SoftApConfiguration;
import android.os.UserHandle;
import android.os.UserManager;
import android.os.customize.OplusCustomizeConnectivityManager;
import android.os.customize.OplusCustomizeRestrictionManager;

import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.wifi.WifiManagerService;
import tethering.TetheringEntitlementManager;

import java.security.SecureRandom;

public final class TetherUtils {

    private static final String TAG = "WS_WLAN_" + TetherUtils.class.getSimpleName();

    /**
     * Alphabet of 8 digits and 24 lowercase letters, 32 symbols in all; 0, 1, l and o are left out
     * of it.
     */
    private static final String PASSPHRASE_CHARACTERS =
            "23456789" + "abcdefghijkmnpqrstuvwxyz";

    private static final int PASSWORD_LEN = 8;

    /**
     * Generate wifi passphrase with 8 length.
     */
    public static String generatePassphrase() {
        // A new SecureRandom is created per call, and each of the PASSWORD_LEN positions picks an
        // index in 0..31 independently, so characters may repeat.
        StringBuilder password = new StringBuilder(PASSWORD_LEN);
        SecureRandom random = new SecureRandom();

        for (int i = 0; i < PASSWORD_LEN; i++) {
            char randomChar = PASSPHRASE_CHARACTERS.charAt(
                    random.nextInt(PASSPHRASE_CHARACTERS.length()));
            password.append(randomChar);
        }
        return password.toString();
    }

    /**
     * Builds a fresh builder and copies each listed field of config into it, so callers can
     * override one setting and build a full configuration back; fields not copied here keep the
     * builder's defaults, and config must be non-null since every getter is called on it.
     */
    public static SoftApConfiguration.Builder toBuilder(SoftApConfiguration config) {
        SoftApConfiguration.Builder builder =  new SoftApConfiguration.Builder();
        builder.setPassphrase(config.getPassphrase(), config.getSecurityType())
            .setSsid(config.getSsid())
            .setBand(config.getBand())
            .setHiddenSsid(config.isHiddenSsid())
            .setBssid(config.getBssid())
            .setAllowedClientList(config.getAllowedClientList())
            .setBlockedClientList(config.getBlockedClientList())
            .setClientControlByUserEnabled(config.isClientControlByUserEnabled())
            .setAutoShutdownEnabled(config.isAutoShutdownEnabled())
            .setMaxNumberOfClients(config.getMaxNumberOfClients())
            .setIeee80211axEnabled(config.isIeee80211axEnabled());
        // On Android S and later, a copied fixed BSSID is paired with MAC randomization set to
        // none; without a BSSID the builder's default randomization is kept.
        if (androidx.core.os.BuildCompat.isAtLeastS() && config.getBssid() != null) {
            builder.setMacRandomizationSetting(SoftApConfiguration.RANDOMIZATION_NONE);
        }
        // The shutdown timeout is copied only on devices with the customize-auto-shutdown feature,
        // elsewhere the builder default applies; non-zero values pass through unchanged, e.g.
        // 600000 stays 600000.
        if (FeatureOption.isSupportCustomizeAutoShutdownTime()) {
            long shutdownTimeoutMillis = config.getShutdownTimeoutMillis();
            if (shutdownTimeoutMillis == 0) {
                // A timeout of 0 is replaced by 1
                shutdownTimeoutMillis = 1;
            }
            builder.setShutdownTimeoutMillis(shutdownTimeoutMillis);
        }
        return builder;
    }

    /**
     * is hotspot disable
     *
     * @return true if hotspot is disable
     */
    public static boolean isApDisabledForBusiness() {
        // Defaults to false: with no application context, or when the manager lookup or query
        // throws (any Throwable is caught and logged), the hotspot is reported as not disabled.
        boolean isDisable = false;
        Context context = WirelessSettingsApp.getAppContext();
        if (context != null) {
            try {
                OplusCustomizeConnectivityManager manager = OplusCustomizeConnectivityManager.getInstance(context);
                isDisable = manager.isWifiApDisabled();
            } catch (Throwable e) {
                WirelessLogUtils.logError(TAG, "Exception" + e.getMessage());
            }
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "isApDisabledForBusiness: " + isDisable);
        return isDisable;
    }

    /**
     * @param context context to use
     * @return true if the user can configure tethering
     */
    @SuppressLint("WrongConstant")
    public static boolean isTetheringSupportedForUser(Context context) {
        // When TetheringEntitlementManager.isTypeOneEnabled() is true the user is refused before
        // any system service is queried.
        if (TetheringEntitlementManager.isTypeOneEnabled()) {
            return false;
        }
        // Prefers the application context for the service lookups, falling back to the given
        // context when it has none.
        context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        TetheringManager tetheringManager = (TetheringManager) context.getSystemService(Context.TETHERING_SERVICE);

        // True only for the owner user, so every secondary user gets false from the result below.
        boolean isPrimaryOnly = UserHandle.myUserId() == UserHandle.USER_OWNER;
        boolean isTetheringSupported = tetheringManager.isTetheringSupported();
        // hasNoConfigRestriction holds true when DISALLOW_CONFIG_TETHERING is set, which is why
        // the result negates it.
        boolean hasNoConfigRestriction = userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_TETHERING);
        WirelessLogUtils.logDebugIfEnabled(TAG, "isSecondaryUser = " + !isPrimaryOnly
                + " isTetheringSupported = " + isTetheringSupported
                + " hasUserRestriction = " + hasNoConfigRestriction);
        // Example: owner user, tethering supported and restriction absent give true; any one of
        // the three failing gives false.
        return isPrimaryOnly && isTetheringSupported && !hasNoConfigRestriction;
    }

    public static boolean isUsbTetheringDisabledForBusiness() {
        // Same pattern as the hotspot check: false unless the restriction manager reports USB
        // tethering disabled; failures are logged and read as not disabled.
        boolean isDisable = false;
        Context context = WirelessSettingsApp.getAppContext();
        if (context != null) {
            try {
                OplusCustomizeRestrictionManager manager = OplusCustomizeRestrictionManager.getInstance(context);
                isDisable = manager.isUsbTetheringDisabled();
            } catch (Throwable e) {
                WirelessLogUtils.logError(TAG, "Exception" + e.getMessage());
            }
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "isUsbShareDisableForBusiness: " + isDisable);
        return isDisable;
    }

    public static boolean isBluetoothTetheringDisabledForBusiness() {
        // As above, for Bluetooth tethering through the restriction manager.
        boolean isDisable = false;
        Context context = WirelessSettingsApp.getAppContext();
        if (context != null) {
            try {
                OplusCustomizeRestrictionManager manager = OplusCustomizeRestrictionManager.getInstance(context);
                isDisable = manager.isBluetoothTetheringDisabled();
            } catch (Throwable e) {
                WirelessLogUtils.logError(TAG, "Exception" + e.getMessage());
            }
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "isBTShareDisableForBusiness: " + isDisable);
        return isDisable;
    }

    public static boolean isWifiP2pDisabledForBusiness() {
        // As above, for Wi-Fi P2P through the connectivity customize manager.
        boolean isDisable = false;
        Context context = WirelessSettingsApp.getAppContext();
        if (context != null) {
            try {
                OplusCustomizeConnectivityManager manager = OplusCustomizeConnectivityManager.getInstance(context);
                isDisable = manager.isWifiP2pDisabled();
            } catch (Throwable e) {
                WirelessLogUtils.logError(TAG, "Exception" + e.getMessage());
            }
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "isWifiP2pDisabledForBusiness: " + isDisable);
        return isDisable;
    }

    /**
     * Asks WifiManagerService to restart sharing for a tethering type; a null context or a type
     * with no matching action returns without sending anything.
     */
    public static void sendRestartIntent(Context context, int type) {
        if (context == null) {
            return;
        }
        String intentAction = null;
        // TETHERING_WIFI selects the AP restart action and type 4 the share restart action; every
        // other type leaves intentAction null.
        switch (type) {
            case ConnectivityManager.TETHERING_WIFI:
                intentAction = "wireless_action_wifi_ap_restart";
                break;
            case 4:
                intentAction = "wireless_action_wifi_share_restart";
                break;
            default:
                break;
        }
        if (intentAction == null) {
            return;
        }
        Intent serviceIntent = new Intent(intentAction);
        // setClass makes the intent explicit, so it goes only to WifiManagerService, and the start
        // goes through CommonUtils.startServiceSafely.
        serviceIntent.setClass(context, WifiManagerService.class);
        CommonUtils.startServiceSafely(context, serviceIntent);
    }

    /**
     * Turns one tethering type on or off; a null context or a missing ConnectivityManager returns
     * silently without touching any state.
     */
    public static void setTethering(Context context, int type, boolean enable, TetheringStartCallback callback) {
        if (context == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "setTethering: context is null.");
            return;
        }
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }

        // For Wi-Fi the stored AP state is written before the request, so it holds the requested
        // state even if startTethering later reports failure through callback.
        if (type == ConnectivityManager.TETHERING_WIFI) {
            SettingsUtils.setWifiApState(context, enable);
        }
        if (enable) {
            // The true argument lets the platform show its provisioning UI when entitlement needs
            // it; the outcome comes back through callback.
            connectivityManager.startTethering(type, true, callback);
        } else {
            connectivityManager.stopTethering(type);
        }
    }

    /**
     * Callback type for setTethering; both overrides only delegate to the base class, so a
     * subclass must override them to react to success or failure.
     */
    public static class TetheringStartCallback extends ConnectivityManager.OnStartTetheringCallback {

        @Override
        public void onTetheringFailed() {
            super.onTetheringFailed();
        }

        @Override
        public void onTetheringStarted() {
            super.onTetheringStarted();
        }
    }

}
