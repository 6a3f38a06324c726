/*
 * Restores wireless settings to defaults as a RecoveryService step. Only the owner user resets
 * Wi-Fi and Bluetooth through FactoryResetManager. The rest of the sequence runs for every user:
 * it turns Wi-Fi on, turns Bluetooth and the hotspot off, resets auto-change, notification,
 * display, DNS, NFC, codec and tethering settings, and rewrites the hotspot configuration. The
 * WifiManager field is filled partway through and read by the hotspot helpers called later, so
 * those calls depend on that order.
 */
package com.oplus.wirelesssettings.recovery;

import app.valreria.settings.BackupUtils;
import wifi.DeviceCapability;

import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.oplus.wirelesssettings.AutoChangeConstants;
import com.oplus.wirelesssettings.WlanAssistConstants;
import com.oplus.wirelesssettings.api.WifiManagerNative;
import com.oplus.wirelesssettings.dns.PrivateDnsController;
import com.oplus.wirelesssettings.utils.BtUtils;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.NfcUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.tether.TetherUtils;
import com.oplus.wirelesssettings.wifi.tether.WifiTetherWifiVersionPreferenceController;
import com.oplus.wirelesssettings.wifi.wfd.tv.TVVideoCallingController;

import i4.RecoveryService;
import tethering.TetheringEntitlementManager;
import com.oplus.wirelesssettings.FeatureOption;
import app.factoryreset.FactoryResetManager;

public class RecoverySettingsService extends RecoveryService {
    /**
     * Null until doRecoveryOperation assigns it; setWifiApEnabled and applySoftApConfiguration
     * read it afterwards.
     */
    private WifiManager wifiManager = null;

    @Override
    public boolean doRecoveryOperation(Context context) {
        if (CommonUtils.isOwnerUser()) {
            // Times only the owner-only Wi-Fi and Bluetooth reset, for the log line below.
            long currentTime = System.currentTimeMillis();
            FactoryResetManager.resetWifi(this);
            FactoryResetManager.resetBluetooth(this);
            WirelessLogUtils.logDebugIfEnabled("WS_RecoverySettingsService", "FactoryReset, wifi+bt, time: " + (System.currentTimeMillis() - currentTime));
        }
        this.wifiManager = DeviceCapability.getWifiManager(context);
        DeviceCapability.setWifiEnabled(true);
        SettingsUtils.setWifiAutoChangeAccessPoint(WlanAssistConstants.WLAN_ASSIST_DEFAULT_VALUE);
        // Auto-change network is reset only where the native layer supports it, and SLA is
        // switched off only where the device supports SLA.
        if (!WifiManagerNative.isAutoChangeNetworkNotSupport()) {
            SettingsUtils.setWifiAutoChangeNetwork(AutoChangeConstants.AUTO_CHANGE_DEFAULT_VALUE);
        }
        if (DeviceCapability.isSlaSupported()) {
            SettingsUtils.setWifiSlaSwitch(false);
        }
        setWifiNetworkNotificationEnabled(false);
        BtUtils.setBluetoothTethering(false);
        BtUtils.switchBluetooth(false);
        setWifiApEnabled(false);
        applySoftApConfiguration(context);
        setWifiDisplayEnabled(false);
        WirelessLogUtils.logDebugIfEnabled("WS_RecoverySettingsService", "doRecoveryOperation -");
        PrivateDnsController.Companion.getInstance(context).resetToDefault();
        NfcUtils.recoverDefaultNfcSetting();
        // Backup recovery runs only when BackupUtils reports it is needed, and passes true to
        // recover.
        if (BackupUtils.needsRecovery(context)) {
            BackupUtils.recover(context, true);
        }
        SettingsUtils.setWlanBandLabel(true);
        if (DeviceCapability.isWifi6Supported(context) || DeviceCapability.isWifi7Supported(context)) {
            SettingsUtils.setWifiTechnicalStandardIcons(false);
        }
        WifiTetherWifiVersionPreferenceController.resetSoftApWifiVersion();
        BtUtils.setDisplayCodecEnabled(true);
        if (FeatureOption.isSupportVideoCall()) {
            TVVideoCallingController.setVideoCallingState(false);
        }
        TetheringEntitlementManager.resetSoftApSsv();
        SettingsUtils.resetValreriaSwitches();
        WifiManagerNative.factoryReset();
        // The method always reports success; none of the steps above change the return value.
        return true;
    }

    private void setWifiNetworkNotificationEnabled(boolean on) {
        Settings.Global.putInt(getContentResolver(), "wifi_networks_available_notification_on", on ? 1 : 0);
    }

    private void applySoftApConfiguration(Context context) {
        this.wifiManager.setSoftApConfiguration(buildSoftApConfiguration(context));
        Settings.System.putInt(getContentResolver(), "wifi_ap_traffic_limit", 9);
    }

    private void setWifiApEnabled(boolean enabled) {
        WifiManager manager = this.wifiManager;
        if (manager == null) {
            WirelessLogUtils.logDebugIfEnabled("WS_RecoverySettingsService", "setWifiAPEnabled mWifiManager is null");
        } else if (manager.getWifiApState() == 11) {
            WirelessLogUtils.logDebugIfEnabled("WS_RecoverySettingsService", "setWifiAPEnabled wifiAP state already true off");
        } else {
            TetherUtils.setTethering(this, 0, enabled, new TetherUtils.TetheringStartCallback());
        }
    }

    private void setWifiDisplayEnabled(boolean enable) {
        Settings.Global.putInt(getContentResolver(), "wifi_display_on", enable ? 1 : 0);
    }

    private SoftApConfiguration buildSoftApConfiguration(Context context) {
        // Starts from the current hotspot configuration, so fields not set below keep their
        // values.
        SoftApConfiguration.Builder configBuilder = TetherUtils.toBuilder(this.wifiManager.getSoftApConfiguration());
        // The SSID becomes the first value found among the market name system properties.
        configBuilder.setSsid(SettingsUtils.getFirstSystemProperty(CommonUtils.marketNameProperties));
        configBuilder.setBand(1);
        configBuilder.setAutoShutdownEnabled(true);
        configBuilder.setHiddenSsid(false);
        configBuilder.setMaxNumberOfClients(10);
        // A newly generated passphrase replaces the old one on every recovery run.
        configBuilder.setPassphrase(TetherUtils.generatePassphrase(), 1);
        // The client limit of 10 is written to the system setting as well as the configuration,
        // keeping the two in step.
        Settings.System.putInt(getContentResolver(), "wifi_ap_max_devices_connect", 10);
        return configBuilder.build();
    }
}
