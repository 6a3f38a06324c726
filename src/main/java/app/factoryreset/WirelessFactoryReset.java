package app.factoryreset;

import app.valreria.settings.BackupUtils;
import wifi.DeviceCapability;

import android.content.Context;

import com.oplus.wirelesssettings.AutoChangeConstants;
import com.oplus.wirelesssettings.PlatformFeatures;
import com.oplus.wirelesssettings.WlanAssistConstants;
import com.oplus.wirelesssettings.api.WifiManagerNative;
import com.oplus.wirelesssettings.dns.PrivateDnsController;
import com.oplus.wirelesssettings.utils.BtUtils;
import com.oplus.wirelesssettings.utils.NfcUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.wifi.tether.WifiTetherWifiVersionPreferenceController;
import com.oplus.wirelesssettings.wifi.wfd.tv.TVVideoCallingController;

import tethering.TetheringEntitlementManager;

import com.oplus.wirelesssettings.FeatureOption;
/**
 * Factory Reset Manager
 */
public class WirelessFactoryReset extends FactoryResetManager {

    /**
     * Runs last in factoryReset. Restores vendor Wi-Fi, Bluetooth, NFC, DNS and tethering settings
     * to defaults. Feature-specific settings are touched only when the device reports that
     * feature.
     */
    @Override
    protected void resetDevice(Context context) {
        // Reset show Wi-Fi and scanning status
        DeviceCapability.setWifiEnabled(true);
        // Reset intelligent network switching to default value
        SettingsUtils.setWifiAutoChangeAccessPoint(
                WlanAssistConstants.WLAN_ASSIST_DEFAULT_VALUE);
        if (!WifiManagerNative.isAutoChangeNetworkNotSupport()) {
             // Reset intelligent network switching to default value
            SettingsUtils.setWifiAutoChangeNetwork(
                    AutoChangeConstants.AUTO_CHANGE_DEFAULT_VALUE);
        }
        // The dual Wi-Fi default is enabled, but only on devices with a secondary Wi-Fi.
        if (DeviceCapability.isCalviToSupported(context)) {
            // Reset dual Wi-Fi to default value
            SettingsUtils.setDualStaSwitch(context, PlatformFeatures.FEATURE_ENABLED);
        }
        if (DeviceCapability.isSlaSupported()) {
            // Reset SLA to default value
            SettingsUtils.setWifiSlaSwitch(false);
        }
        if (BackupUtils.isSlowNetworkSwitchSupported(context)) {
            // Reset Wi-Fi slow network switching to default value
            BackupUtils.setSlowNetworkSwitchEnabled(context, true);
        }
        // Reset Wi-Fi wireless network band to default value
        SettingsUtils.setWlanBandLabel(true);
        // The standard icon switch exists only on Wi-Fi 6 or Wi-Fi 7 hardware, so it is reset only
        // there.
        if (DeviceCapability.isWifi6Supported(context) || DeviceCapability.isWifi7Supported(context)) {
            // Reset Wi-Fi enhanced standard icon to default value
            SettingsUtils.setWifiTechnicalStandardIcons(false);
        }
        // Reset Bluetooth tethering
        BtUtils.setBluetoothTethering(false);
        // Turn off Bluetooth friends
        BtUtils.switchBluetooth(false);
        // Reset display codec
        BtUtils.setDisplayCodecEnabled(true);
        // Reset NFC to default value
        NfcUtils.recoverDefaultNfcSetting();
        // Reset private DNS to default value
        PrivateDnsController.Companion.getInstance(context).resetPrivateDns();

        if (FeatureOption.isSupportVideoCall()) {
            // Reset wireless video call to default value
            TVVideoCallingController.setVideoCallingState(false);
        }
        // Reset Valreria delayed value
        SettingsUtils.resetValreriaSwitches();
        // Reset tethering entitlement relative settings
        TetheringEntitlementManager.resetSoftApSsv();
        // Reset current Wi-Fi tethering version
        WifiTetherWifiVersionPreferenceController.resetWifiVersionConfig(context);

        // The native Wi-Fi reset runs after every setting above has been written.
        WifiManagerNative.factoryReset();
    }
}
