// Stands in for AOSP wifitrackerlib's Utils (security type helpers).
package com.android.wifitrackerlib;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/** Security types are the WifiConfiguration.SECURITY_TYPE_* values. */
public class Utils {

    public static List<Integer> getSecurityTypesFromScanResult(ScanResult scanResult) {
        List<Integer> types = new ArrayList<>();
        for (int type : scanResult.getSecurityTypes()) {
            types.add(type);
        }
        return types;
    }

    /**
     * The one type to use for a network that offers several: the more widely supported member of
     * a transition pair (open before OWE, PSK before SAE, EAP before WPA3-Enterprise), otherwise
     * the first; SECURITY_TYPE_UNKNOWN for none.
     */
    public static int getSingleSecurityTypeFromMultipleSecurityTypes(List<Integer> securityTypes) {
        if (securityTypes == null || securityTypes.isEmpty()) {
            return WifiInfo.SECURITY_TYPE_UNKNOWN;
        }
        int[] preferred = {WifiConfiguration.SECURITY_TYPE_OPEN, WifiConfiguration.SECURITY_TYPE_PSK,
                WifiConfiguration.SECURITY_TYPE_EAP};
        for (int type : preferred) {
            if (securityTypes.contains(type)) {
                return type;
            }
        }
        return securityTypes.get(0);
    }

    static List<Integer> getSecurityTypesFromWifiConfiguration(WifiConfiguration config) {
        List<Integer> types = new ArrayList<>();
        BitSet keyMgmt = config.allowedKeyManagement;
        if (keyMgmt.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            types.add(WifiConfiguration.SECURITY_TYPE_PSK);
        }
        if (keyMgmt.get(WifiConfiguration.KeyMgmt.SAE)) {
            types.add(WifiConfiguration.SECURITY_TYPE_SAE);
        }
        if (keyMgmt.get(WifiConfiguration.KeyMgmt.OWE)) {
            types.add(WifiConfiguration.SECURITY_TYPE_OWE);
        }
        if (keyMgmt.get(WifiConfiguration.KeyMgmt.SUITE_B_192)) {
            types.add(WifiConfiguration.SECURITY_TYPE_EAP_WPA3_ENTERPRISE_192_BIT);
        } else if (keyMgmt.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || keyMgmt.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            types.add(WifiConfiguration.SECURITY_TYPE_EAP);
        }
        if (keyMgmt.get(WifiConfiguration.KeyMgmt.WAPI_PSK)) {
            types.add(WifiConfiguration.SECURITY_TYPE_WAPI_PSK);
        }
        if (keyMgmt.get(WifiConfiguration.KeyMgmt.WAPI_CERT)) {
            types.add(WifiConfiguration.SECURITY_TYPE_WAPI_CERT);
        }
        if (types.isEmpty()) {
            boolean wep = config.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED)
                    || (config.wepKeys != null && config.wepKeys[0] != null);
            types.add(wep ? WifiConfiguration.SECURITY_TYPE_WEP : WifiConfiguration.SECURITY_TYPE_OPEN);
        }
        return types;
    }

    /** An SSID without the quotes WifiConfiguration and WifiInfo put around it. */
    static String unquote(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
