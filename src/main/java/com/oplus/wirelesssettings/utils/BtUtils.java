/*
 * Static helpers for the Bluetooth settings screens. They keep a scan-mode value in system
 * settings and check or toggle the adapter through the settings library's LocalBluetoothManager.
 * They also build intents for a device-profiles screen and a help page, keep a per-device display
 * order in private shared preferences keyed by device address, and read business policy, tethering
 * and codec switches. State lives outside the class, in the Settings tables, the preferences file
 * or the adapter itself, apart from the cached application context. The methods do not depend on
 * each other's call order.
 */
package com.oplus.wirelesssettings.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.customize.OplusCustomizeConnectivityManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.settings.bluetooth.Utils;
import com.android.settingslib.bluetooth.A2dpProfile;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.HeadsetProfile;
import com.android.settingslib.bluetooth.HearingAidProfile;
import com.android.settingslib.bluetooth.HidProfile;
import com.android.settingslib.bluetooth.LocalBluetoothAdapter;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.android.settingslib.bluetooth.LocalBluetoothProfile;
import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.SubSettingsExt;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.wifi.tether.TetherUtils;
import brand.config.WirelessConfig;
import app.pencil.DeviceProfilesFragment;

import java.util.List;

@SuppressLint({"MissingPermission"})
public class BtUtils {
    // Captured once when the class is initialized, so the application context must already be set
    // before any method here is first used.
    private static Context appContext = WirelessSettingsApp.getAppContext();

    // Only records the value in system settings and leaves the adapter's live scan mode unchanged;
    // applyScanMode reads this stored value back.
    public static void setOplusBtScanMode(int scanMode) {
        WirelessLogUtils.qeAssert("WS_BT_BtUtils", "setOPLUSBtScanMode mode:" + scanMode);
        Settings.System.putInt(appContext.getContentResolver(), "oplus_bt_scan_mode", scanMode);
    }

    public static int getOplusBtScanMode() {
        // Falls back to 21, BluetoothAdapter's SCAN_MODE_CONNECTABLE, when the setting has never
        // been written.
        int mode = Settings.System.getInt(appContext.getContentResolver(), "oplus_bt_scan_mode", 21);
        WirelessLogUtils.qeAssert("WS_BT_BtUtils", "getOPLUSBtScanMode mode:" + mode);
        return mode;
    }

    public static boolean isBluetoothEnabled() {
        LocalBluetoothAdapter localAdapter;
        LocalBluetoothManager bluetoothManager = Utils.getLocalBtManager(appContext);
        // Reports false instead of throwing when either the manager or its adapter is unavailable.
        if (bluetoothManager == null || (localAdapter = bluetoothManager.getBluetoothAdapter()) == null) {
            return false;
        }
        WirelessLogUtils.qeAssert("WS_BT_BtUtils", "getOPLUSBtSwitchStatus :" + localAdapter.isEnabled());
        return localAdapter.isEnabled();
    }

    // The UUIDs themselves are not inspected, only whether at least one is present. For example,
    // with Bluetooth on, an empty array gives false and a one-element array gives true.
    public static boolean isOplusBtAvailable(String[] uuidArray) {
        boolean isEnabled = isBluetoothEnabled();
        if (isEnabled && uuidArray != null && uuidArray.length != 0) {
            WirelessLogUtils.qeAssert("WS_BT_BtUtils", "getOPLUSBtAvailable ");
            return true;
        }
        return false;
    }

    // An Intent is returned in every case. When device or context is null it has no target class
    // and no extras.
    public static Intent createAbsVolumeIntent(Context context, BluetoothDevice device) {
        Intent intent = new Intent();
        if (device != null && context != null) {
            intent.setClass(context, SubSettingsExt.class);
            // These are the settings fragment-launch extras: the fragment class to open, its
            // argument bundle holding the device, and the key "bt_abs_volume" passed alongside
            // them.
            intent.putExtra(":settings:show_fragment", DeviceProfilesFragment.class.getCanonicalName());
            Bundle args = new Bundle();
            args.putParcelable("device", device);
            intent.putExtra(":settings:show_fragment_args", args);
            intent.putExtra(":settings:fragment_args_key", "bt_abs_volume");
        }
        return intent;
    }

    // Acts only when a default adapter exists and its state is 12 (BluetoothAdapter.STATE_ON).
    // newScanMode is used only in the comparisons; the mode handed to setScanMode is the one read
    // from the stored setting.
    public static void applyScanMode(int newScanMode) {
        BluetoothAdapter adapterBt = BluetoothAdapter.getDefaultAdapter();
        if (adapterBt != null && adapterBt.getState() == 12) {
            int oldScanMode = getOplusBtScanMode();
            WirelessLogUtils.qeAssert("WS_BT_BtUtils", "oldMode" + oldScanMode + ", newMode:" + newScanMode);
            // A change from 21 (connectable) to 23 (connectable and discoverable) returns early
            // while NetworkLessChecker reports its mode as enabled, so the adapter is left as it
            // is.
            if (oldScanMode == 21 && newScanMode == 23 && NetworkLessChecker.INSTANCE.isNetworkLessEnabled(appContext)) {
                WirelessLogUtils.qeAssert("WS_BT_BtUtils", "network less enabled, do not set 21");
                return;
            }
            // Only the three scan-mode values 20, 21 and 23 are ever passed on. For example,
            // stored 20 and new 23 calls setScanMode(20), while stored 23 and new 23 does nothing.
            if (oldScanMode != newScanMode && (oldScanMode == 20 || oldScanMode == 21 || oldScanMode == 23)) {
                adapterBt.setScanMode(oldScanMode);
            }
        }
    }

    // Returns null when no help address is configured. Otherwise the VIEW intent is limited to the
    // package WirelessConfig returns for entry 5.
    public static Intent createViewIntent() {
        String url = FeatureOption.getConnectHelpAddress();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        Intent navigateToViewIntent = new Intent("android.intent.action.VIEW", uri);
        String viewPkgName = WirelessConfig.getPkgNameFromConfig(WirelessSettingsApp.getAppContext(), 5);
        navigateToViewIntent.setPackage(viewPkgName);
        return navigateToViewIntent;
    }

    // The device's current mOrder is written under its address in the private "sp_device_order"
    // file, replacing any earlier entry. apply() writes asynchronously, so true means the change
    // was queued, not that it is already on disk.
    public static boolean saveDeviceOrder(Context context, CachedBluetoothDevice cachedDevice) {
        if (cachedDevice == null || context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("sp_device_order", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(cachedDevice.getAddress(), cachedDevice.mOrder);
        editor.apply();
        return true;
    }

    // Returns true whenever both arguments are non-null, even if no order was stored for that
    // address.
    public static boolean removeDeviceOrder(Context context, CachedBluetoothDevice cachedDevice) {
        if (cachedDevice == null || context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("sp_device_order", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(cachedDevice.getAddress());
        editor.apply();
        return true;
    }

    // A missing entry and a null argument both give 0, so callers cannot tell an unsaved device
    // from one saved with order 0.
    public static int getDeviceOrder(Context context, CachedBluetoothDevice cachedDevice) {
        if (context == null || cachedDevice == null) {
            return 0;
        }
        SharedPreferences sp = context.getSharedPreferences("sp_device_order", 0);
        return sp.getInt(cachedDevice.getAddress(), 0);
    }

    // The result starts as not forbidden and becomes forbidden only when the reported policy is 0
    // or 3. A null context, or any Throwable from getting the manager or its policy, is logged and
    // leaves the answer false.
    public static boolean isBtDisabledForBusiness2() {
        Context context = WirelessSettingsApp.getAppContext();
        int policy = 1;
        boolean isForbidden = false;
        if (context != null) {
            try {
                OplusCustomizeConnectivityManager businessMgr = OplusCustomizeConnectivityManager.getInstance(context);
                policy = businessMgr.getBluetoothPolicies();
                WirelessLogUtils.qeAssert("WS_BT_BtUtils", "isBtDisabledForBusiness() policy: " + policy);
                if (policy == 0 || policy == 3) {
                    isForbidden = true;
                }
            } catch (Throwable t) {
                WirelessLogUtils.logError("WS_BT_BtUtils", "Exception" + t.getMessage());
            }
        }
        WirelessLogUtils.qeAssert("WS_BT_BtUtils", "isBtDisabledForBusiness: " + isForbidden);
        return isForbidden;
    }

    // Empty or null names are rejected before the comparison. Otherwise the result is true only
    // when the feature option is on and the name equals the single fixed package name.
    public static boolean isBusinessFreeRequestPermitted(String hostPackageName) {
        WirelessLogUtils.qeAssert("WS_BT_BtUtils", "isBusinessBTFreeRequestPermission: " + hostPackageName);
        if (TextUtils.isEmpty(hostPackageName)) {
            return false;
        }
        boolean isBusinessApp = TextUtils.equals(hostPackageName, "me.ele.hbdteam");
        boolean isPermitted = FeatureOption.isUnsupportedFeature() && isBusinessApp;
        return isPermitted;
    }

    // Returns on the first A2DP, headset, HID or hearing-aid profile found. A null or empty
    // profile list gives false. cachedDevice must not be null.
    public static boolean isConnectableDevice(CachedBluetoothDevice cachedDevice) {
        List<LocalBluetoothProfile> profiles = cachedDevice.getProfiles();
        if (profiles != null) {
            for (LocalBluetoothProfile profile : profiles) {
                WirelessLogUtils.qeAssert("WS_BT_BtUtils", "isConnectAbleDevice profile:" + profile);
                if (((profile instanceof A2dpProfile) || (profile instanceof HeadsetProfile)) || (profile instanceof HidProfile)) {
                    return true;
                }
                if (profile instanceof HearingAidProfile) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    // Only on a tablet, for a device that WirelessDeviceUtils treats as a tablet input device, and
    // only when the text equals the tablet_device_summary string, does it go into the summary
    // slot. Every other case shows it as the assignment. Each branch clears the other slot, so a
    // reused preference keeps no text from an earlier bind.
    public static void bindDeviceSummary(COUIPreference preference, CachedBluetoothDevice cachedDevice, String summary) {
        if (FeatureOption.isTabletDevice() && WirelessDeviceUtils.isTabletInputDevice(cachedDevice.getDeviceRealName())) {
            Context context = WirelessSettingsApp.getAppContext();
            if (context.getString(StringRes.tablet_device_summary).equals(summary)) {
                preference.setSummary(summary);
                preference.setAssignment(null);
                return;
            }
        }
        preference.setSummary(null);
        preference.setAssignment(summary);
    }

    public static void setBluetoothTethering(boolean enabled) {
        TetherUtils.setTethering(appContext, 2, enabled, new TetherUtils.TetheringStartCallback());
    }

    // Stored as the strings "on" or "off" in global settings. getDisplayCodecState returns that
    // raw string, or null if it was never written.
    public static void setDisplayCodecEnabled(boolean enable) {
        String state = enable ? "on" : "off";
        Settings.Global.putString(appContext.getContentResolver(), "bluetooth_display_codec_on", state);
    }

    public static String getDisplayCodecState() {
        String state = Settings.Global.getString(appContext.getContentResolver(), "bluetooth_display_codec_on");
        WirelessLogUtils.qeAssert("WS_BT_BtUtils", "isDisplayCodecEnabled state = " + state);
        return state;
    }

    // The request is skipped and only logged when the adapter is already turning on (11) and
    // enable is asked, or already turning off (13) and disable is asked. A fully on or fully off
    // state does not match these checks, so it is still passed to setBluetoothEnabled. The
    // successful path returns without logging.
    public static void switchBluetooth(boolean enabled) {
        String reason;
        LocalBluetoothManager bluetoothManager = Utils.getLocalBtManager(appContext);
        if (bluetoothManager == null) {
            reason = "setBluetoothEnabled mBluetoothManager is null";
        } else {
            LocalBluetoothAdapter localAdapter = bluetoothManager.getBluetoothAdapter();
            if (localAdapter == null) {
                reason = "setBluetoothEnabled mLocalAdapter is null";
            } else {
                int oldState = localAdapter.getBluetoothState();
                if ((enabled && oldState == 11) || (!enabled && oldState == 13)) {
                    reason = "setBluetoothEnabled bluetooth state already trun " + (enabled ? "on" : "off");
                } else {
                    localAdapter.setBluetoothEnabled(enabled);
                    return;
                }
            }
        }
        WirelessLogUtils.qeAssert("WS_BT_BtUtils", reason);
    }
}
