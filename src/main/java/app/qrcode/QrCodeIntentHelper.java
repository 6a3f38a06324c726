/*
 * Turns a saved network or the hotspot configuration into an intent for the DPP configurator's QR
 * code generator, putting security, SSID, password, hidden flag, network id and a hotspot flag
 * under the keys QrCodeParseResult reads back. Saved networks go through putWifiInfo, which looks
 * up the privileged copy of the configuration to get its password. The hotspot goes through
 * buildShareIntent, which also sets the action and the target activity. formatSsid strips
 * surrounding quotes on both paths.
 */
package app.qrcode;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.android.wifitrackerlib.WifiEntry;
import com.oplus.wirelesssettings.wifi.dpp.WifiDppConfiguratorActivity;

import java.util.List;

/**
 * Builds the QR-code generator intent for a saved network or the hotspot, with the network in the
 * extras that QrCodeParseResult reads.
 */
public final class QrCodeIntentHelper {
    public static final String ACTION_QR_CODE_GENERATOR = "android.settings.WIFI_DPP_CONFIGURATOR_QR_CODE_GENERATOR";

    private QrCodeIntentHelper() {
    }

    /** Drops the quotes around a quoted SSID. */
    public static String formatSsid(String ssid) {
        // Requires at least two characters, so a lone quote comes back as is; for example,
        // "\"Home\"" becomes Home, while Home and null come back unchanged.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** The QR security name of a saved network. */
    @SuppressWarnings("deprecation")
    public static String getSecurityType(WifiConfiguration config) {
        // SAE is tested before WPA_PSK, so a configuration that allows both is shared as SAE. A
        // network with neither and an empty first WEP key is shared as "nopass".
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.SAE)) {
            return "SAE";
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return "WPA";
        }
        if (config.wepKeys != null && !TextUtils.isEmpty(config.wepKeys[0])) {
            return "WEP";
        }
        return QrCodeParseResult.SECURITY_NO_PASSWORD;
    }

    /** Networks that a code can carry: open, WEP, WPA and SAE ones; enterprise ones cannot. */
    public static boolean canShare(Context context, WifiEntry wifiEntry) {
        if (wifiEntry == null || wifiEntry.getWifiConfiguration() == null) {
            return false;
        }
        // Enterprise and any other security values fall to the default and are not shareable; the
        // context is not consulted.
        switch (wifiEntry.getSecurity()) {
            case WifiEntry.SECURITY_NONE:
            case WifiEntry.SECURITY_WEP:
            case WifiEntry.SECURITY_PSK:
            case WifiEntry.SECURITY_SAE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Puts the saved network into the intent. The password is read from the privileged list,
     * since the plain configuration hides it.
     */
    @SuppressWarnings("deprecation")
    public static void putWifiInfo(Intent intent, WifiManager wifiManager, WifiConfiguration config) {
        if (intent == null || config == null) {
            return;
        }
        // Falls back to the given configuration when the Wi-Fi manager is missing, the privileged
        // list is null, or no entry has the same networkId.
        WifiConfiguration full = config;
        if (wifiManager != null) {
            List<WifiConfiguration> privileged = wifiManager.getPrivilegedConfiguredNetworks();
            if (privileged != null) {
                for (WifiConfiguration item : privileged) {
                    if (item.networkId == config.networkId) {
                        full = item;
                        break;
                    }
                }
            }
        }
        String security = getSecurityType(full);
        // WEP shares the key at the transmit index, and other types share the pre-shared key,
        // whose surrounding quotes formatSsid removes the same way as the SSID's.
        String key = "WEP".equals(security) ? full.wepKeys[full.wepTxKeyIndex] : full.preSharedKey;
        intent.putExtra(QrCodeParseResult.EXTRA_SECURITY, security);
        intent.putExtra(QrCodeParseResult.EXTRA_SSID, formatSsid(full.SSID));
        intent.putExtra(QrCodeParseResult.EXTRA_PRE_SHARED_KEY, formatSsid(key));
        intent.putExtra(QrCodeParseResult.EXTRA_HIDDEN_SSID, full.hiddenSSID);
        intent.putExtra(QrCodeParseResult.EXTRA_NETWORK_ID, full.networkId);
        intent.putExtra(QrCodeParseResult.EXTRA_IS_HOTSPOT, false);
    }

    /** The generator intent for the hotspot; null without a Wi-Fi service or a hotspot name. */
    public static Intent buildShareIntent(Context context, WifiManager wifiManager, SoftApConfiguration config) {
        if (wifiManager == null || config == null || config.getWifiSsid() == null) {
            return null;
        }
        String security;
        // Open maps to "nopass" and WPA3 SAE to "SAE"; every other hotspot security type, such as
        // WPA2, is shared as "WPA".
        switch (config.getSecurityType()) {
            case SoftApConfiguration.SECURITY_TYPE_OPEN:
                security = QrCodeParseResult.SECURITY_NO_PASSWORD;
                break;
            case SoftApConfiguration.SECURITY_TYPE_WPA3_SAE:
                security = "SAE";
                break;
            default:
                security = "WPA";
                break;
        }
        Intent intent = new Intent(ACTION_QR_CODE_GENERATOR);
        intent.setClass(context, WifiDppConfiguratorActivity.class);
        intent.putExtra(QrCodeParseResult.EXTRA_SECURITY, security);
        intent.putExtra(QrCodeParseResult.EXTRA_SSID, formatSsid(config.getWifiSsid().toString()));
        intent.putExtra(QrCodeParseResult.EXTRA_PRE_SHARED_KEY, config.getPassphrase());
        intent.putExtra(QrCodeParseResult.EXTRA_HIDDEN_SSID, config.isHiddenSsid());
        // -1 means no saved network id, the same default fromIntent uses when the extra is absent.
        intent.putExtra(QrCodeParseResult.EXTRA_NETWORK_ID, -1);
        intent.putExtra(QrCodeParseResult.EXTRA_IS_HOTSPOT, true);
        return intent;
    }
}
