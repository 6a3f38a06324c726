/*
 * Manages the hotspot Wi-Fi version switch. It toggles 802.11be on devices whose soft AP supports
 * Wi-Fi 7 and 802.11ax on Wi-Fi 6 devices, with Wi-Fi 7 support checked first throughout. The
 * choice is stored in device settings through SettingsUtils, with one getter/setter pair for the
 * Wi-Fi 7 case and another for Wi-Fi 6. The static helpers read, save and reset the stored flag
 * and push it into the framework SoftApConfiguration. The preference shows the stored value on
 * display; a toggle caches the new value and notifies the version listener, then the tether-config
 * listener.
 */
package com.oplus.wirelesssettings.wifi.tether;

import wifi.DeviceCapability;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.android.settings.wifi.tether.WifiTetherBasePreferenceController;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

/**
 * @ClassName WifiTetherWifiVersionPreferenceController
 * @Description wifi version
 */
public class WifiTetherWifiVersionPreferenceController extends WifiTetherBasePreferenceController
        implements Preference.OnPreferenceChangeListener {

    private final static String TAG = "WS_WLAN_" + WifiTetherWifiVersionPreferenceController.class.getSimpleName();

    private boolean wifiVersionEnabled = false;

    public interface OnWifiVersionChangeListener {
        void onWifiVersionChange(boolean enabled);
    }

    private OnWifiVersionChangeListener wifiVersionListener = null;

    public WifiTetherWifiVersionPreferenceController(Context context, OnTetherConfigUpdateListener listener) {
        super(context, "wifi_ap_support_wifi_version", listener);
    }

    @SuppressLint("NewApi")
    public static void applyWifiVersionConfig(SoftApConfiguration.Builder builder, WifiTetherEditViewModel.TetherConfig tetherConfig) {
        Context context = WirelessSettingsApp.getAppContext();
        if (DeviceCapability.isSoftApWifi7Supported(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                builder.setIeee80211beEnabled(tetherConfig.isWifiVersionSupported());
            } else {
                WirelessLogUtils.logDebugIfEnabled(TAG, "buildTetherConfig fail, <T");
            }
        } else {
            builder.setIeee80211axEnabled(DeviceCapability.isSoftApWifi6Supported(context) && tetherConfig.isWifiVersionSupported());
        }
    }

    private void updateWifiVersionPreference(COUISwitchPreference switchPreference) {
        if (switchPreference == null) {
            return;
        }
        // The title and summary follow the highest supported version; with neither, the layout's
        // own text stays.
        if (DeviceCapability.isSoftApWifi7Supported(mContext)) {
            switchPreference.setTitle(mContext.getString(StringRes.wifi7_switch_title));
            switchPreference.setSummary(mContext.getString(StringRes.wifi7_switch_summary));
        } else if (DeviceCapability.isSoftApWifi6Supported(mContext)) {
            switchPreference.setTitle(mContext.getString(StringRes.wifi6_switch_title));
            switchPreference.setSummary(mContext.getString(StringRes.wifi6_switch_summary));
        }
        wifiVersionEnabled = isWifiVersionEnabled();
        switchPreference.setChecked(wifiVersionEnabled);
    }

    /**
     * 是否存储开启wifi版本
     * @return 是否已经开启wifi版本
     */
    public static boolean isWifiVersionEnabled() {
        Context context = WirelessSettingsApp.getAppContext();
        if (DeviceCapability.isSoftApWifi7Supported(context)) {
            return SettingsUtils.isSoftApWifi6Available(context);
        } else if (DeviceCapability.isSoftApWifi6Supported(context)) {
            return SettingsUtils.isSoftApWifi6On(context);
        }
        return false;
    }

    /**
     * Stores false for the supported version, then resetWifiVersionConfig pushes the stored value
     * into the live configuration.
     */
    public static void resetSoftApWifiVersion() {
        Context context = WirelessSettingsApp.getAppContext();
        if (DeviceCapability.isSoftApWifi7Supported(context)) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "resetSoftApSupportWifi7Enable");
            SettingsUtils.setSoftApWifi6Enabled(context, false);
        } else if (DeviceCapability.isSoftApWifi6Supported(context)) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "resetSoftApSupportWifi6Enable");
            SettingsUtils.setWifiApWifi6State(context, false);
        }
        resetWifiVersionConfig(context);
    }

    /**
     * Only stores the flag; the live configuration changes through applyWifiVersionConfig or
     * resetWifiVersionConfig.
     */
    public static void saveWifiVersionState(boolean enabled) {
        Context context = WirelessSettingsApp.getAppContext();
        if (DeviceCapability.isSoftApWifi7Supported(context)) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "saveSupportWifiVersionState, wifi7 = " + enabled);
            SettingsUtils.setSoftApWifi6Enabled(context, enabled);
        } else if (DeviceCapability.isSoftApWifi6Supported(context)) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "saveSupportWifiVersionState, wifi6 = " + enabled);
            SettingsUtils.setWifiApWifi6State(context, enabled);
        }
    }

    @SuppressLint("NewApi")
    public static void resetWifiVersionConfig(Context context) {
        WifiManager wifiManager = DeviceCapability.getWifiManager(context);
        SoftApConfiguration config = wifiManager.getSoftApConfiguration();
        boolean isNeededReset = false;
        boolean wifiVersionEnable = false;
        if (DeviceCapability.isSoftApWifi7Supported(context)) { // WiFi 7
            wifiVersionEnable = SettingsUtils.isSoftApWifi6Available(context);
            // On a Wi-Fi 7 device, a configuration that already matches, or an API level below 33,
            // returns here without writing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && config.isIeee80211beEnabled() != wifiVersionEnable) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "resetWifiVersionStateConfig, diff wifi7, set " +
                        wifiVersionEnable);
                isNeededReset = true;
            } else {
                WirelessLogUtils.logDebugIfEnabled(TAG, "resetWifiVersionStateConfig fail, <T");
                return;
            }
        } else if (DeviceCapability.isSoftApWifi6Supported(context)) { // WiFi 6
            wifiVersionEnable = SettingsUtils.isSoftApWifi6On(context);
            if (config.isIeee80211axEnabled() != wifiVersionEnable) {
                isNeededReset = true;
                WirelessLogUtils.logDebugIfEnabled(TAG, "resetWifiVersionStateConfig, diff wifi6, " +
                        config.isIeee80211axEnabled() + ", " + wifiVersionEnable);
            }
        }
        if (isNeededReset) {
            // Built from the current configuration so that only the version flag changes.
            SoftApConfiguration.Builder builder = TetherUtils.toBuilder(config);
            if (DeviceCapability.isSoftApWifi7Supported(context)) {
                builder.setIeee80211beEnabled(wifiVersionEnable);
            } else {
                builder.setIeee80211axEnabled(wifiVersionEnable);
            }
            wifiManager.setSoftApConfiguration(builder.build());
        }
    }

    @Override
    @SuppressLint("VisibleForTests")
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        if (mPreference instanceof COUISwitchPreference) {
            updateWifiVersionPreference((COUISwitchPreference) mPreference);
        }
    }

    /**
     * Returns the value cached at display or on the last toggle, not a fresh read of the settings.
     */
    public boolean getWifiVersionEnabled() {
        return wifiVersionEnabled;
    }

    @Override
    public boolean isAvailable() {
        // Shown only when the soft AP supports Wi-Fi 6 or 7.
        return super.isAvailable()
                && (DeviceCapability.isSoftApWifi6Supported(mContext) || DeviceCapability.isSoftApWifi7Supported(mContext));
    }

    public void setWifiVersionListener(OnWifiVersionChangeListener wifiVersionListener) {
        this.wifiVersionListener = wifiVersionListener;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // The version listener is notified before the generic config listener; returning true lets
        // the switch keep the value.
        wifiVersionEnabled = (Boolean) o;
        WirelessLogUtils.logDebugIfEnabled(TAG, "onPreferenceChange: mSupportWifiVersionCurrentState=" + wifiVersionEnabled);
        if (wifiVersionListener != null) {
            wifiVersionListener.onWifiVersionChange(wifiVersionEnabled);
        }
        if (mListener != null) {
            mListener.onTetherConfigUpdated();
        }
        return true;
    }
}
