/*
 * Answers capability and policy questions for Wi-Fi settings code: which Wi-Fi standards, bands
 * and shared-telephony features the device supports, and whether device policy or restriction
 * managers disable Wi-Fi, editing, proxy, DNS, random MAC or network reset. It also builds a
 * WifiConfiguration from a WifiEntry or ScanResult, decides whether a saved network may be
 * modified, and switches Wi-Fi on or off. All state is static: a lazily created WifiManager and
 * tri-state Boolean caches for Wi-Fi 6, Wi-Fi 7 and virtual-communication support, which nothing
 * here resets once filled. The Wi-Fi 7 answer is also written to preferences so it can be served
 * while Wi-Fi is off. Most vendor-manager calls go through reflection inside catch-Throwable
 * blocks, so a failure yields a fixed default instead of an exception.
 */
package wifi;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.customize.OplusCustomizeCommonManager;
import android.os.customize.OplusCustomizeConnectivityManager;
import android.os.customize.OplusCustomizeRestrictionManager;
import android.os.oplusdevicepolicy.OplusDevicepolicyManager;
import android.provider.Settings;
import android.telephony.OplusTelephonyManager;
import android.text.TextUtils;

import com.android.wifitrackerlib.WifiEntry;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.api.WifiManagerNative;
import com.oplus.wirelesssettings.utils.ReflectHelper;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Utility class for Wi-Fi.
 */
public class DeviceCapability {
    private static final String TAG = "WS_WLAN_WifiUtils";
    /**
     * Preference key holding the last Wi-Fi 7 answer read from the framework; isWifi7Supported
     * falls back to it while Wi-Fi is not enabled, including in a later process run.
     */
    private static final String KEY_CACHE_WIFI7_SUPPORT_STATE = "key_cache_wifi7_support_state";

    /**
     * Kept in memory only, so it starts as false in every process; it is read and written only on
     * exp builds, and other builds always report false.
     */
    private static boolean simLockMode = false;
    /**
     * Created once from the application context on the first call that supplies a usable context;
     * every later call returns this instance and ignores its context argument.
     */
    private static WifiManager wifiManager;
    /**
     * Null means not yet determined; the first answer from the native query is kept for the rest
     * of the process.
     */
    private static Boolean wifi6Supported;
    /**
     * Stays null while Wi-Fi is off on a T or later device, because that path returns the
     * preference value without caching it.
     */
    private static Boolean wifi7Supported;
    /**
     * Filled on the first isVirtualCommSupported call, with false when the reflective query fails,
     * so one failure sticks for the process lifetime.
     */
    private static Boolean virtualCommSupported;

    /**
     * Returns null only while no manager has been created yet and the given context, or its
     * application context, is null.
     */
    public static WifiManager getWifiManager(Context context) {
        if (wifiManager == null && context != null) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            }
        }
        return wifiManager;
    }

    /**
     * Uses the app-wide context, so it gives false only when no WifiManager can be obtained, not
     * because of the calling screen.
     */
    public static boolean isWifi5GHzBandSupported() {
        WifiManager wifiManager = DeviceCapability.getWifiManager(WirelessSettingsApp.getAppContext());

        return wifiManager != null && wifiManager.is5GHzBandSupported();
    }

    /**
     * Same result as isWifi5GHzBandSupported; both names lead to the one framework band query.
     */
    public static boolean isWifi5GHzSupported() {
        return isWifi5GHzBandSupported();
    }

    /**
     * The context argument is not used; the answer comes from the native query on the first call
     * and from the cache afterwards.
     */
    public static boolean isWifi6Supported(Context context) {
        if (wifi6Supported != null) {
            return wifi6Supported;
        }

        wifi6Supported = WifiManagerNative.isWIFI6Supported();
        WirelessLogUtils.logDebugIfEnabled(TAG, "sIsWIFI6Supported = " + wifi6Supported);
        return wifi6Supported;
    }

    /**
     * Below T the answer is a cached false. On T or later with Wi-Fi enabled, the framework's
     * 802.11be standard check is cached in memory and saved to preferences. With Wi-Fi off, the
     * saved preference (default false) is returned and nothing is cached. Example: first call with
     * Wi-Fi off and a stored true returns true and leaves the cache null; after Wi-Fi is turned on
     * the next call queries the framework, caches its answer and overwrites the stored value.
     */
    @SuppressLint("NewApi")
    public static boolean isWifi7Supported(Context context) {
        if (wifi7Supported != null) {
            return wifi7Supported;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            WifiManager wifiManager = getWifiManager(context);
            // The framework standard check is consulted only while Wi-Fi is fully enabled; the
            // ENABLING state also takes this preference path.
            if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                boolean cacheSupportWifi7 = SettingsUtils.getPreferenceBoolean(context,
                        KEY_CACHE_WIFI7_SUPPORT_STATE, Boolean.FALSE);
                WirelessLogUtils.logDebugIfEnabled(TAG, "sIsWIFI7Supported, not open wifi, "
                        + "return cacheSupportWifi7: " + cacheSupportWifi7);

                return cacheSupportWifi7;
            }

            wifi7Supported = wifiManager.isWifiStandardSupported(
                    ScanResult.WIFI_STANDARD_11BE);
            WirelessLogUtils.logDebugIfEnabled(TAG, "sIsWIFI7Supported, from framework: "
                    + wifi7Supported);
            // Saving the fresh answer lets later calls made with Wi-Fi off, including in a new
            // process, reuse it.
            SettingsUtils.putPreferenceBoolean(context,
                    KEY_CACHE_WIFI7_SUPPORT_STATE, wifi7Supported);
        } else {
            wifi7Supported = false;
            WirelessLogUtils.logDebugIfEnabled(TAG, "sIsWIFI7Supported false, under T not"
                    + " support.");
        }

        return wifi7Supported;
    }

    /**
     * Returns false when the B3 feature is off or the entry is null; otherwise the entry's SSID
     * and security type decide, through isDelNetDisabledForSwiss.
     */
    public static boolean isDelNetDisabled(WifiEntry wifiEntry) {
        if (!FeatureOption.isSupportB3()) {
            return false;
        }

        if (wifiEntry == null) {
            return false;
        }

        return isDelNetDisabledForSwiss(wifiEntry.getSsid(),
                wifiEntry.getSecurity());
    }

    /**
     * Not cached, so every call repeats the native query and writes a log line.
     */
    public static boolean isSlaSupported() {
        boolean supportSla = WifiManagerNative.isSlaSupported();
        WirelessLogUtils.logDebugIfEnabled(TAG, "supportSla = " + supportSla);
        return supportSla;
    }

    /**
     * Short-circuit order matters: isWifi7Supported, with its possible preference read, runs only
     * when Wi-Fi 6 is reported unsupported.
     */
    public static boolean isWifiStandardSupported() {
        Context context = WirelessSettingsApp.getAppContext();
        return isWifi6Supported(context) || isWifi7Supported(context);
    }

    /**
     * Returns false for every context; the argument is not read.
     */
    public static boolean isSoftApWifi7Supported(Context context) {
        return false;
    }

    /**
     * Non-exp builds always get false here, whatever setSimLockMode was given.
     */
    public static boolean isSimLockModeEnabled() {
        if (FeatureOption.isExpVersion()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "isSimLockMode: " + simLockMode);
            return simLockMode;
        } else {
            WirelessLogUtils.logDebugIfEnabled(TAG, "isSimLockMode: false due to not exp "
                    + "version.");
            return false;
        }
    }

    /**
     * On non-exp builds the call does nothing, so the stored flag keeps its previous value.
     */
    public static void setSimLockMode(boolean enable) {
        if (FeatureOption.isExpVersion()) {
            simLockMode = enable;
            WirelessLogUtils.logDebugIfEnabled(TAG, "setSimLockMode: " + simLockMode);
        }
    }

    /**
     * Reads a global setting as text; only the exact lowercase string "true" counts, so a missing
     * setting (null), "1" or "TRUE" all give false.
     */
    public static boolean isSoftApWifi6Supported(Context context) {
        if (context == null) {
            return false;
        }

        String isSTAi = Settings.Global.getString(context.getContentResolver(),
                "soft_ap_wifi6_support");
        return "true".equals(isSTAi);
    }

    /**
     * The tag argument is used only for the activeNetInfo log line. The result is true only when
     * the active network is of Wi-Fi type and its detailed state is CONNECTED, so an attempt still
     * in progress returns false.
     */
    public static boolean isWifiConnecting(String tag, Context context) {
        if (context == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "isWifiConnecting: context is null.");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        WirelessLogUtils.logDebugIfAllowed(tag, "isWifiConnecting: activeNetInfo= "
                + activeNetInfo);
        return (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI
                && activeNetInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED);
    }

    /**
     * Only WIFI_STATE_ENABLED counts as on, so ENABLING, DISABLING and UNKNOWN all give false, as
     * does a missing manager.
     */
    public static boolean isWifiEnabled(Context context) {
        boolean enable = false;
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null) {
            enable = wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
            WirelessLogUtils.logDebugIfEnabled(TAG, "isWifiEnable = " + enable);
        }
        return enable;
    }

    /**
     * Two sources are checked in turn: the restriction manager's Wi-Fi-disabled flag, then, only
     * if that gave false, the WLAN policy value from the connectivity manager. Each call has its
     * own try, so a failure in the first still lets the second decide. Example: the first call
     * throws and the policy returns 5, so the result is true.
     */
    public static boolean isWifiDisabledForBusiness() {
        boolean disabled = false;
        Context ctx = WirelessSettingsApp.getAppContext();
        if (ctx != null) {
            try {
                OplusCustomizeRestrictionManager restrictionManager =
                        OplusCustomizeRestrictionManager.getInstance(ctx);
                disabled = restrictionManager.isWifiDisabled(null);
            } catch (Throwable tr) {
                WirelessLogUtils.logError(TAG, "Exception" + tr.getMessage());
            }
            if (!disabled) {
                try {
                    OplusCustomizeConnectivityManager connectivityManager =
                            OplusCustomizeConnectivityManager.getInstance(ctx);
                    int policy =
                            connectivityManager.getWlanPolicies(null);
                    // Only these three policy values mark Wi-Fi as disabled; any other value, or
                    // an exception, leaves the result false.
                    if (policy == 0
                            || policy == 1
                            || policy == 5) {
                        disabled = true;
                    }
                } catch (Throwable tr) {
                    WirelessLogUtils.logError(TAG, "getWlanPolicies:" + tr.getMessage());
                }
            }
        }

        WirelessLogUtils.logDebugIfEnabled(TAG, "isWifiDisabledForBusiness: " + disabled);
        return disabled;
    }

    /**
     * The connectivity manager method is called by name through reflection; a null result, a
     * failure or a non-Boolean value (its cast throws and the catch handles it) all leave the
     * result false.
     */
    public static boolean isNetworkSettingsResetDisabled() {
        Context appContext = WirelessSettingsApp.getAppContext();
        boolean disabled = false;
        if (appContext != null) {
            try {
                OplusCustomizeConnectivityManager ccm =
                        OplusCustomizeConnectivityManager.getInstance(appContext);
                final Object ret;
                ret = (Object) ReflectHelper.invokeNoArgMethod(ccm, "isNetworkSettingsResetDisabled");
                if (ret != null) {
                    disabled = (Boolean) ret;
                }
            } catch (Throwable tr) {
                WirelessLogUtils.logError(TAG, "isNetworkSettingsResetDisabled, "
                        + "Exception: " + tr);
            }
        }

        WirelessLogUtils.logDebugIfEnabled(TAG, "isNetworkSettingsResetDisabled: "
                + disabled);
        return disabled;
    }

    /**
     * False when the app context is null or the connectivity manager call throws.
     */
    public static boolean isWifiEditDisabledForBusiness() {
        boolean disabled = false;
        Context ctx = WirelessSettingsApp.getAppContext();
        if (ctx != null) {
            try {
                OplusCustomizeConnectivityManager connectivityManager =
                        OplusCustomizeConnectivityManager.getInstance(ctx);
                disabled = connectivityManager.isWifiEditDisabled();
            } catch (Throwable tr) {
                WirelessLogUtils.logError(TAG, "Exception" + tr.getMessage());
            }
        }

        WirelessLogUtils.logDebugIfEnabled(TAG, "isWifiEditDisabledForBusiness: "
                + disabled);
        return disabled;
    }

    /**
     * Returns -1 when the app context is null, the reflective call fails, or it returns null;
     * otherwise the int it returns.
     */
    public static int getWifiAssistantPolicies() {
        int result = -1;
        Context ctx = WirelessSettingsApp.getAppContext();
        if (ctx != null) {
            try {
                // The admin component is built from this app's package name and the runtime class
                // name of the app context.
                ComponentName admin = new ComponentName(ctx.getPackageName(),
                        ctx.getClass().getName());
                OplusCustomizeRestrictionManager restrictionManager =
                        OplusCustomizeRestrictionManager.getInstance(ctx);
                final Object ret;
                ret = (Object) ReflectHelper.invokeDeclaredMethod(restrictionManager, "getWifiAssistantPolicies",
                        new Class[]{ComponentName.class}, new Object[]{admin});
                if (ret != null) {
                    result = (int) ret;
                }
            } catch (Throwable tr) {
                WirelessLogUtils.logError(TAG, "getWifiAssistantPolicies, Exception: " + tr);
            }
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "getWifiAssistantPolicies: " + result);
        return result;
    }

    /**
     * True as soon as the forced-DNS list read from the device policy manager has at least one
     * entry; the entries are only counted, never read. A null manager, a null or empty list, or an
     * exception gives false.
     */
    public static boolean isDisableWifiDetailsDns() {
        try {
            OplusDevicepolicyManager instance = OplusDevicepolicyManager.getInstance();
            if (instance != null) {
                List<String> intList =
                        instance.getList("persist.sys.wifi_forced_dns_server", 1);
                if (intList != null && intList.size() > 0) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "isDisableWifiDetailsDns: get "
                            + "dns size:" + intList.size());
                    return true;
                }
             }
        } catch (Throwable e) {
            WirelessLogUtils.logError(TAG, "err isDisableWifiDetailsDns " + e.getMessage());
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "isDisableWifiDetailsDns: return false "
                + "when get dns config is null");
        return false;
    }

    /**
     * The restriction manager method is called by name with a ComponentName argument; only a
     * Boolean result is returned, and null, any other type or an exception gives false.
     */
    public static boolean isWifiRandomMacForceDisabled() {
        try {
            final OplusCustomizeRestrictionManager restrictionManager =
                    OplusCustomizeRestrictionManager.getInstance(
                            WirelessSettingsApp.getAppContext());
            Object ret = ReflectHelper.invokeDeclaredMethod(restrictionManager,
                    "isWifiRandomMacForceDisable", new Class[]{ComponentName.class},
                    new Object[]{new ComponentName("", "")});
            if (ret != null && (ret instanceof Boolean)) {
                boolean result = (boolean) ret;
                WirelessLogUtils.logDebugIfEnabled(TAG, "isWifiRandomMacForceDisable: "
                        + result);
                return result;
            }
        } catch (Throwable tr) {
            WirelessLogUtils.logError(TAG, "isWifiRandomMacForceDisable: e" + tr.getMessage());
        }
        return false;
    }

    /**
     * Asks the common manager for a policy Bundle by numeric id and reads the WLAN_PROXY_DISABLED
     * flag from it, which is false when the key is absent. A result that is null or not a Bundle,
     * or an exception, also gives false.
     */
    public static boolean isWlanProxyDisabled() {
        try {
            final OplusCustomizeCommonManager commonManager =
                    OplusCustomizeCommonManager.getInstance(WirelessSettingsApp.getAppContext());
            Object policyRet = ReflectHelper.invokeDeclaredMethod(commonManager, "getPolicy",
                    new Class[]{int.class, Bundle.class},
                    new Object[]{11006, new Bundle()});
            if (policyRet != null && (policyRet instanceof Bundle)) {
                boolean ret = ((Bundle) policyRet).getBoolean("WLAN_PROXY_DISABLED", false);
                WirelessLogUtils.logDebugIfEnabled(TAG, "isWlanProxyDisabled: " + ret);
                return ret;
            }
        } catch (Throwable tr) {
            WirelessLogUtils.logError(TAG, "isWlanProxyDisabled: e" + tr.getMessage());
        }
        WirelessLogUtils.logInfo(TAG, "isWlanProxyDisabled: result "
                + "is null or not bundle.");
        return false;
    }

    /**
     * Gated by isVirtualCommSupported. Past that gate the fallback is true, not false: a null
     * reflective result or an exception both count as supported. Example: virtual comm is
     * supported but the telephony call throws, so the result is true.
     */
    public static boolean isSmsSharedSupported() {
        if (!isVirtualCommSupported()) {
            return false;
        }
        boolean canTelephonyShared = false;
        try {
            OplusTelephonyManager sOplusTelephonyManager =
                    OplusTelephonyManager.getInstance(WirelessSettingsApp.getAppContext());
            Object ret =
                    ReflectHelper.invokeNoArgMethod(sOplusTelephonyManager,
                    "isSmsSharedSupport");
            canTelephonyShared = ret != null ? (Boolean) ret : true;
            WirelessLogUtils.logDebugIfEnabled(TAG, "isVirtualCommSupportSharedSms = "
                    + canTelephonyShared);
        } catch (Throwable tr) {
            WirelessLogUtils.logError(TAG, "err isVirtualCommSupportSharedSms "
                    + tr.getMessage());
            canTelephonyShared = true;
        }

        return canTelephonyShared;
    }

    /**
     * Same pattern as isSmsSharedSupported with the call-sharing query: false without virtual-comm
     * support, otherwise the query's answer with true when it returns null or throws.
     */
    public static boolean isCallSharedSupported() {
        if (!isVirtualCommSupported()) {
            return false;
        }
        boolean canTelephonyShared = false;
        try {
            OplusTelephonyManager sOplusTelephonyManager =
                    OplusTelephonyManager.getInstance(WirelessSettingsApp.getAppContext());
            final Object ret;
            ret = (Object) ReflectHelper.invokeNoArgMethod(sOplusTelephonyManager,
                    "isCallSharedSupport");
            canTelephonyShared = ret != null ? (Boolean) ret : true;
            WirelessLogUtils.logDebugIfEnabled(TAG, "isVirtualCommSupportSharedCall = "
                    + canTelephonyShared);
        } catch (Throwable tr) {
            WirelessLogUtils.logError(TAG, "err isVirtualCommSupportSharedCall "
                    + tr.getMessage());
            canTelephonyShared = true;
        }

        return canTelephonyShared;
    }

    /**
     * Same pattern again for data sharing; only the reflected method name and the log text differ.
     */
    public static boolean isDataSharedSupported() {
        if (!isVirtualCommSupported()) {
            return false;
        }
        boolean canTelephonyShared = false;
        try {
            OplusTelephonyManager sOplusTelephonyManager =
                 OplusTelephonyManager.getInstance(WirelessSettingsApp.getAppContext());
            Object ret
                 = ReflectHelper.invokeNoArgMethod(sOplusTelephonyManager,
                 "isDataSharedSupport");
            canTelephonyShared = ret != null ? (Boolean) ret : true;
            WirelessLogUtils.logDebugIfEnabled(TAG, "isVirtualCommSupportSharedNetwork = "
                    + canTelephonyShared);
        } catch (Throwable tr) {
            WirelessLogUtils.logError(TAG, "err isVirtualCommSupportSharedNetwork "
                    + tr.getMessage());
            canTelephonyShared = true;
        }

        return canTelephonyShared;
    }

    /**
     * Calls a public method on the virtual-comm state object through reflection and returns true
     * whenever it yields any non-null value; the value itself is not examined. Unlike the other
     * telephony checks it is neither cached nor gated by isVirtualCommSupported.
     */
    public static boolean isSupportDifferentAccountShareNetwork() {
        Object result = ReflectHelper.invokePublicMethod(
                new OplusTelephonyManager(WirelessSettingsApp.getAppContext())
                        .getVirtualCommState(), "getSameAccountFlag", null, null);
        WirelessLogUtils.logDebugIfEnabled(TAG, "isSupportDifferentAccountShareNetwork:"
                + " retValue = " + result);
        return result != null;
    }

    /**
     * On tablets the answer is the inverse of GPS support, so a tablet with GPS gets false; every
     * other device type gets true once virtual comm is supported.
     */
    public static boolean isVirtualCommNetworkAllowed() {
        if (!isVirtualCommSupported()) {
            return false;
        }

        if (FeatureOption.isTabletDevice()) {
            return !FeatureOption.isGpsSupported();
        }

        return true;
    }

    /**
     * The first call decides for the whole process: both the answer and a false from a failed or
     * null query are cached, and the sharing checks above all read this cache.
     */
    public static boolean isVirtualCommSupported() {
        if (virtualCommSupported != null) {
            return virtualCommSupported;
        }

        try {
            OplusTelephonyManager sOplusTelephonyManager =
                    OplusTelephonyManager.getInstance(WirelessSettingsApp.getAppContext());
            Object ret = ReflectHelper.invokeNoArgMethod(sOplusTelephonyManager,
                    "isVirtualCommSupport");
            boolean enabled = ret != null ? (Boolean) ret : false;
            WirelessLogUtils.logDebugIfEnabled(TAG, "isVirtualCommSupport = "
                    + enabled);
            virtualCommSupported = enabled;
        } catch (Throwable tr) {
            WirelessLogUtils.logError(TAG, "Exception when isVirtualCommSupport "
                    + tr.getMessage());
            virtualCommSupported = false;
        }

        return virtualCommSupported;
    }

    /**
     * The context argument is not used; the call only forwards to the native layer.
     */
    public static void disableCalviTo(Context context) {
        WifiManagerNative.disableCalviTo();
    }

    /**
     * The context argument is not used; the answer comes straight from the native layer, without
     * caching.
     */
    public static boolean isCalviToSupported(Context context) {
        return WifiManagerNative.isCalviToSupported();
    }

    /**
     * Loads a platform build class by name and calls its static getDeviceName(Context) through
     * reflection; because the method is static, invoke ignores the receiver. Any failure is logged
     * and the empty string is returned.
     */
    public static String getDeviceName(Context context) {
        String deviceName = "";
        try {
            Class cls = Class.forName("com.oplus.os.OplusBuild");
            Method method = cls.getDeclaredMethod("getDeviceName", Context.class);
            deviceName = (String) method.invoke(cls, context);
        } catch (Exception e) {
            WirelessLogUtils.logError("OSVersionUtil", "getDevice failed. error = "
                    + e.getMessage());
        }
        return deviceName;
    }

    /**
     * Returns null unless context, entry and manager are all non-null. Entries flagged by
     * getMIsCalviTo are read from getSta2ConnectionInfo; all others from the given manager's
     * getConnectionInfo.
     */
    public static WifiInfo getConnectionInfo(Context context, WifiEntry mWifiEntry,
            WifiManager mWifiManager) {
        WifiInfo wifiInfo = null;
        if (context != null && mWifiEntry != null && mWifiManager != null) {
            if (mWifiEntry.getMIsCalviTo()) {
                wifiInfo = getSta2ConnectionInfo(context);
            } else {
                wifiInfo = mWifiManager.getConnectionInfo();
            }
        }
        return wifiInfo;
    }

    /**
     * The context argument is not used; SSID and BSSID go through the masking helper before
     * logging, and a null result is returned without a log line.
     */
    public static WifiInfo getSta2ConnectionInfo(Context context) {
        WifiInfo wifiInfo = null;
        wifiInfo = WifiManagerNative.getOplusSta2ConnectionInfo();
        if (wifiInfo != null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "Get connection info = "
                    + WirelessLogUtils.maskIfEnabled(wifiInfo.getSSID()) + ", "
                    + WirelessLogUtils.maskIfEnabled(wifiInfo.getBSSID()) + ", "
                    + wifiInfo.getRssi());
        }
        return wifiInfo;
    }

    /**
     * With no entry, the SSID and security come from the scan result; with an entry, they come
     * from the entry. For an entry that has a saved configuration, only networkId and hiddenSSID
     * are copied and SSID is left unset, so the result points at the saved network by id. A
     * security value outside the switch leaves the security params at their defaults.
     */
    public static WifiConfiguration createWifiConfiguration(WifiEntry wifiEntry,
            ScanResult scanResult) {
            if (wifiEntry == null && scanResult == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG,
                    "At least one of WifiEntry and ScanResult input is required.");
            return null;
        }

        WifiConfiguration config = new WifiConfiguration();
        int security;
        if (wifiEntry == null) {
            // WifiConfiguration expects UTF-8 SSIDs wrapped in double quotes, so a scan SSID MyNet
            // is stored as "MyNet" including the quotes.
            config.SSID = "\"" + scanResult.SSID + "\"";
            security = getSecurityType(scanResult);
        } else {
            if (wifiEntry.getWifiConfiguration() == null) {
                config.SSID = "\"" + wifiEntry.getSsid() + "\"";
            } else {
                config.networkId = wifiEntry.getWifiConfiguration().networkId;
                config.hiddenSSID = wifiEntry.getWifiConfiguration().hiddenSSID;
            }
            security = wifiEntry.getSecurity();
        }
        switch (security) {
            case WifiEntry.SECURITY_NONE:
                config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_OPEN);
                break;
            case WifiEntry.SECURITY_EAP_SUITE_B:
                config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_EAP_SUITE_B);
                break;
            case WifiEntry.SECURITY_PSK:
                config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_PSK);
                break;
            case WifiEntry.SECURITY_WEP:
                config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_WEP);
                break;
            case WifiEntry.SECURITY_SAE:
                config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_SAE);
                break;
            case WifiEntry.SECURITY_OWE:
                config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_OWE);
                break;
            case WifiEntry.SECURITY_EAP:
                config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_EAP);
                break;
            // WAPI PSK.
            case 13:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WAPI_PSK);
                config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_WAPI_PSK);
                break;
            // WAPI certificate, EAP method 8 is the WAPI certificate method.
            case 14:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WAPI_CERT);
                config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_WAPI_CERT);
                config.enterpriseConfig.setEapMethod(8);
                break;
            // Unmatched security values fall through with no security params set, so the returned
            // config carries only the SSID or id fields.
            default:
                break;
        }
        return config;
    }

    /**
     * Checks run in a fixed order on the capabilities substring and the first match wins; result
     * and its capabilities must be non-null. Example: "[WPA2-PSK-CCMP][RSN-SAE-CCMP]" contains
     * both SAE and PSK and yields SECURITY_SAE because SAE is checked first.
     * "[RSN-EAP_SUITE_B_192]" yields Suite B only because that test comes before the plain EAP
     * test. Text with none of the tokens yields SECURITY_NONE.
     */
    public static int getSecurityType(ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return WifiEntry.SECURITY_WEP;
        } else if (result.capabilities.contains("SAE")) {
            return WifiEntry.SECURITY_SAE;
        } else if (result.capabilities.contains("PSK")) {
            return WifiEntry.SECURITY_PSK;
        } else if (result.capabilities.contains("EAP_SUITE_B_192")) {
            return WifiEntry.SECURITY_EAP_SUITE_B;
        } else if (result.capabilities.contains("EAP")) {
            return WifiEntry.SECURITY_EAP;
        } else if (result.capabilities.contains("OWE")) {
            return WifiEntry.SECURITY_OWE;
        } else {
            return WifiEntry.SECURITY_NONE;
        }
    }

    // An SSID may hold at most 32 bytes.
    public static boolean isSsidTooLong(String ssid) {
        // Null and empty SSIDs are reported as not too long.
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        // The limit counts UTF-8 bytes, not characters: sixteen "é" characters take 32 bytes and
        // pass, while seventeen take 34 and fail.
        return ssid.getBytes(StandardCharsets.UTF_8).length > 32;
    }

    /**
     * Returns true, meaning modifiable, when either argument is null, when the network's creator
     * uid is not the device owner's, or when the lockdown setting is off. It returns false when
     * the device-admin feature exists but no DevicePolicyManager is available, or when the device
     * owner created the network and lockdown is on.
     */
    @SuppressLint("WrongConstant")
    private static boolean canModifyNetwork(Context context, WifiConfiguration config) {
        if (config == null || context == null) {
            return true;
        }

        DevicePolicyManager devPolicyManager = (DevicePolicyManager)
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        PackageManager pm = context.getPackageManager();
        // Without the device-admin feature this check always passes; with it, a missing
        // DevicePolicyManager blocks modification outright.
        boolean isMeidOrImeiModifiable = pm.hasSystemFeature(
                PackageManager.FEATURE_DEVICE_ADMIN) ? devPolicyManager != null : true;
        if (!isMeidOrImeiModifiable) {
            return false;
        }

        // The network counts as the device owner's if its creator uid is the owner's uid.
        boolean isCreator = false;
        if (devPolicyManager != null) {
            String deviceOwner = devPolicyManager.getDeviceOwner();
            WirelessLogUtils.logDebugIfEnabled(TAG, "canModifyNetwork ="
                    + WirelessLogUtils.maskIfEnabled(deviceOwner));
            if (deviceOwner != null) {
                try {
                    // An owner package that cannot be resolved counts as not the creator, so the
                    // network stays modifiable.
                    isCreator = pm.getPackageUid(deviceOwner, 0) == config.creatorUid;
                } catch (PackageManager.NameNotFoundException e) {
                    isCreator = false;
                }
            }
        }
        if (!isCreator) {
            return true;
        }

        // Check if device-owner config lockdown is enabled.
        final boolean isLockdownFeatureEnabled = Settings.Global.getInt(
                context.getContentResolver(),
                Settings.Global.WIFI_DEVICE_OWNER_CONFIGS_LOCKDOWN, 0) != 0;
        WirelessLogUtils.logDebugIfEnabled(TAG, "canModifyNetwork "
                + "isLockdownFeatureEnabled=" + isLockdownFeatureEnabled);
        // Any non-zero value of the global setting turns lockdown on; when the setting is absent,
        // the default 0 leaves it off.
        return !isLockdownFeatureEnabled;
    }

    /**
     * Exact inverse of canModifyNetwork, so null arguments count as not blocked.
     */
    public static boolean isNetworkModifyBlocked(Context context, WifiConfiguration wc) {
        return !canModifyNetwork(context, wc);
    }

    /**
     * True only when the B3 feature is on, the security type is EAP, and the SSID equals one fixed
     * string exactly. The comparison is case-sensitive and the SSID must be unquoted, so any other
     * network, or a null SSID, gives false.
     */
    public static boolean isDelNetDisabledForSwiss(String ssid, int security) {
        boolean isSwisssomInternetLogin = false;
        if (!FeatureOption.isSupportB3()) {
            return false;
        }

        if (security != WifiEntry.SECURITY_EAP) {
            return false;
        }

        isSwisssomInternetLogin = "Swisscom_Auto_Login".equals(ssid);
        if (isSwisssomInternetLogin) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "isDelNetDisabledForSwiss true.");
        }
        return isSwisssomInternetLogin;
    }

    /**
     * Both Exception and Error are caught and turned into false, so a framework lacking the
     * method, which throws NoSuchMethodError, reports unsupported instead of crashing.
     */
    public static boolean isEasyConnectSupported() {
        WifiManager wifiManager = getWifiManager(WirelessSettingsApp.getAppContext());
        if (wifiManager == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG,
                    "isEasyConnectSupported: wifimanager is null.");
            return false;
        }
        try {
            return wifiManager.isEasyConnectSupported();
        } catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "isEasyConnectSupported Exception: "
                    + e);
            return false;
        } catch (Error e) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "isEasyConnectSupported Error: "
                    + e);
            return false;
        }
    }

    /**
     * Skips the framework call when the requested state already holds; only the ENABLED and
     * DISABLED states are compared, so during ENABLING or DISABLING the request is still sent. A
     * false return from the framework is only logged and never reported to the caller.
     */
    public static void setWifiEnabled(boolean enable) {
        WifiManager wifiManager = getWifiManager(WirelessSettingsApp.getAppContext());
        int wifiState = wifiManager.getWifiState();
        if ((enable && wifiState == WifiManager.WIFI_STATE_ENABLED)
                || (!enable && wifiState == WifiManager.WIFI_STATE_DISABLED)) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "setWifiEnabled " + (enable ? "wifi "
                    + "already on" : "wifi already off"));
            return;
        }
        boolean ret = wifiManager.setWifiEnabled(enable);
        if (!ret) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "setWifiEnabled Error");
        }
    }
}
