// Stands in for AOSP wifitrackerlib's StandardWifiEntry (an SSID + security network).
package com.android.wifitrackerlib;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

/**
 * A network named by its SSID and the family of its security types, so that a saved PSK network
 * and a PSK/SAE transition AP of the same SSID are one entry.
 */
public class StandardWifiEntry extends WifiEntry {

    /** The SSID plus the security types of a network, each widened to its family. */
    public static class ScanResultKey {
        private final String mSsid;
        private final TreeSet<Integer> mSecurityTypes = new TreeSet<>();

        public ScanResultKey(ScanResult scanResult) {
            this(scanResult.SSID, Utils.getSecurityTypesFromScanResult(scanResult));
        }

        public ScanResultKey(String ssid, List<Integer> securityTypes) {
            mSsid = ssid == null ? "" : ssid;
            if (securityTypes != null) {
                for (Integer type : securityTypes) {
                    mSecurityTypes.addAll(familyOf(type));
                }
            }
        }

        public String getSsid() {
            return mSsid;
        }

        public List<Integer> getSecurityTypes() {
            return new ArrayList<>(mSecurityTypes);
        }

        private static List<Integer> familyOf(int type) {
            List<Integer> family = new ArrayList<>();
            switch (type) {
                case WifiConfiguration.SECURITY_TYPE_OPEN:
                case WifiConfiguration.SECURITY_TYPE_OWE:
                    family.add(WifiConfiguration.SECURITY_TYPE_OPEN);
                    family.add(WifiConfiguration.SECURITY_TYPE_OWE);
                    break;
                case WifiConfiguration.SECURITY_TYPE_PSK:
                case WifiConfiguration.SECURITY_TYPE_SAE:
                    family.add(WifiConfiguration.SECURITY_TYPE_PSK);
                    family.add(WifiConfiguration.SECURITY_TYPE_SAE);
                    break;
                case WifiConfiguration.SECURITY_TYPE_EAP:
                case WifiConfiguration.SECURITY_TYPE_EAP_WPA3_ENTERPRISE:
                    family.add(WifiConfiguration.SECURITY_TYPE_EAP);
                    family.add(WifiConfiguration.SECURITY_TYPE_EAP_WPA3_ENTERPRISE);
                    break;
                default:
                    family.add(type);
                    break;
            }
            return family;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ScanResultKey)) {
                return false;
            }
            ScanResultKey other = (ScanResultKey) o;
            return mSsid.equals(other.mSsid) && mSecurityTypes.equals(other.mSecurityTypes);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mSsid, mSecurityTypes);
        }

        @Override
        public String toString() {
            return mSsid + "," + mSecurityTypes;
        }
    }

    /** The key of a StandardWifiEntry; its string form is the entry's key. */
    public static class StandardWifiEntryKey {
        /**
         * This key holds only the SSID and security family. Wifitrackerlib's StandardWifiEntryKey
         * also carries a suggestion profile key and a network-request flag, which keep suggested
         * or requested networks apart from a saved one with the same SSID.
         */
        private final ScanResultKey mScanResultKey;

        public StandardWifiEntryKey(ScanResultKey scanResultKey) {
            mScanResultKey = scanResultKey;
        }

        public ScanResultKey getScanResultKey() {
            return mScanResultKey;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof StandardWifiEntryKey
                    && mScanResultKey.equals(((StandardWifiEntryKey) o).mScanResultKey);
        }

        @Override
        public int hashCode() {
            return mScanResultKey.hashCode();
        }

        @Override
        public String toString() {
            return "StandardWifiEntry:" + mScanResultKey;
        }
    }

    private final StandardWifiEntryKey mKey;

    StandardWifiEntry(Context context, WifiManager wifiManager,
            ConnectivityManager connectivityManager, Handler callbackHandler,
            StandardWifiEntryKey key) {
        super(context, wifiManager, connectivityManager, callbackHandler);
        mKey = key;
    }

    public StandardWifiEntryKey getStandardWifiEntryKey() {
        return mKey;
    }

    @Override
    public String getKey() {
        return mKey.toString();
    }

    @Override
    public String getTitle() {
        return getSsid();
    }

    @Override
    public String getSsid() {
        return mKey.getScanResultKey().getSsid();
    }

    @Override
    boolean matchesConnection(WifiInfo wifiInfo) {
        WifiConfiguration config = getWifiConfiguration();
        return config != null && wifiInfo.getNetworkId() != WifiConfiguration.INVALID_NETWORK_ID
                && wifiInfo.getNetworkId() == config.networkId;
    }

    /**
     * True when a device or profile owner saved this network and the user may not share networks
     * an admin configured.
     */
    public boolean isDisallowSharingAdminConfiguredWifi() {
        WifiConfiguration config = getWifiConfiguration();
        if (config == null || config.creatorName == null) {
            return false;
        }
        UserManager userManager = mContext.getSystemService(UserManager.class);
        DevicePolicyManager dpm = mContext.getSystemService(DevicePolicyManager.class);
        if (userManager == null || dpm == null || !userManager.hasUserRestriction(
                UserManager.DISALLOW_SHARING_ADMIN_CONFIGURED_WIFI)) {
            return false;
        }
        return dpm.isDeviceOwnerApp(config.creatorName) || dpm.isProfileOwnerApp(config.creatorName);
    }

    /** The key a saved configuration belongs under. */
    static StandardWifiEntryKey keyOf(WifiConfiguration config) {
        return new StandardWifiEntryKey(new ScanResultKey(Utils.unquote(config.SSID),
                Utils.getSecurityTypesFromWifiConfiguration(config)));
    }
}
