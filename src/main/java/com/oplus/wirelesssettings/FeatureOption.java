/*
 * Answers the wireless settings app's questions about the device from several sources:
 * OplusFeatureConfigManager feature flags, overlay values read through SettingsProvider's
 * content-resolver helpers (some per SIM slot), package manager features, system properties,
 * Settings global and secure values, and installed packages' manifest metadata. Most getters keep
 * their answer in a static Boolean or String that starts null. The first call reads the source,
 * logs the result and stores it, and later calls return the stored value for the life of the
 * process, so later changes to the source are not seen. The other getters read their source on
 * every call. The application Context and PackageManager are fetched lazily and shared by every
 * lookup.
 */
package com.oplus.wirelesssettings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import brand.config.WirelessConfig;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.SystemUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import feature.SettingsProvider;

public class FeatureOption {
    /**
     * Lazy caches: null means not read yet. The matching getter fills each one on first use and
     * nothing resets it, so each keeps its first answer until the process ends.
     */
    private static String valreriaMoreAddress = null;
    private static String connectHelpAddress = null;
    private static Boolean basedOnMtk = null;
    private static Boolean expVersion = null;
    private static Boolean foldRemapDisplayDisabled = null;
    private static Boolean stealthSecurityMode = null;
    private static Boolean supportGps = null;
    private static Boolean supportLeanback = null;
    private static Boolean taskBarEnable = null;
    private static Boolean hideTethering = null;
    private static Boolean supportTetheringEntitlement = null;
    private static Boolean delNetDisabledSwiss = null;
    private static Boolean toastChangeNfcDefApp = null;
    private static Boolean supportAbsVolume = null;
    private static Boolean gameJoySupport = null;
    private static Boolean supportAndroidBeam = null;
    private static Boolean nfcRoutingTable = null;
    private static Boolean nfcForegroundFavorSettings = null;
    private static Boolean supportFluidEntry = null;
    private static Boolean nfcSettings = null;
    private static Boolean nfcSecure = null;
    private static Boolean nfcRemoteLock = null;
    private static Boolean oplusMobileDataDisable = null;
    private static Boolean customizeHotspotSecurityType = null;
    private static Boolean customizeAutoShutdownTime = null;
    private static Boolean customizeHiddenSsid = null;
    private static Boolean disableIpSettings = null;
    private static Boolean supportPrivateDnsSwitch = null;
    private static Boolean disableWifiQrCode = null;
    private static Boolean supportPasspointIcon = null;
    private static Boolean supportPasspointSummary = null;
    private static Boolean supportUstPasspoint = null;
    private static Boolean hideWlanSetupWizardSkip = null;
    private static Boolean commissionNfcClause = null;
    private static Boolean valreriaAccountSkip = null;
    private static Boolean supportTvConnect = null;
    private static Boolean neverSupported;
    private static Boolean sellMode = null;
    private static Boolean supportB3 = null;
    private static Boolean supportVideoCall = null;
    private static Boolean systemSeedingDisable = null;
    private static Boolean notSupport5GBand = null;
    private static Boolean tabletDevice = null;
    private static Boolean satelliteSupported = null;
    /**
     * Filled on first use by getPackageManager from the cached application context, then reused by
     * every hardware-feature and metadata lookup.
     */
    private static PackageManager packageManager = null;
    /**
     * Taken from CommonAppHolder on first use. Every overlay read and package lookup in the class
     * reaches the system through it.
     */
    private static Context appContext = null;

    private static Context getAppContext() {
        // A null result is not kept for good: the next call asks CommonAppHolder again, so lookups
        // depend on the holder having its context before the first one runs.
        if (appContext == null) {
            appContext = CommonAppHolder.getAppContext();
        }
        return appContext;
    }

    private static PackageManager getPackageManager() {
        if (packageManager == null) {
            packageManager = getAppContext().getPackageManager();
        }
        return packageManager;
    }

    /**
     * Reads a device-wide overlay flag through SettingsProvider with the app's content resolver.
     * The uncached callers below go through here again on every call.
     */
    public static boolean getSystemOverlayBoolean(String name) {
        return SettingsProvider.getBoolean(getAppContext().getContentResolver(), name);
    }

    public static String getSystemOverlayString(String name, String defaultValue) {
        return SettingsProvider.getString(getAppContext().getContentResolver(), name, defaultValue);
    }

    /**
     * Per-slot variant: the same key can hold a different value for each SIM slot, chosen by the
     * SimSlot argument.
     */
    public static String getSimSlotOverlayString(SettingsProvider.SimSlot simSlot, String name, String defaultValue) {
        return SettingsProvider.getSlotString(getAppContext().getContentResolver(), simSlot, name, defaultValue);
    }

    public static boolean getSimSlotOverlayBoolean(SettingsProvider.SimSlot simSlot, String name) {
        return SettingsProvider.getSlotBoolean(getAppContext().getContentResolver(), simSlot, name);
    }

    /**
     * Reads an int for the given SIM slot, passing defaultValue through to SettingsProvider. For
     * example, getTetheringEntitlementCarrierType passes -1.
     */
    public static int getSystemOverlayInt(SettingsProvider.SimSlot simSlot, String name, int defaultValue) {
        return SettingsProvider.getSlotInt(getAppContext().getContentResolver(), simSlot, name, defaultValue);
    }

    public static boolean getSystemFeatureBoolean(String name) {
        // A missing manager instance makes every feature read as absent (false) instead of
        // throwing.
        OplusFeatureConfigManager instance = OplusFeatureConfigManager.getInstance();
        if (instance != null) {
            return instance.hasFeature(name);
        }
        return false;
    }

    /**
     * Asks the platform PackageManager. The cached NFC, GPS and Android Beam getters below call it
     * with their feature names.
     */
    public static boolean hasHardwareFeature(String feature) {
        return getPackageManager().hasSystemFeature(feature);
    }

    // Slot index 1 maps to the second SIM slot, every other value to the first.
    private static SettingsProvider.SimSlot getSimSlotId(int sub) {
        return sub == 1 ? SettingsProvider.SimSlot.DYNAMIC_SIMSLOT_2 : SettingsProvider.SimSlot.DYNAMIC_SIMSLOT_1;
    }

    public static String getEapSimDynamicConfig(SettingsProvider.SimSlot simSlot) {
        // Not cached: the per-slot string is read on every call, with an empty string as the
        // default.
        return getSimSlotOverlayString(simSlot, "com.oplus.wirelesssettings.config_oplus_wifi_eap_sim_dynamic", "");
    }

    public static String getValreriaMoreAddress() {
        // The check is for null, not empty, so once an answer is stored, even an empty one from
        // both keys, neither key is read again.
        if (valreriaMoreAddress == null) {
            valreriaMoreAddress = getSystemOverlayString("com.oplus.wirelesssettings.valreria_more_all", "");
            // Fall back to the legacy key when the new one is not configured.
            if (TextUtils.isEmpty(valreriaMoreAddress)) {
                WirelessLogUtils.logD("WS_FeatureOption", "get old");
                valreriaMoreAddress = getSystemOverlayString("com.oplus.wirelesssettings.valreria_more", "");
            }
        }
        return valreriaMoreAddress;
    }

    public static String getConnectHelpAddress() {
        if (connectHelpAddress == null) {
            connectHelpAddress = getSystemOverlayString("com.oplus.wirelesssettings.connect_help_address", "");
            // Only a masked form of the address reaches the log.
            WirelessLogUtils.logD("WS_FeatureOption", "getConnectHelpAddress: sConnectHelpAddress = "
                    + WirelessLogUtils.mask(connectHelpAddress));
        }
        return connectHelpAddress;
    }

    /**
     * Loads packageName's manifest metadata and compares the text form of the value under key with
     * expectedValue. A manifest boolean true becomes "true" through String.valueOf and matches
     * "true". A null context, an uninstalled package or an app with no metadata all give false.
     */
    public static boolean hasMetadata(Context context, String packageName, String key, String expectedValue) {
        boolean hasMetadata = false;
        if (context == null) {
            WirelessLogUtils.logD("WS_FeatureOption", "hasMetaData, context is null, return false");
            return false;
        }
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                // String.valueOf turns the null from a missing key into the text "null", so a
                // missing key matches only an expectedValue of "null".
                hasMetadata = TextUtils.equals(String.valueOf(applicationInfo.metaData.get(key)), expectedValue);
            }
            WirelessLogUtils.logD("WS_FeatureOption", "hasMetaData " + hasMetadata);
        } catch (PackageManager.NameNotFoundException e) {
            WirelessLogUtils.logE("WS_FeatureOption", "catch exception:" + e);
        }
        return hasMetadata;
    }

    public static boolean isBasedOnMtk() {
        if (basedOnMtk == null) {
            // matches() must cover the whole hardware string: "mt6789" and "mt" give true, while
            // "mt6789b" and "qcom" give false.
            basedOnMtk = Build.HARDWARE.matches("mt[0-9]*");
            WirelessLogUtils.logD("WS_FeatureOption", "isBasedOnMtk: " + basedOnMtk);
        }
        return basedOnMtk;
    }

    public static boolean isExpVersion() {
        if (expVersion == null) {
            // Export builds are recognised from CommonAppHolder's log type. Several getters below
            // return false early when this is true.
            expVersion = CommonAppHolder.isExportLogType();
            WirelessLogUtils.logD("WS_FeatureOption", "isExpVersion: " + expVersion);
        }
        return expVersion;
    }

    public static boolean isFoldRemapDisplayDisabled() {
        if (foldRemapDisplayDisabled == null) {
            foldRemapDisplayDisabled = getSystemFeatureBoolean("oplus.software.fold_remap_display_disabled");
            WirelessLogUtils.logD("WS_FeatureOption", "isHideWlanSetupWizardSkip: " + foldRemapDisplayDisabled.booleanValue());
        }
        return foldRemapDisplayDisabled.booleanValue();
    }

    public static boolean isSatelliteModemEnable() {
        // Cached like the others, but the feature manager is called here directly rather than
        // through getSystemFeatureBoolean.
        if (satelliteSupported == null) {
            satelliteSupported = Boolean.valueOf(OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.radio.tt_satellite_support"));
            WirelessLogUtils.logD("WS_FeatureOption", "sIsSatelliteSupported: " + satelliteSupported);
        }
        return satelliteSupported.booleanValue();
    }

    public static boolean isNoticeUnSafeWifiConnectForCarrier() {
        // Not cached: the overlay is read and logged again on each call, as in
        // isAirplaneModeChangeConfirm below.
        boolean isNoticeUnSafeWifiConnect = getSystemOverlayBoolean("com.oplus.wirelesssettings.notice_unsafe_wifi_connect");
        WirelessLogUtils.logD("WS_FeatureOption", "isNoticeUnSafeWifiConnectForCarrier: " + isNoticeUnSafeWifiConnect);
        return isNoticeUnSafeWifiConnect;
    }

    public static boolean isAirplaneModeChangeConfirm() {
        boolean isAirplaneModeChangeConfirm = getSystemOverlayBoolean("com.oplus.wirelesssettings.airplanemode_confirm");
        WirelessLogUtils.logD("WS_FeatureOption", "isAirplaneModeChangeConfirm: " + isAirplaneModeChangeConfirm);
        return isAirplaneModeChangeConfirm;
    }

    public static boolean isSupportOperatorTetheringCheck() {
        // Only export builds consult the overlay. Every other build returns false without reading
        // it.
        if (isExpVersion()) {
            boolean isSupportOperatorTetheringCheck = getSystemOverlayBoolean("com.oplus.wirelesssettings.support_tethering_check");
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportOperatorTetheringCheck: " + isSupportOperatorTetheringCheck);
            return isSupportOperatorTetheringCheck;
        }
        return false;
    }

    public static boolean isSupportProfile() {
        if (isExpVersion()) {
            // Reads the first SIM slot's value only, since the method takes no slot argument.
            boolean isSupportProfile = getSimSlotOverlayBoolean(SettingsProvider.SimSlot.DYNAMIC_SIMSLOT_1, "com.oplus.wirelesssettings.support_tethering_profile_check");
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportProfile: " + isSupportProfile);
            return isSupportProfile;
        }
        return false;
    }

    public static boolean isWizardMode() {
        boolean isWizardMode;
        // Wizard mode holds unless both settings equal 1. For example, device_provisioned 1 with
        // user_setup_complete 0 gives true. Because nothing is cached, the answer turns false as
        // soon as setup finishes. The secure setting is read first, and the global one is read
        // only if it passes.
        if (isUserSetupComplete(CommonAppHolder.getAppContext()) && isDeviceProvisioned(CommonAppHolder.getAppContext())) {
            isWizardMode = false;
        } else {
            isWizardMode = true;
        }
        WirelessLogUtils.logD("WS_FeatureOption", "isWizardMode: " + isWizardMode);
        return isWizardMode;
    }

    public static boolean isSupportDataChargesTips(int sub) {
        // sub 1 reads the second slot's value. sub 0, -1 or any other value reads the first
        // slot's.
        SettingsProvider.SimSlot simSlot = getSimSlotId(sub);
        boolean isSupport = getSimSlotOverlayBoolean(simSlot, "com.oplus.wirelesssettings.data_charges_tips");
        WirelessLogUtils.logD("WS_FeatureOption", "isSupportDataChargesTips = " + isSupport);
        return isSupport;
    }

    public static boolean isCustomizeNfcClause() {
        if (commissionNfcClause == null) {
            commissionNfcClause = getSystemOverlayBoolean("com.oplus.wirelesssettings.commission_nfc_clause");
            WirelessLogUtils.logD("WS_FeatureOption", "misCarrierCustomizeClause: " + commissionNfcClause);
        }
        return commissionNfcClause.booleanValue();
    }

    public static boolean isValreriaAccountSkip() {
        if (valreriaAccountSkip == null) {
            valreriaAccountSkip = getSystemOverlayBoolean("com.oplus.wirelesssettings.valreria_account_skip");
            WirelessLogUtils.logD("WS_FeatureOption", "is valreria a skip: " + valreriaAccountSkip);
        }
        return valreriaAccountSkip.booleanValue();
    }

    public static boolean isDeviceProvisioned(Context context) {
        // A missing setting reads as 0, so an unset device counts as not provisioned.
        return Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 0) == 1;
    }

    public static boolean isUserSetupComplete(Context context) {
        // A missing setting reads as 0, which counts as setup not complete.
        return Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 0) == 1;
    }

    public static boolean isNfcAidOverFlow() {
        // Read from the system property on every call, false when the property is unset.
        boolean isSupport = SystemProperties.getBoolean("persist.sys.nfc.aid_overflow", false);
        WirelessLogUtils.logD("WS_FeatureOption", "isNfcAidOverFlow: " + isSupport);
        return isSupport;
    }

    public static boolean isMydevicesSolutionInstalled() {
        // True only when isSupportEntrance passes and the app named by config package 4 declares
        // the int 1 under "mydevices.feature". An entrance that is not supported skips the package
        // lookup entirely.
        boolean isSupportEntrance = isSupportEntrance();
        boolean isInstalled = false;
        if (isSupportEntrance) {
            String packageName = WirelessConfig.getPkgNameFromConfig(CommonAppHolder.getAppContext(), 4);
            try {
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // Bundle.getInt falls back to 0 when the key is missing or not stored as an int,
                // so either case leaves the result false.
                if (applicationInfo.metaData != null && applicationInfo.metaData.getInt("mydevices.feature", 0) == 1) {
                    isInstalled = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                WirelessLogUtils.logE("WS_FeatureOption", "catch exception:" + e);
            }
        }
        return isInstalled;
    }

    public static boolean isSupportEntrance() {
        String packageName = WirelessConfig.getPkgNameFromConfig(CommonAppHolder.getAppContext(), 4);
        // Export builds and an empty configured name both return false before any install check.
        if (isExpVersion() || TextUtils.isEmpty(packageName)) {
            return false;
        }
        return CommonUtils.isPackageInstalled(CommonAppHolder.getAppContext(), packageName);
    }

    public static boolean isNotSupport5GBand() {
        if (notSupport5GBand == null) {
            // Same cached-overlay pattern as the getters above: read, logged and stored on the
            // first call only.
            notSupport5GBand = getSystemOverlayBoolean("com.oplus.wirelesssettings.not_support_5G_band");
            WirelessLogUtils.logD("WS_FeatureOption", "isNotSupport5GBand = " + notSupport5GBand);
        }
        return notSupport5GBand.booleanValue();
    }

    public static int getTetheringEntitlementCarrierType(int sub) {
        SettingsProvider.SimSlot simSlot = getSimSlotId(sub);
        // Callers get -1 whenever SettingsProvider falls back to the default for this slot. The
        // log line includes the chosen slot for tracing.
        int carrierType = getSystemOverlayInt(simSlot, "com.oplus.wirelesssettings.support_tethering_entitlement", -1);
        WirelessLogUtils.logD("WS_FeatureOption", "getTetheringEntitlementCarrierType featureId = " + simSlot + " , carrierType = " + carrierType);
        return carrierType;
    }

    public static boolean isSupportAndroidBeam() {
        if (supportAndroidBeam == null) {
            // Read once from the package manager and cached, so the answer is fixed for the
            // process.
            supportAndroidBeam = Boolean.valueOf(hasHardwareFeature("android.sofware.nfc.beam"));
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportAndroidBeam = " + supportAndroidBeam);
        }
        return supportAndroidBeam.booleanValue();
    }

    public static boolean isShowNfcForgroundFavorSet() {
        if (nfcForegroundFavorSettings == null) {
            nfcForegroundFavorSettings = getSystemOverlayBoolean("com.oplus.wirelesssettings.nfc_show_forground_favor_settings");
            WirelessLogUtils.logD("WS_FeatureOption", "isShowNfcForgroundFavorSet: " + nfcForegroundFavorSettings);
        }
        return nfcForegroundFavorSettings.booleanValue();
    }

    public static boolean isShowNfcRoutingTable() {
        if (nfcRoutingTable == null) {
            nfcRoutingTable = getSystemOverlayBoolean("com.oplus.wirelesssettings.show_nfc_routing_table");
            WirelessLogUtils.logD("WS_FeatureOption", "isShowNfcRoutingTable: " + nfcRoutingTable);
        }
        return nfcRoutingTable.booleanValue();
    }

    public static boolean isSupportFluidEntry() {
        if (supportFluidEntry == null) {
            supportFluidEntry = getSystemFeatureBoolean("oplus.software.support_fluid_entry");
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportFluidEntry: " + supportFluidEntry);
        }
        return supportFluidEntry.booleanValue();
    }

    public static boolean isShowNfcSettings() {
        if (nfcSettings == null) {
            nfcSettings = Boolean.valueOf(hasHardwareFeature("android.hardware.nfc"));
            WirelessLogUtils.logD("WS_FeatureOption", "isShowNfcSettings: " + nfcSettings);
        }
        return nfcSettings.booleanValue();
    }

    public static boolean isNfcRemoteLock() {
        // Cached like the neighbouring NFC flags, but not logged.
        if (nfcRemoteLock == null) {
            nfcRemoteLock = getSystemOverlayBoolean("com.oplus.wirelesssettings.nfc_support_remote_lock");
        }
        return nfcRemoteLock.booleanValue();
    }

    public static boolean isSupportNfcSecure() {
        if (nfcSecure == null) {
            nfcSecure = getSystemOverlayBoolean("com.oplus.wirelesssettings.nfc_secure");
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportNfcSecure = " + nfcSecure);
        }
        return nfcSecure.booleanValue();
    }

    public static boolean isNfcRemoteCtrl() {
        // Constant false: no flag, overlay or property is read.
        return false;
    }

    public static boolean isSupportB3() {
        if (supportB3 == null) {
            supportB3 = getSystemFeatureBoolean("oplus.software.bt.ear_hdt");
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportB3: " + supportB3);
        }
        return supportB3.booleanValue();
    }

    public static boolean isSupportAbsVolume() {
        if (supportAbsVolume == null) {
            // Inverted flag: the feature marks absolute volume as disabled, so its presence makes
            // this return false, and its absence makes it true.
            supportAbsVolume = Boolean.valueOf(!getSystemFeatureBoolean("oplus.software.bt.absvolume_support_disable"));
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportAbsVolume = " + supportAbsVolume);
        }
        return supportAbsVolume.booleanValue();
    }

    public static boolean isGameJoySupport() {
        if (gameJoySupport == null) {
            gameJoySupport = getSystemFeatureBoolean("oplus.software.joystick.game_joystick_support");
            WirelessLogUtils.logD("WS_FeatureOption", "isGameJoySupport: " + gameJoySupport);
        }
        // Only the feature flag is cached. Whether the config package 7 app is installed is
        // checked on every call, so installing or removing it changes the answer without a
        // restart.
        if (gameJoySupport.booleanValue()) {
            String packageName = WirelessConfig.getPkgNameFromConfig(getAppContext(), 7);
            return CommonUtils.isPackageInstalled(getAppContext(), packageName);
        }
        return false;
    }

    public static boolean isSupportBasicSwitch() {
        if (supportPrivateDnsSwitch == null) {
            // The cached value is the raw overlay flag under the private DNS disable key, not its
            // negation.
            supportPrivateDnsSwitch = getSystemOverlayBoolean("com.oplus.privateDns.disable");
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportBasicSwitch: " + supportPrivateDnsSwitch);
        }
        return supportPrivateDnsSwitch.booleanValue();
    }

    public static boolean disableWifiQrCode() {
        if (disableWifiQrCode == null) {
            disableWifiQrCode = getSystemOverlayBoolean("com.oplus.wirelesssettings.disable_wifi_qr_code");
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportDisableQrCode: " + disableWifiQrCode);
        }
        return disableWifiQrCode.booleanValue();
    }

    public static boolean isSupportForcedConnectNetwork() {
        // Not cached, unlike most overlay getters: the flag is read and logged on every call, as
        // is the variant below.
        boolean isSupportForcedConnectNetwork = getSystemOverlayBoolean("com.oplus.wirelesssettings.forced_connect_network");
        WirelessLogUtils.logD("WS_FeatureOption", "isSupportForcedConnectNetwork: " + isSupportForcedConnectNetwork);
        return isSupportForcedConnectNetwork;
    }

    public static boolean isSupportForcedConnectNetworkAndDisableSecretCode() {
        boolean isSupport = getSystemOverlayBoolean("com.oplus.wirelesssettings.forced_connect_network_and_disable_secret_code");
        WirelessLogUtils.logD("WS_FeatureOption", "isSupportForcedConnectNetworkAndDisableSecretCode: " + isSupport);
        return isSupport;
    }

    public static boolean isSupportDisableIpSettings() {
        if (disableIpSettings == null) {
            disableIpSettings = getSystemOverlayBoolean("com.oplus.wirelesssettings.disable_ip_setting");
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportDisableIpSettings: " + disableIpSettings);
        }
        return disableIpSettings.booleanValue();
    }

    public static boolean isSupportPasspointIcon() {
        if (supportPasspointIcon == null) {
            supportPasspointIcon = getSystemOverlayBoolean("com.oplus.wirelesssettings.customize_passpoint_icon");
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportCustomizePasspointIcon: " + supportPasspointIcon);
        }
        return supportPasspointIcon.booleanValue();
    }

    public static boolean isSupportPasspointSummary() {
        if (supportPasspointSummary == null) {
            supportPasspointSummary = getSystemOverlayBoolean("com.oplus.wirelesssettings.customize_passpoint_summary");
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportCustomizePasspointSummary: " + supportPasspointSummary);
        }
        return supportPasspointSummary.booleanValue();
    }

    public static boolean isSupportUstPasspoint() {
        if (supportUstPasspoint == null) {
            supportUstPasspoint = getSystemOverlayBoolean("com.oplus.wirelesssettings.customize_ust_passpoint");
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportCustomizeUstPasspoint: " + supportUstPasspoint);
        }
        return supportUstPasspoint.booleanValue();
    }

    public static boolean isSupportCustomizeHotspotSecurityType() {
        if (customizeHotspotSecurityType == null) {
            customizeHotspotSecurityType = getSystemOverlayBoolean("com.oplus.wirelesssettings.customize_hotspot_security_type");
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportCustomizeHotspotSecurityType: " + customizeHotspotSecurityType);
        }
        return customizeHotspotSecurityType.booleanValue();
    }

    public static boolean isSupportCustomizeAutoShutdownTime() {
        if (customizeAutoShutdownTime == null) {
            customizeAutoShutdownTime = getSystemOverlayBoolean("com.oplus.wirelesssettings.cutomize_auto_shutdown_time");
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportCustomizeAutoShutdownTime: " + customizeAutoShutdownTime);
        }
        return customizeAutoShutdownTime.booleanValue();
    }

    public static boolean isSupportCustomizeHiddenHotspotName() {
        if (customizeHiddenSsid == null) {
            customizeHiddenSsid = getSystemOverlayBoolean("com.oplus.wirelesssettings.customize_hidden_ssid");
            WirelessLogUtils.logD("WS_FeatureOption", "sIsSupportCustomizeHiddenHotspotName: " + customizeHiddenSsid);
        }
        return customizeHiddenSsid.booleanValue();
    }

    public static boolean isGpsSupported() {
        if (supportGps == null) {
            supportGps = Boolean.valueOf(hasHardwareFeature("android.hardware.location.gps"));
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportGps: " + supportGps);
        }
        return supportGps.booleanValue();
    }

    public static boolean isTvDevice() {
        if (supportLeanback == null) {
            // Leanback is the platform's TV-interface feature. It is read once through the package
            // manager, cached, and not logged.
            supportLeanback = Boolean.valueOf(getPackageManager().hasSystemFeature("android.software.leanback"));
        }
        return supportLeanback.booleanValue();
    }

    public static boolean isSupportTVConnect() {
        if (supportTvConnect == null) {
            // Cached feature flag that is not logged, unlike most neighbours.
            supportTvConnect = Boolean.valueOf(getSystemFeatureBoolean("oplus.software.tvconnect.support"));
        }
        return supportTvConnect.booleanValue();
    }

    public static boolean isSupportTaskBar() {
        if (taskBarEnable == null) {
            taskBarEnable = Boolean.valueOf(getSystemOverlayBoolean("com.android.launcher.TASKBAR_ENABLE"));
            WirelessLogUtils.logD("WS_FeatureOption", "sIsTaskBarEnable: " + taskBarEnable);
        }
        return taskBarEnable.booleanValue();
    }

    public static boolean isSupportHideTethering() {
        if (hideTethering == null) {
            hideTethering = getSystemOverlayBoolean("com.oplus.wirelesssettings.hide_tethering");
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportHideTethering: " + hideTethering);
        }
        return hideTethering.booleanValue();
    }

    public static boolean isSupportTetheringEntitlement() {
        if (supportTetheringEntitlement == null) {
            supportTetheringEntitlement = Boolean.valueOf(getSystemFeatureBoolean("oplus.software.wlan.att_hotspot"));
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportTetheringEntitlement: " + supportTetheringEntitlement);
        }
        return supportTetheringEntitlement.booleanValue();
    }

    public static boolean isSupportTetheringClientEntitlement(int sub) {
        // As in isSupportDataChargesTips, sub 1 selects the second slot. The result is read again
        // on every call.
        SettingsProvider.SimSlot simSlot = getSimSlotId(sub);
        boolean featureSupport = getSimSlotOverlayBoolean(simSlot, "com.oplus.wirelesssettings.support_tethering_client_entitlement");
        WirelessLogUtils.logD("WS_FeatureOption", "isSupportTetheringClientEntitlement featureId = " + simSlot + " , featureSupport = " + featureSupport);
        return featureSupport;
    }

    public static boolean isSupportStealthSecurityMode() {
        if (stealthSecurityMode == null) {
            stealthSecurityMode = Boolean.valueOf(OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.stealth_security_mode"));
            WirelessLogUtils.logD("WS_FeatureOption", "sIsSupportStealthSecurityMode: " + stealthSecurityMode);
        }
        return stealthSecurityMode.booleanValue();
    }

    public static boolean isSupportDisableTagTime(Context context) {
        // Export builds never allow it. On other builds, either the NFC package's metadata or the
        // read-only system property is enough, and the metadata lookup runs first.
        if (isExpVersion()) {
            return false;
        }
        if (hasMetadata(context, "com.android.nfc", "isSupportDisableTag", "true") || SystemProperties.getBoolean("ro.oplus.nfc.feature_disable_tag_notify", false)) {
            return true;
        }
        return false;
    }

    public static boolean isSupportAirplaneModeSettings(Context context) {
        // The && skips the settings package lookup when SystemUtils reports no settings entry.
        return SystemUtils.isSupportSettingsEntry() && hasMetadata(context, "com.android.settings", "settings_airplane_mode_support", "true");
    }

    public static boolean isSupportVerifyName(Context context) {
        return hasMetadata(context, "com.android.settings", "settings_verify_name_support", "true");
    }

    public static boolean isDelNetDisabledForSwiss() {
        if (delNetDisabledSwiss == null) {
            delNetDisabledSwiss = getSystemOverlayBoolean("com.oplus.wirelesssettings.wifi_disable_delete_network");
            WirelessLogUtils.logD("WS_FeatureOption", "isDelNetDisabledForSwiss: " + delNetDisabledSwiss);
        }
        return delNetDisabledSwiss.booleanValue();
    }

    public static boolean isToastChangeNfcDefApp() {
        if (toastChangeNfcDefApp == null) {
            toastChangeNfcDefApp = getSystemOverlayBoolean("com.oplus.wirelesssettings.show_toast_when_change_nfc_defpayapp");
            WirelessLogUtils.logD("WS_FeatureOption", "isToastChangeNfcDefApp: " + toastChangeNfcDefApp);
        }
        return toastChangeNfcDefApp.booleanValue();
    }

    public static boolean disableSafeCenterWifiLock() {
        // Constant false: nothing is read.
        return false;
    }

    /**
     * Gate for diagnostics that product builds leave off; read like the other software features.
     */
    public static boolean isNeverSupported() {
        if (neverSupported == null) {
            // Cached like the other feature flags. The field has no initializer but still starts
            // null, so the first call reads the feature.
            neverSupported = getSystemFeatureBoolean("oplus.software.wireless.never_supported");
        }
        return neverSupported.booleanValue();
    }

    public static boolean isSellMode() {
        if (sellMode == null) {
            // Cached once per process, like the other feature flags, and not logged.
            sellMode = getSystemFeatureBoolean("oplus.software.pms_sellmode");
        }
        return sellMode.booleanValue();
    }

    public static boolean isAccountCenterSupported(Context context) {
        // Delegates entirely to isAccountCenterExist, so both give the same answer.
        return isAccountCenterExist(context);
    }

    public static boolean isAccountCenterExist(Context context) {
        // Config package 3 from WirelessConfig. An empty name means none is configured, and the
        // install check is skipped.
        String packageName = WirelessConfig.getPkgNameFromConfig(context, 3);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return CommonUtils.isPackageInstalled(context, packageName);
    }

    public static boolean isHideWlanSetupWizardSkip() {
        if (hideWlanSetupWizardSkip == null) {
            hideWlanSetupWizardSkip = getSystemOverlayBoolean("com.oplus.wirelesssettings.hide_wlan_setup_wizard_skip");
            WirelessLogUtils.logD("WS_FeatureOption", "isHideWlanSetupWizardSkip: " + hideWlanSetupWizardSkip);
        }
        return hideWlanSetupWizardSkip.booleanValue();
    }

    public static boolean isSupportVideoCall() {
        if (supportVideoCall == null) {
            supportVideoCall = getSystemFeatureBoolean("oplus.software.tv_videocall.support");
            WirelessLogUtils.logD("WS_FeatureOption", "isSupportVideoCall:" + supportVideoCall);
        }
        return supportVideoCall.booleanValue();
    }

    public static boolean isTabletDevice() {
        if (tabletDevice == null) {
            // Read once. The property text is logged before the tablet test is applied.
            String deviceType = SystemProperties.get("ro.build.characteristics");
            WirelessLogUtils.logD("WS_FeatureOption", "isTabletDevice:" + deviceType);
            tabletDevice = Boolean.valueOf(isTabletCharacteristic(deviceType));
        }
        return tabletDevice.booleanValue();
    }

    public static boolean isTabletCharacteristic(String characteristic) {
        // A substring test: "tablet" and "nosdcard,tablet" both count, while "default" and a null
        // value do not.
        return characteristic != null && characteristic.contains("tablet");
    }

    public static boolean isSystemSeedingDisable() {
        if (systemSeedingDisable == null) {
            // The key read here sits outside this app's own overlay prefix, but it is cached and
            // logged the same way.
            systemSeedingDisable = getSystemOverlayBoolean("com.oplus.systemui.disable_system_seeding");
            WirelessLogUtils.logD("WS_FeatureOption", "isNeedDisableSystemSeed: " + systemSeedingDisable);
        }
        return systemSeedingDisable.booleanValue();
    }

    public static boolean isOplusMobileDataDisable() {
        if (oplusMobileDataDisable == null) {
            oplusMobileDataDisable = getSystemOverlayBoolean("com.oplus.wirelesssettings.customize_mobile_data_disable");
            WirelessLogUtils.logD("WS_FeatureOption", "isOplusMobileDataDisable: " + oplusMobileDataDisable);
        }
        return oplusMobileDataDisable.booleanValue();
    }

    /** Builds for business customers: features left to the customer's administrator. */
    public static boolean isUnsupportedFeature() {
        return getSystemFeatureBoolean("oplus.business.custom");
    }

    /** Builds that use the customized NFC wording for the page title and switches. */
    public static boolean isNfcTextCustomized() {
        return getSystemOverlayBoolean("com.oplus.wirelesssettings.nfc_text_customized");
    }

    /** Hiding the VPN entry is a customer customization, honoured on business builds only. */
    public static boolean isVpnHideAllowed() {
        return isUnsupportedFeature();
    }

    /**
     * Earbud batteries and OFree pairing come from the headset companion app (config package 3),
     * and are used only while that app declares them in its metadata.
     */
    public static boolean isMetaDataEnabledForContext(Context context) {
        // A null context yields a null package name, which TextUtils.isEmpty treats as empty, so
        // hasMetadata is never reached.
        String packageName = context == null ? null : WirelessConfig.getPkgNameFromConfig(context, 3);
        return !TextUtils.isEmpty(packageName) && hasMetadata(context, packageName, "pods_battery_support", "true");
    }

    /**
     * Lazy cache following the same pattern as the fields at the top of the class: null until
     * keepDefaultTextMargins first reads the feature.
     */
    private static Boolean keepDefaultTextMargins = null;

    /**
     * Devices whose setup-wizard Wi-Fi texts keep the layout's margins.
     */
    public static boolean keepDefaultTextMargins() {
        if (keepDefaultTextMargins == null) {
            // Read through the feature manager once and not logged. A missing manager instance
            // leaves it false.
            keepDefaultTextMargins = getSystemFeatureBoolean("oplus.software.wireless.keep_default_text_margins");
        }
        return keepDefaultTextMargins.booleanValue();
    }
}
