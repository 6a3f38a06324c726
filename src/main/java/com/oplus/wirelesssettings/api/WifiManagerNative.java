/*
 * Wraps one shared OplusWifiManager behind static calls for hotspot clients, Passpoint checks,
 * feature flags and a second Wi-Fi station path named CalviTo. Some methods call the manager
 * directly; others look up a method by name through reflection, often passing the app package
 * string "com.oplus.wirelesssettings" as the first argument. Failures are caught and logged, and
 * the caller gets a fallback such as an empty list, false, null or -1. Each feature flag is a
 * single bit checked by isFeatureSupported. The only mutable state is the cached WPA3 answer.
 * Connect results reach callers through a weakly held listener.
 */
package com.oplus.wirelesssettings.api;

import android.net.Network;
import android.net.wifi.OplusWifiManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.utils.ReflectHelper;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import oplus.net.wifi.HotspotClient;

public class WifiManagerNative {
    public static final int EVENT_USER_DISCONNECT_WIFI = 1;
    public static final int EVENT_USER_REMOVE_WIFI = 2;
    /**
     * Values returned by getCalviToNetworkState. Its own failure result of -1 is the same value as
     * SUB_WIFI_STA_NOT_SUPPORTED.
     */
    public static final int SUB_WIFI_STA_BLACK_LIST_AP = 5;
    public static final int SUB_WIFI_STA_CONCURRENCY = 3;
    public static final int SUB_WIFI_STA_DISABLED = 2;
    public static final int SUB_WIFI_STA_NOT_SUPPORTED = -1;
    public static final int SUB_WIFI_STA_WIFI_DISABLED = 1;
    private static final String TAG = "WS_WLAN_WifiManagerNative";
    /**
     * This bit reports a lack of WPA3, so a set bit makes isNotSupportWpa3 return true.
     */
    private static final long WIFI_FEATURE_NOT_SUPPORT_WPA3 = 512;
    /**
     * A null value means the WPA3 flag has not been queried yet. After the first call it holds the
     * answer for the life of the process.
     */
    private static Boolean sNotSupportWpa3 = null;
    /**
     * The manager is built once, when the class loads, from the context
     * WirelessSettingsApp.getAppContext() returns at that moment. Every method in this class
     * shares it.
     */
    private static final OplusWifiManager sOplusWifiManager = new OplusWifiManager(WirelessSettingsApp.getAppContext());

    /**
     * Each feature constant is a single power-of-two bit (4, 8, 32, 64, 128, 4096, 8192). One is
     * passed at a time to the manager's isFeatureSupported.
     */
    private static final long OPLUS_WIFI_FEATURE_AUTORECONNECT = 128;
    private static final long OPLUS_WIFI_FEATURE_DUALSTA = 8;
    private static final long OPLUS_WIFI_FEATURE_LIMITSPEED = 64;
    private static final long OPLUS_WIFI_FEATURE_NETSHARE = 4096;
    private static final long OPLUS_WIFI_FEATURE_NOT_SUPPORT_AUTO_CHANGE = 8192;
    private static final long OPLUS_WIFI_FEATURE_SLA = 4;
    private static final long OPLUS_WIFI_FEATURE_WIFI6 = 32;

    /**
     * The result is never null. It starts as an empty list, a null from the manager is replaced by
     * a new empty list, and an exception leaves the starting empty list in place.
     */
    public static List<HotspotClient> getBlockedHotspotClients() {
        List additionalClients = new ArrayList();
        if (sOplusWifiManager == null) {
            return additionalClients;
        }
        try {
            // The raw List is taken as-is, with no copy. Callers may get the manager's own list
            // object.
            additionalClients = sOplusWifiManager.getBlockedHotspotClients();
            if (additionalClients == null) {
                additionalClients = new ArrayList();
            }
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "Exception when getBlockedHotspotClients " + e.getMessage());
        }
        return additionalClients;
    }

    public static void setBlockedHotspotClients(List<HotspotClient> blockedHotspotClients) {
        if (sOplusWifiManager == null) {
            return;
        }
        try {
            sOplusWifiManager.setBlockedHotspotClients(blockedHotspotClients);
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "Exception when setBlockedHotspotClients " + e.getMessage());
        }
    }

    /**
     * Same contract as getBlockedHotspotClients: a missing manager, a null reply or an exception
     * each yield an empty list, never null.
     */
    public static List<HotspotClient> getConnectedHotspotClients() {
        List clients = new ArrayList();
        if (sOplusWifiManager == null) {
            return clients;
        }
        try {
            List<HotspotClient> oplusClients = sOplusWifiManager.getConnectedHotspotClients();
            if (oplusClients == null) {
                clients = new ArrayList();
            } else {
                clients = oplusClients;
            }
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "Exception when getConnectedHotspotClients " + e.getMessage());
        }
        return clients;
    }

    /**
     * The caller's scan results go to the manager for ANQP handling. On a null reply or failure
     * the result is a new empty list, not the input list, so callers cannot fall back on their own
     * results by identity.
     */
    public static List<ScanResult> passpointANQPScanResults(List<ScanResult> scanResults) {
        List results = new ArrayList();
        if (sOplusWifiManager == null) {
            return results;
        }
        try {
            List<ScanResult> anqpScanResults = sOplusWifiManager.passpointANQPScanResults(scanResults);
            if (anqpScanResults == null) {
                results = new ArrayList();
            } else {
                results = anqpScanResults;
            }
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "Exception when get passpointANQPScanResults " + e.getMessage());
        }
        return results;
    }

    /**
     * Returns true only when the reflected call returns a non-null true. An empty or null package
     * name returns false before any call is made.
     */
    public static boolean setSlaAppState(String packageName, boolean enable) {
        boolean result = false;
        if (sOplusWifiManager == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Reflection is used here, with the second parameter typed as primitive boolean. The
            // boxed enable value is unwrapped by invoke.
            Object ret = ReflectHelper.invokeDeclaredMethod(sOplusWifiManager, "setSlaAppState", new Class[]{String.class, Boolean.TYPE}, new Object[]{packageName, Boolean.valueOf(enable)});
            if (ret != null) {
                // A non-Boolean return would throw ClassCastException here. That exception is
                // caught below and yields false.
                result = (Boolean) ret;
            }
            return result;
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "Exception when setSlaAppState " + e.getMessage());
            return false;
        }
    }

    public static boolean checkPasspointXMLCAExpired(String string) {
        if (sOplusWifiManager == null) {
            return false;
        }
        try {
            return sOplusWifiManager.checkPasspointXMLCAExpired(string);
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "Exception when checkPasspointXMLCAExpired " + e.getMessage());
            return false;
        }
    }

    /**
     * The FQDN is checked against the manager's internal preset provider list. Any failure reads
     * as not pre-installed.
     */
    public static boolean isCertificatePreInstalled(String fqdn) {
        if (sOplusWifiManager == null) {
            return false;
        }
        try {
            return sOplusWifiManager.checkInternalPasspointPresetProvider(fqdn);
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "Exception when checkInternalPasspointPresetProvider " + e.getMessage());
            return false;
        }
    }

    public static boolean isCertificateExist(String fqdn) {
        if (sOplusWifiManager == null) {
            return false;
        }
        try {
            return sOplusWifiManager.checkPasspointCAExist(fqdn);
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "Exception when checkPasspointCAExist " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns whether the framework reports Passpoint support, and logs the answer. An exception
     * reads as unsupported.
     */
    public static boolean isPasspointFeatureSupport() {
        if (sOplusWifiManager == null) {
            return false;
        }
        boolean ret = false;
        try {
            ret = sOplusWifiManager.checkFWKSupportPasspoint();
            WirelessLogUtils.logDebugIfEnabled(TAG, "isPasspointFeatureSupport: " + ret);
            return ret;
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "Exception when checkFWKSupportPasspoint " + e.getMessage());
            return false;
        }
    }

    public static boolean isNetShareSupported() {
        return isFeatureSupported(OPLUS_WIFI_FEATURE_NETSHARE, false);
    }

    public static boolean isLimitSpeedSupported() {
        return isFeatureSupported(OPLUS_WIFI_FEATURE_LIMITSPEED, false);
    }

    /**
     * Catches Throwable rather than Exception, so linkage errors such as NoSuchMethodError from a
     * framework without this call also give false.
     */
    public static boolean isSoftAp5GSupported() {
        if (sOplusWifiManager == null) {
            return false;
        }
        boolean ret = false;
        try {
            ret = sOplusWifiManager.isSoftap5GSupported();
            WirelessLogUtils.logDebugIfEnabled(TAG, "isSoftAp5GSupported: " + ret);
            return ret;
        } catch (Throwable e) {
            WirelessLogUtils.logError(TAG, "Exception when isSoftAp5GSupported " + e.getMessage());
            return false;
        }
    }

    /**
     * The call is made by name through ReflectHelper with no result. Any Throwable is only logged,
     * so callers get no signal that the reset failed.
     */
    public static void factoryReset() {
        try {
            ReflectHelper.invokeNoArgMethod(sOplusWifiManager, "factoryReset");
        } catch (Throwable e) {
            WirelessLogUtils.logError(TAG, "Exception when factoryReset " + e);
        }
    }

    public static boolean isSlaSupported() {
        return isFeatureSupported(OPLUS_WIFI_FEATURE_SLA, false);
    }

    /**
     * This checks the DUALSTA feature bit (8).
     */
    public static boolean isCalviToSupported() {
        return isFeatureSupported(OPLUS_WIFI_FEATURE_DUALSTA, false);
    }

    public static boolean isAutoReconnect() {
        return isFeatureSupported(OPLUS_WIFI_FEATURE_AUTORECONNECT, false);
    }

    public static boolean isAutoChangeNetworkNotSupport() {
        return isFeatureSupported(OPLUS_WIFI_FEATURE_NOT_SUPPORT_AUTO_CHANGE, false);
    }

    public static boolean isWIFI6Supported() {
        return isFeatureSupported(OPLUS_WIFI_FEATURE_WIFI6, false);
    }

    /**
     * Returns defValue when the manager is absent or the query throws. Every caller here passes
     * false, so a failed query reads as unsupported.
     */
    private static boolean isFeatureSupported(long feature, boolean defValue) {
        boolean result = defValue;
        if (sOplusWifiManager == null) {
            return result;
        }
        try {
            return sOplusWifiManager.isFeatureSupported(feature);
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "Exception when check feature supported " + e.getMessage());
            return result;
        }
    }

    /**
     * A return of -1 means no value: the reflected call returned null, or it failed, including a
     * non-Long result that fails the cast.
     */
    public static Long getSlaTotalTraffic() {
        Long result = -1L;
        try {
            Object ret = ReflectHelper.invokeNoArgMethod(sOplusWifiManager, "getSlaTotalTraffic");
            if (ret != null) {
                result = (Long) ret;
            }
            return result;
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "Exception when getSlaTotalTraffic " + e.getMessage());
            return result;
        }
    }

    public static void manualReconnect() {
        try {
            ReflectHelper.invokeNoArgMethod(sOplusWifiManager, "manualReconnect");
        } catch (Throwable e) {
            WirelessLogUtils.logError(TAG, "Exception when manualReconnect " + e);
        }
    }

    public static WifiInfo getOplusSta2ConnectionInfo() {
        if (sOplusWifiManager == null) {
            return null;
        }
        try {
            return sOplusWifiManager.getOplusSta2ConnectionInfo();
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "Exception when getOplusSta2ConnectionInfo " + e.getMessage());
            return null;
        }
    }

    /**
     * getDeclaredMethod finds only methods declared on the manager's runtime class itself, not
     * inherited ones. A missing method throws NoSuchMethodException, which the catch turns into an
     * empty list.
     */
    public static List<ScanResult> getCalviToScanResults() {
        try {
            Method method = sOplusWifiManager.getClass().getDeclaredMethod("getCandiateNetwork", new Class[]{String.class});
            if (method != null) {
                // The unchecked cast lets a null reply through as null. Unlike the failure paths,
                // this path can return null.
                return (List) method.invoke(sOplusWifiManager, new Object[]{"com.oplus.wirelesssettings"});
            }
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CalviToTracker", "not found method getSubScanResults");
            return new ArrayList();
        } catch (Throwable e) {
            WirelessLogUtils.logError("WS_WLAN_CalviToTracker", "Exception when getSubScanResults " + e.getMessage());
            return new ArrayList();
        }
    }

    /**
     * Returns one of the SUB_WIFI_STA_* codes as reported by the manager. A null reply fails when
     * unboxed to int, and that NullPointerException is caught, so the result is -1.
     */
    public static int getCalviToNetworkState() {
        try {
            Method method = sOplusWifiManager.getClass().getDeclaredMethod("getCurNetworkState", new Class[]{String.class});
            if (method != null) {
                return (Integer) method.invoke(sOplusWifiManager, new Object[]{"com.oplus.wirelesssettings"});
            }
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CalviToTracker", "not found method getCalviToNetworkState");
            return -1;
        } catch (Throwable e) {
            WirelessLogUtils.logError("WS_WLAN_CalviToTracker", "Exception when getCalviToNetworkState " + e);
            return -1;
        }
    }

    public static void connectCalviTo(WifiConfiguration configuration, OplusWifiListener listener) {
        // The wrapper is created before the try so that both failure paths below can report
        // through it.
        WeakActionListenerWrapper listenerWrapper = new WeakActionListenerWrapper(listener);
        try {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CalviToTracker", "connectCalviTo");
            // The lookup needs an exact match of (String, WifiConfiguration,
            // OplusWifiManager.ActionListener). Any other signature ends in the catch with failure
            // code 1.
            Method method = sOplusWifiManager.getClass().getDeclaredMethod("connect", new Class[]{String.class, WifiConfiguration.class, OplusWifiManager.ActionListener.class});
            if (method != null) {
                // An anonymous adapter forwards the manager's callbacks to the weak wrapper. If
                // the caller's listener has been collected by then, the result is dropped.
                method.invoke(sOplusWifiManager, new Object[]{"com.oplus.wirelesssettings", configuration, new OplusWifiManager.ActionListener() {
                    public void onSuccess() {
                        listenerWrapper.onSuccess();
                    }

                    public void onFailure(int errorCode) {
                        listenerWrapper.onFailure(errorCode);
                    }
                }});
                return;
            }
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CalviToTracker", "not found method connectCalviTo");
            listenerWrapper.onFailure(1);
        } catch (Throwable e) {
            WirelessLogUtils.logError("WS_WLAN_CalviToTracker", "Exception when connectCalviTo " + e);
            // Failure code 1 is reported locally for both the missing-method and exception cases.
            // The caller cannot tell these apart from a manager failure that also uses 1.
            listenerWrapper.onFailure(1);
        }
    }

    public static void connectCalviTo(int netId, OplusWifiListener listener) {
        WeakActionListenerWrapper listenerWrapper = new WeakActionListenerWrapper(listener);
        try {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CalviToTracker", "connectCalviTo: " + netId);
            // The second parameter type is the boxed Integer class. A method declared with a
            // primitive int would not match, so the call would end in the catch with failure 1.
            Method method = sOplusWifiManager.getClass().getDeclaredMethod("connect", new Class[]{String.class, Integer.class, OplusWifiManager.ActionListener.class});
            if (method != null) {
                method.invoke(sOplusWifiManager, new Object[]{"com.oplus.wirelesssettings", Integer.valueOf(netId), new OplusWifiManager.ActionListener() {
                    public void onSuccess() {
                        listenerWrapper.onSuccess();
                    }

                    public void onFailure(int errorCode) {
                        listenerWrapper.onFailure(errorCode);
                    }
                }});
                return;
            }
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CalviToTracker", "not found method connectCalviTo");
            listenerWrapper.onFailure(1);
        } catch (Throwable e) {
            WirelessLogUtils.logError("WS_WLAN_CalviToTracker", "Exception when connectCalviTo " + e);
            listenerWrapper.onFailure(1);
        }
    }

    /**
     * Calls disableDualSta directly, not through reflection. Errors are only logged.
     */
    public static void disableCalviTo() {
        if (sOplusWifiManager == null) {
            return;
        }
        try {
            sOplusWifiManager.disableDualSta();
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "Exception when disableDualSta " + e.getMessage());
        }
    }

    /**
     * Returns null on a missing method, on failure, or when the manager itself returns null.
     * Callers must handle all three the same way.
     */
    public static Network getCalviToCurrentNetwork() {
        try {
            Method method = sOplusWifiManager.getClass().getDeclaredMethod("getCurrentNetwork", new Class[0]);
            if (method != null) {
                return (Network) method.invoke(sOplusWifiManager, new Object[0]);
            }
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CalviToTracker", "not found method getCalviToCurrentNetwork");
            return null;
        } catch (Throwable e) {
            WirelessLogUtils.logError("WS_WLAN_CalviToTracker", "Exception when getCalviToCurrentNetwork " + e);
            return null;
        }
    }

    /**
     * Callback for the connectCalviTo methods. Only one of the two methods is invoked per request
     * by this class's own failure paths; manager-driven callbacks come through the anonymous
     * adapter.
     */
    public static interface OplusWifiListener {
        void onFailure(int errorCode);

        void onSuccess();
    }

    /**
     * Holds the caller's listener only weakly, so a pending connect does not keep it reachable.
     * The caller must keep its own strong reference until a result arrives, or the callback is
     * lost.
     */
    private static class WeakActionListenerWrapper {
        private final WeakReference<OplusWifiListener> mListener;

        public WeakActionListenerWrapper(OplusWifiListener listener) {
            this.mListener = new WeakReference(listener);
        }

        public void onSuccess() {
            // The listener is read once into a local, so it cannot be cleared between the null
            // check and the call.
            OplusWifiListener listener = (OplusWifiListener) this.mListener.get();
            if (listener != null) {
                listener.onSuccess();
            }
        }

        public void onFailure(int reason) {
            OplusWifiListener listener = (OplusWifiListener) this.mListener.get();
            if (listener != null) {
                listener.onFailure(reason);
            }
        }
    }

    public static boolean isSoftap6GHzBandSupported() {
        try {
            Method method = sOplusWifiManager.getClass().getDeclaredMethod("isSoftap6GHzBandSupported", new Class[0]);
            if (method == null) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "not found method isSoftap6GHzBandSupported");
                return false;
            }
            // Unboxing a null reply throws NullPointerException, which the catch turns into false.
            boolean isSupport = (Boolean) method.invoke(sOplusWifiManager, new Object[0]);
            WirelessLogUtils.logDebugIfEnabled(TAG, "isSoftap6GHzBandSupported = " + isSupport);
            return isSupport;
        } catch (Throwable e) {
            WirelessLogUtils.logError(TAG, "Exception when isSoftap6GHzBandSupported " + e);
            return false;
        }
    }

    /**
     * Returns the Bundle the manager produces for the given passpoint string and network type. A
     * missing method or any failure yields null.
     */
    public static Bundle getConfiguredNetworkFromPairedDevice(String passpoint, int networkType) {
        try {
            // Here the second parameter is a primitive int, unlike the Integer used by
            // connectCalviTo(int, ...). networkType is autoboxed for invoke.
            Method method = sOplusWifiManager.getClass().getDeclaredMethod("getConfiguredNetworkFromPairedDevice", String.class, Integer.TYPE);
            if (method != null) {
                return (Bundle) method.invoke(sOplusWifiManager, new Object[]{passpoint, networkType});
            }
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CalviToTracker", "not found method getConfiguredNetworkFromPairedDevice");
            return null;
        } catch (Throwable e) {
            WirelessLogUtils.logError("WS_WLAN_CalviToTracker", "Exception when getConfiguredNetworkFromPairedDevice " + e);
            return null;
        }
    }

    /**
     * Uses the manager's value only when it is exactly 0 or 1. For example, a reply of 2, a null
     * reply (unboxing throws, so the value becomes -1) or a missing method all fall back to the
     * local default. That default is 0 on an export or tablet build and 1 otherwise.
     */
    public static int getNetworkAutoChangeDefaultValue() {
        int value = -1;
        try {
            value = (Integer) sOplusWifiManager.getClass().getDeclaredMethod("getNetworkAutoChangeDefaultValue", new Class[0]).invoke(sOplusWifiManager, new Object[0]);
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiManagerNative", "getNetworkAutoChangeDefaultValue: " + value);
        } catch (Throwable e) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiManagerNative", "err getNetworkAutoChangeDefaultValue: " + e);
            value = -1;
        }
        // Any value other than 0 or 1, including the -1 set on failure, is treated as unusable.
        if (value != 1 && value != 0) {
            value = getNetworkAutoChangeDefaultValueBefore();
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiManagerNative", "getNetworkAutoChangeDefaultValueBefore: " + value);
        }
        return value;
    }

    /**
     * Local default: 0 when FeatureOption reports an export build or a tablet device, else 1.
     */
    private static int getNetworkAutoChangeDefaultValueBefore() {
        return (FeatureOption.isExpVersion() || FeatureOption.isTabletDevice()) ? 0 : 1;
    }

    /**
     * Same flow as getNetworkAutoChangeDefaultValue, but the fallback depends only on the export
     * build check: 0 on an export build, 1 otherwise.
     */
    public static int getNetworkWlanAssistDefaultValue() {
        int value = -1;
        try {
            value = (Integer) sOplusWifiManager.getClass().getDeclaredMethod("getNetworkWlanAssistDefaultValue", new Class[0]).invoke(sOplusWifiManager, new Object[0]);
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiManagerNative", "getNetworkWlanAssistDefaultValue: " + value);
        } catch (Throwable e) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiManagerNative", "err getNetworkWlanAssistDefaultValue: " + e);
            value = -1;
        }
        if (value != 1 && value != 0) {
            value = getNetworkWlanAssistDefaultValueBefore();
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiManagerNative", "getNetworkWlanAssistDefaultValueBefore: " + value);
        }
        return value;
    }

    private static int getNetworkWlanAssistDefaultValueBefore() {
        return FeatureOption.isExpVersion() ? 0 : 1;
    }

    /**
     * The first call queries the WPA3 bit and caches it. A failed query caches false, so a failure
     * is never retried and WPA3 is then treated as supported.
     */
    public static boolean isNotSupportWpa3() {
        if (sNotSupportWpa3 == null) {
            sNotSupportWpa3 = Boolean.valueOf(isFeatureSupported(WIFI_FEATURE_NOT_SUPPORT_WPA3, false));
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiManagerNative", "isNotSupportWpa3:" + sNotSupportWpa3);
        }
        return sNotSupportWpa3.booleanValue();
    }

    /**
     * Unlike the list methods above, this returns null when the manager is absent or throws.
     * Callers must null-check the array.
     */
    public static String[] getAllSupportCalviToApps() {
        if (sOplusWifiManager == null) {
            return null;
        }
        try {
            return sOplusWifiManager.getAllDualStaApps();
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "Exception when getAllDualStaApps " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the manager's array of SLA apps and states unchanged, or null on a missing manager
     * or failure.
     */
    public static String[] getAllSlaAppsAndStates() {
        if (sOplusWifiManager == null) {
            return null;
        }
        try {
            return sOplusWifiManager.getAllSlaAppsAndStates();
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "Exception when getAllSlaAppsAndStates " + e.getMessage());
            return null;
        }
    }

    /**
     * Forwards the action code and Bundle to the manager by reflection, with the parameter types
     * int and Bundle. Failures are only logged, and no result or status comes back.
     */
    public static void settingsDispatchOplusWifi(int action, Bundle bundle) {
        try {
            Class[] parameterType = new Class[]{Integer.TYPE, Bundle.class};
            Object[] argValues = new Object[]{action, bundle};
            ReflectHelper.invokeDeclaredMethod(sOplusWifiManager, "settingsDispatchOplusWifi", parameterType, argValues);
        } catch (Throwable e) {
            WirelessLogUtils.logError(TAG, "Exception when settingsDispatchOplusWifi " + e);
        }
    }
}
