/*
 * A pass-through activity that turns an incoming intent into a Wi-Fi entry key, hands that key to
 * WifiEntryNavigator to open either the details page or the configure page, and then finishes
 * itself within onCreate. A key passed directly under "key_chosen_wifientry_key" is used as it is.
 * Otherwise convertApBundleToWifiEntryKey builds a key from an SSID and scan results, read from
 * the intent extras or from the nested "access_point_state" bundle.
 */
package com.oplus.wirelesssettings.wifi.detail;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.settings.SettingsActivity;
import com.android.wifitrackerlib.StandardWifiEntry;
import com.android.wifitrackerlib.Utils;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.WifiEntryNavigator;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiEditor extends SettingsActivity {

    /**
     * Builds a StandardWifiEntryKey string from access-point extras. It returns null when the
     * intent is null, when no scan results or SSID can be found, or when a parcelable cannot be
     * handled as a ScanResult. Each lookup tries the top-level intent extra first and falls back
     * to the same key inside the "access_point_state" bundle.
     */
    public static String convertApBundleToWifiEntryKey(Intent intent) {
        String logStr;
        if (intent != null) {
            Bundle bundle = IntentUtils.getBundleExtra(intent, "access_point_state");
            Parcelable[] scanResults = IntentUtils.getParcelableArrayExtra(intent, "key_scanresults");
            if (scanResults == null || scanResults.length == 0) {
                scanResults = IntentUtils.getParcelableArrayFromBundle(bundle, "key_scanresults");
                if (scanResults == null || scanResults.length == 0) {
                    logStr = "convertAccessPointBundleToWifiEntryKey, scanResults empty.";
                    WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiEditor", logStr);
                    return null;
                }
            }
            String ssid = IntentUtils.getStringExtra(intent, "key_ssid");
            if (TextUtils.isEmpty(ssid)) {
                ssid = IntentUtils.getStringFromBundle(bundle, "key_ssid");
                if (TextUtils.isEmpty(ssid)) {
                    logStr = "convertAccessPointBundleToWifiEntryKey, ssid empty.";
                    WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiEditor", logStr);
                    return null;
                }
            }
            // Only scan results whose SSID equals the requested one are kept. For example, with
            // results for "Home" and "Guest" and ssid "Home", only the "Home" result goes into the
            // list.
            List<ScanResult> scanResultList = new ArrayList<>();
            try {
                for (Parcelable p : scanResults) {
                    // If an element is not a ScanResult, the cast throws, the catch below logs it,
                    // and the whole conversion returns null.
                    ScanResult scanResult = (ScanResult) p;
                    if (TextUtils.equals(scanResult.SSID, ssid)) {
                        scanResultList.add(scanResult);
                    } else {
                        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiEditor", "convertAccessPointBundleToWifiEntryKey, diff name");
                    }
                }
            } catch (Exception ex) {
                logStr = "convertAccessPointBundleToWifiEntryKey, add scanResult fail: " + ex;
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiEditor", logStr);
                return null;
            }
            // An empty match list is only logged, so the key is still built from the SSID with an
            // empty security type list.
            if (scanResultList.size() == 0) {
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiEditor", "convertAccessPointBundleToWifiEntryKey, no ScanResult");
            }
            // Security types of all matching results are appended in scan order, so the same type
            // can appear more than once when several results advertise it.
            List<Integer> securityTypes = new ArrayList<>();
            for (ScanResult scanResult : scanResultList) {
                securityTypes.addAll(Utils.getSecurityTypesFromScanResult(scanResult));
            }

            StandardWifiEntry.ScanResultKey scanResultKey = new StandardWifiEntry.ScanResultKey(ssid, securityTypes);
            StandardWifiEntry.StandardWifiEntryKey entryKey = new StandardWifiEntry.StandardWifiEntryKey(scanResultKey);
            // This string form is what onCreate passes to launchConfigureByKey on the access-point
            // path.
            return entryKey.toString();
        } else {
            logStr = "convertAccessPointBundleToWifiEntryKey, intent null.";
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiEditor", logStr);
            return null;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing intent is replaced by an empty one, so the extra lookups, the conversion and
        // setIntent below always receive a non-null intent.
        if (null == intent) {
            intent = new Intent();
        }
        String strKey = IntentUtils.getStringExtra(intent, "key_chosen_wifientry_key");
        if (!TextUtils.isEmpty(strKey)) {
            // from WifiEntry
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiEditor", "onCreate, entry");
            // When "wifi.details.extra.config" is true, the details page opens; otherwise the
            // configure page opens. Both calls forward the flags of the original intent.
            boolean isDetail = IntentUtils.getBooleanExtra(intent, "wifi.details.extra.config", false);
            if (isDetail) {
                WifiEntryNavigator.INSTANCE.launchDetailsByKey(WifiEditor.this,
                        strKey, Boolean.FALSE, intent.getFlags());
            } else {
                WifiEntryNavigator.INSTANCE.launchConfigureByKey(WifiEditor.this,
                        strKey, intent.getFlags());
            }

        } else {
            // from AccessPoint
            String keyApConvert = convertApBundleToWifiEntryKey(intent);
            String log;
            if (!TextUtils.isEmpty(keyApConvert)) {
                WifiEntryNavigator.INSTANCE.launchConfigureByKey(WifiEditor.this,
                        keyApConvert, intent.getFlags());
                // The converted key is added to the log only when masking is disabled.
                log = "onCreate, ap " + (WirelessLogUtils.isMaskDisabled() ? keyApConvert : "");
            } else {
                log = "onCreate, ap, convert err!";
            }
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiEditor", log);
        }

        // The possibly substituted intent is stored before finish, so this activity closes right
        // after dispatching in every branch.
        setIntent(intent);
        finish();
    }
}
