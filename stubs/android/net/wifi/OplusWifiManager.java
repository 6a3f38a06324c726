// Stand-in for the vendor's Wi-Fi manager extension: answers from the framework WifiManager, PackageManager and Settings.Global (hotspot client lists, dual-station and SLA app lists with each app's acceleration state, feature mask, Passpoint presets, the second station's state, candidate networks and its connection to a network).
package android.net.wifi;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.hotspot2.PasspointConfiguration;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import oplus.net.wifi.HotspotClient;

public class OplusWifiManager {
    private static final String CONNECTED_CLIENTS = "wifi_ap_connected_clients";
    private static final String BLOCKED_CLIENTS = "wifi_ap_blocked_clients";

    public interface ActionListener {
        void onSuccess();

        void onFailure(int reason);
    }

    private final Context mContext;

    public OplusWifiManager(Context context) {
        mContext = context;
    }

    /** The running application, so a long-lived instance never reads a stale context. */
    private Context context() {
        final Context app = ActivityThread.currentApplication();
        return app != null ? app : mContext;
    }

    private WifiManager wifiManager() {
        return context().getSystemService(WifiManager.class);
    }

    public boolean isSoftap5GSupported() {
        final WifiManager wifiManager = wifiManager();
        return wifiManager != null && wifiManager.is5GHzBandSupported();
    }

    /** The vendor feature bits are a mask in Settings.Global "wifi_vendor_features". */
    public boolean isFeatureSupported(long feature) {
        final long features = Settings.Global.getLong(context().getContentResolver(), "wifi_vendor_features", 0L);
        return (features & feature) == feature;
    }

    public boolean checkFWKSupportPasspoint() {
        return context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_PASSPOINT);
    }

    public List<ScanResult> passpointANQPScanResults(List<ScanResult> scanResults) {
        final List<ScanResult> results = new ArrayList<>();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                if (scanResult.isPasspointNetwork()) {
                    results.add(scanResult);
                }
            }
        }
        return results;
    }

    /** Providers the device ships are listed by FQDN in Settings.Global "passpoint_preset_providers". */
    public boolean checkInternalPasspointPresetProvider(String fqdn) {
        final String[] presets = getList("passpoint_preset_providers");
        return presets != null && Arrays.asList(presets).contains(fqdn);
    }

    public boolean checkPasspointCAExist(String fqdn) {
        final X509Certificate[] caCertificates = getCaCertificates(fqdn);
        return caCertificates != null && caCertificates.length > 0;
    }

    public boolean checkPasspointXMLCAExpired(String fqdn) {
        final X509Certificate[] caCertificates = getCaCertificates(fqdn);
        if (caCertificates != null) {
            final Date now = new Date();
            for (X509Certificate certificate : caCertificates) {
                if (certificate != null && certificate.getNotAfter().before(now)) {
                    return true;
                }
            }
        }
        return false;
    }

    private X509Certificate[] getCaCertificates(String fqdn) {
        final WifiManager wifiManager = wifiManager();
        final List<PasspointConfiguration> configurations =
                wifiManager == null ? null : wifiManager.getPasspointConfigurations();
        if (configurations != null) {
            for (PasspointConfiguration configuration : configurations) {
                if (configuration.getHomeSp() != null && TextUtils.equals(fqdn, configuration.getHomeSp().getFqdn())
                        && configuration.getCredential() != null) {
                    return configuration.getCredential().getCaCertificates();
                }
            }
        }
        return null;
    }

    /** The second station's connection: set when it joins a network, cleared when it is dropped. */
    private static WifiInfo sSta2Info;

    public WifiInfo getOplusSta2ConnectionInfo() {
        return sSta2Info;
    }

    /** The second station joins a saved network while the dual-station state is ready (0). */
    public void connect(String packageName, Integer netId, ActionListener listener) {
        final WifiManager wifiManager = wifiManager();
        if (getCurNetworkState(packageName) == 0) {
            for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
                if (config.networkId == netId) {
                    sSta2Info = new WifiInfo.Builder().setNetworkId(netId)
                            .setSsid(config.SSID.replace("\"", "").getBytes(StandardCharsets.UTF_8)).build();
                    listener.onSuccess();
                    return;
                }
            }
        }
        // 0: the framework's generic failure reason.
        listener.onFailure(0);
    }

    /** The second station joins a network given by its configuration, which is saved (added or updated) first. */
    public void connect(String packageName, WifiConfiguration config, ActionListener listener) {
        final WifiManager wifiManager = wifiManager();
        connect(packageName, config.networkId == WifiConfiguration.INVALID_NETWORK_ID
                ? wifiManager.addNetwork(config) : wifiManager.updateNetwork(config), listener);
    }

    /**
     * The second station's state for a caller: -1 without the dual-station feature (bit 8), 1 with
     * Wi-Fi off, 2 with the user's dual-station switch off, else 0 (ready).
     */
    public int getCurNetworkState(String packageName) {
        if (!isFeatureSupported(8L)) {
            return -1;
        }
        final WifiManager wifiManager = wifiManager();
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return 1;
        }
        return Settings.Global.getInt(context().getContentResolver(), "dual_sta_switch_on", 1) == 1 ? 0 : 2;
    }

    /** The networks the second station may join: those in range other than the first station's network. */
    public List<ScanResult> getCandiateNetwork(String packageName) {
        final List<ScanResult> candidates = new ArrayList<>();
        final WifiManager wifiManager = wifiManager();
        if (wifiManager == null) {
            return candidates;
        }
        final WifiInfo connection = wifiManager.getConnectionInfo();
        final String connectedSsid = connection == null ? null : connection.getSSID();
        for (ScanResult scanResult : wifiManager.getScanResults()) {
            if (!TextUtils.equals(connectedSsid, "\"" + scanResult.SSID + "\"")) {
                candidates.add(scanResult);
            }
        }
        return candidates;
    }

    public void disableDualSta() {
        sSta2Info = null;
    }

    /** Package names from Settings.Global "wifi_dual_sta_apps"; null when none are listed. */
    public String[] getAllDualStaApps() {
        return getList("wifi_dual_sta_apps");
    }

    /** Entries from Settings.Global "wifi_sla_apps"; null when none are listed. */
    public String[] getAllSlaAppsAndStates() {
        return getList("wifi_sla_apps");
    }

    /** Turns acceleration on or off for a listed app ("package:state" items); false when the app is not listed. */
    public boolean setSlaAppState(String packageName, boolean enable) {
        final String[] items = getList("wifi_sla_apps");
        boolean listed = false;
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i].split(":")[0].trim().equals(packageName)) {
                items[i] = packageName + ":" + (enable ? 1 : 0);
                listed = true;
            }
        }
        return listed && Settings.Global.putString(context().getContentResolver(), "wifi_sla_apps",
                TextUtils.join(",", items));
    }

    private String[] getList(String key) {
        final String value = Settings.Global.getString(context().getContentResolver(), key);
        return TextUtils.isEmpty(value) ? null : value.split(",");
    }

    public List<HotspotClient> getConnectedHotspotClients() {
        return readClients(CONNECTED_CLIENTS);
    }

    public List<HotspotClient> getBlockedHotspotClients() {
        return readClients(BLOCKED_CLIENTS);
    }

    public void setBlockedHotspotClients(List<HotspotClient> clients) {
        final StringBuilder value = new StringBuilder();
        if (clients != null) {
            for (HotspotClient client : clients) {
                if (client == null || TextUtils.isEmpty(client.deviceAddress)) {
                    continue;
                }
                if (value.length() > 0) {
                    value.append('\n');
                }
                value.append(client.deviceAddress).append('\t').append(client.name == null ? "" : client.name)
                        .append('\t').append(client.conTime == null ? "" : client.conTime);
            }
        }
        Settings.Global.putString(context().getContentResolver(), BLOCKED_CLIENTS, value.toString());
    }

    /** One client a line: MAC address, name and connection time, tab-separated. */
    private List<HotspotClient> readClients(String key) {
        final List<HotspotClient> clients = new ArrayList<>();
        final String value = Settings.Global.getString(context().getContentResolver(), key);
        if (!TextUtils.isEmpty(value)) {
            for (String line : value.split("\n")) {
                final String[] fields = line.split("\t", -1);
                if (!TextUtils.isEmpty(fields[0])) {
                    clients.add(new HotspotClient(fields[0], fields.length > 1 ? emptyToNull(fields[1]) : null,
                            fields.length > 2 ? emptyToNull(fields[2]) : null));
                }
            }
        }
        return clients;
    }

    private static String emptyToNull(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }
}
