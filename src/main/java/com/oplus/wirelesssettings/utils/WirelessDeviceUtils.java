/*
 * Sorts Bluetooth device names into tablet pencils and keyboards, game pads, earbud headsets and
 * whitelisted accessories, and stores per-device data in SharedPreferences. An earbud address is
 * saved by persistLeftForOFree under a left or right key chosen by isLeftEarbudAddress.
 * getOFreeAddresses and getOtherEarbudAddress read that pair back, so connectAnotherOFree2 can
 * find and connect the partner earbud among the bonded devices. Battery pairs are written as JSON
 * arrays under "battery_" plus the address and read by getBatteryForTWSDevices, and
 * clearAllBatteryInfo wipes them once, guarded by a flag. Pencil and keyboard battery and charging
 * values come from Settings.Global and feed the tablet summary strings.
 */
package com.oplus.wirelesssettings.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.settings.bluetooth.Utils;
import com.android.settingslib.bluetooth.BluetoothUtils;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.CachedBluetoothDeviceManager;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.WirelessSettingsApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

import brand.config.WirelessConfig;
import app.pencil.PencilInfoManager;
import pods.PodsDataManager;

public class WirelessDeviceUtils {

    /**
     * Both tablet name lists are read from the config once, when the class loads, so later config
     * changes are not seen; entries are matched as substrings of the device name.
     */
    public static final String[] PENCIL_TABLET_NAMES;
    public static final String[] KEYBOARD_TABLET_NAMES;

    /**
     * Holds every name from the two lists below, matched only by exact, case-sensitive equality.
     */
    private static final String[] WIRELESS_DEVICE_NAMES;
    private static final String[] LOCAL_TWS_HEADSET_NAMES;
    private static final String[] GAME_PAD_NAMES;

    static {
        PENCIL_TABLET_NAMES = WirelessConfig.getNameArrayFromConfig(WirelessSettingsApp.getAppContext(), 1101);
        KEYBOARD_TABLET_NAMES = WirelessConfig.getNameArrayFromConfig(WirelessSettingsApp.getAppContext(), 1102);
        WIRELESS_DEVICE_NAMES = new String[]{"OPPO O-Free", "OPPO Gamepad C1", "OPPO Gamepad C1_GD"};
        LOCAL_TWS_HEADSET_NAMES = new String[]{"OPPO O-Free"};
        GAME_PAD_NAMES = new String[]{"OPPO Gamepad C1", "OPPO Gamepad C1_GD"};
    }

    /**
     * Exact match only, so a null or differently cased name returns false.
     */
    private static boolean isGamePadName(String deviceName) {
        for (String name : GAME_PAD_NAMES) {
            if (name.equals(deviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The sweep runs at most once: after the flag is stored, every later call only logs "done".
     * Any key that contains "battery_" anywhere is removed, which covers the entries written by
     * persistBatteryForTWSDevices.
     */
    public static void clearAllBatteryInfo(Context context) {
        if (context != null) {
            String logMessage;
            SharedPreferences sharedPreferences = context.getSharedPreferences("my_os_device_info", 0);
            String flagKey = "clear_battery_flag";
            if (!sharedPreferences.getBoolean(flagKey, false)) {
                long currentTimeMillis = System.currentTimeMillis();
                List<String> batteryKeys = new ArrayList<>();
                // Keys are collected first and removed through the editor afterwards, so the map
                // returned by getAll is not changed while it is being iterated.
                for (String key : sharedPreferences.getAll().keySet()) {
                    if (key.contains("battery_")) {
                        batteryKeys.add(key);
                    }
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (batteryKeys.size() > 0) {
                    for (String key : batteryKeys) {
                        editor.remove(key);
                    }
                }
                // The flag goes into the same editor as the removals, so both are applied
                // together. apply is asynchronous, so the cost logged below covers only building
                // the edit, not the disk write.
                editor.putBoolean(flagKey, true);
                editor.apply();
                currentTimeMillis = System.currentTimeMillis() - currentTimeMillis;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("clearAllBatteryInfo, cost: ");
                stringBuilder.append(currentTimeMillis);
                logMessage = stringBuilder.toString();
            } else {
                logMessage = "clearAllBatteryInfo, done";
            }
            WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", logMessage);
        }
    }

    /**
     * Does nothing unless the device's real name passes isOFreeName. The partner address is taken
     * from the stored left and right pair. The method then scans the bonded devices for that
     * address and connects the cached wrapper of the first match. Each missing piece ends the call
     * silently. The device argument is dereferenced at once, so it must not be null.
     */
    public static void connectAnotherOFree2(Context context, CachedBluetoothDevice cachedBluetoothDevice) {
        if (isOFreeName(cachedBluetoothDevice.getDeviceRealName())) {
            String androidAddress = cachedBluetoothDevice.getAddress();
            if (androidAddress != null) {
                // If neither side has been persisted, the result is null and nothing is connected.
                // The result can also be null if only the matching side is stored.
                String otherEarbudAddress = getOtherEarbudAddress(getOFreeAddresses(context), androidAddress);
                LocalBluetoothManager localBtManager = Utils.getLocalBtManager(context);
                if (otherEarbudAddress != null && localBtManager != null && localBtManager.getBluetoothAdapter() != null) {
                    Set<BluetoothDevice> bondedDevices = localBtManager.getBluetoothAdapter().getBondedDevices();
                    if (bondedDevices == null) {
                        WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", "connectAnotherOFree() can't get bonded devices");
                        return;
                    }
                    for (BluetoothDevice bluetoothDevice : bondedDevices) {
                        // The scan ends at the first address match, whether or not a cached device
                        // was found to connect.
                        if (otherEarbudAddress.equals(bluetoothDevice.getAddress())) {
                            WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", "connectAnotherOFree() got paried device");
                            CachedBluetoothDeviceManager cachedDeviceManager = localBtManager.getCachedDeviceManager();
                            if (cachedDeviceManager != null) {
                                CachedBluetoothDevice otherDevice = cachedDeviceManager.findDevice(bluetoothDevice);
                                if (otherDevice != null) {
                                    WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", "connectAnotherOFree() connect");
                                    otherDevice.connect();
                                }
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a two-slot array of left then right, with either slot null if that side was never
     * persisted. The array itself is null only for a null context, and the log shows it masked.
     */
    public static String[] getOFreeAddresses(Context context) {
        if (context == null) {
            return null;
        }
        String[] addresses = new String[2];
        SharedPreferences sharedPreferences = context.getSharedPreferences("my_os_device_info", 0);
        addresses[0] = sharedPreferences.getString("address_left_headset", null);
        addresses[1] = sharedPreferences.getString("address_right_headset", null);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("getOFree result is ");
        stringBuilder.append(WirelessLogUtils.maskIfEnabled(Arrays.toString(addresses)));
        WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", stringBuilder.toString());
        return addresses;
    }

    /**
     * Returns the slot opposite the one that equals the address. An address that matches neither
     * slot gets the left slot. For example, with the pair {A, B}: A gives B, B gives A, and C
     * gives A.
     */
    public static String getOtherEarbudAddress(String[] addresses, String address) {
        if (address == null || addresses == null) {
            return null;
        }
        if (address.equals(addresses[0])) {
            return addresses[1];
        }
        return addresses[0];
    }

    /**
     * The stored JSON must hold at least two integers. A missing key defaults to "[]", so
     * getInt(0) throws and the result stays null. Any parse failure does the same. For example, a
     * stored "[80,75]" gives {80, 75}.
     */
    public static int[] getBatteryForTWSDevices(Context context, String address) {
        int[] result = null;
        if (!(address == null || context == null)) {
            int[] levels = new int[2];
            SharedPreferences sharedPreferences = context.getSharedPreferences("my_os_device_info", 0);
            try {
                JSONArray batteryArray = new JSONArray(sharedPreferences.getString("battery_" + address, "[]"));
                levels[0] = batteryArray.getInt(0);
                levels[1] = batteryArray.getInt(1);
                result = levels;
            } catch (Exception unused) {
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("getBatteryForTWSDevices is ");
            stringBuilder.append(WirelessLogUtils.maskIfEnabled(address));
            stringBuilder.append(", result is ");
            stringBuilder.append(WirelessLogUtils.maskIfEnabled(Arrays.toString(result)));
            WirelessLogUtils.logDebugIfAllowed("WS_BT_IoTUtils", stringBuilder.toString());
        }
        return result;
    }

    public static int getKeyBoardBattery(Context context) {
        if (context == null) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", "getOplusKeyBoardBattery error for null context!");
            return -1;
        }
        // The default is -1 when the setting is absent. Callers treat any value outside 0 to 100
        // as unknown.
        int level = Settings.Global.getInt(context.getContentResolver(), "ipe_keyboard_battery_level", -1);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("getOplusKeyBoardBattery batteryLevel:");
        stringBuilder.append(level);
        WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", stringBuilder.toString());
        return level;
    }

    public static int getPencilBattery(Context context) {
        if (context == null) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", "getOplusPencilBattery error for null context!");
            return -1;
        }
        int level = Settings.Global.getInt(context.getContentResolver(), "ipe_pencil_battery_level", -1);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("getOplusPencilBattery batteryLevel:");
        stringBuilder.append(level);
        WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", stringBuilder.toString());
        return level;
    }

    /**
     * Reads from the separate "pencil_device_address" file, using the same keys that
     * persistPencilOrKeyboardAddress writes. Returns an empty string if nothing was saved, and
     * null only for a null context.
     */
    public static String getPencilOrKeyboardAddress(Context context, boolean isPencil) {
        if (context == null) {
            return null;
        }
        String key;
        if (isPencil) {
            key = "pencil_address";
        } else {
            key = "keyboard_address";
        }
        String string = context.getSharedPreferences("pencil_device_address", 0).getString(key, "");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("isPencil:");
        stringBuilder.append(isPencil);
        stringBuilder.append(", = ");
        stringBuilder.append(WirelessLogUtils.maskIfEnabled(string));
        WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", stringBuilder.toString());
        return string;
    }

    @SuppressLint({"StringFormatMatches"})
    public static String getTabletKeyBoardSummary(Context context) {
        // The default summary is kept unless the level is within 0 to 100. While charging, 100
        // shows fully charged and a lower level shows the charging string with the raw integer.
        // When not charging, the battery-level string uses formatPercentage. For example, 45 while
        // charging gives the charging string with 45, and 45 otherwise gives the battery string
        // with the formatted 45.
        String string = context.getString(R.string.tablet_device_default_summary);
        int keyBoardBattery = getKeyBoardBattery(context);
        if (keyBoardBattery >= 0 && keyBoardBattery <= 100) {
            if (isKeyBoardCharging(context)) {
                if (keyBoardBattery == 100) {
                    string = context.getString(R.string.tablet_device_fully_charged);
                } else {
                    string = context.getString(R.string.tablet_device_charging_level, new Object[]{Integer.valueOf(keyBoardBattery)});
                }
            } else {
                string = context.getString(R.string.tablet_device_battery_level, new Object[]{BluetoothUtils.formatPercentage(keyBoardBattery)});
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("getTabletKeyBoardSummary summary:");
        stringBuilder.append(string);
        WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", stringBuilder.toString());
        return string;
    }

    @SuppressLint({"StringFormatMatches"})
    public static String getTabletPencilSummary(Context context) {
        // Same mapping as the keyboard summary, driven by the pencil battery and charging
        // settings.
        String string = context.getString(R.string.tablet_device_default_summary);
        int pencilBattery = getPencilBattery(context);
        if (pencilBattery >= 0 && pencilBattery <= 100) {
            if (isPencilCharging(context)) {
                if (pencilBattery == 100) {
                    string = context.getString(R.string.tablet_device_fully_charged);
                } else {
                    string = context.getString(R.string.tablet_device_charging_level, new Object[]{Integer.valueOf(pencilBattery)});
                }
            } else {
                string = context.getString(R.string.tablet_device_battery_level, new Object[]{BluetoothUtils.formatPercentage(pencilBattery)});
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("getTabletPencilSummary summary:");
        stringBuilder.append(string);
        WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", stringBuilder.toString());
        return string;
    }

    // The parity of the last address character decides the side; characters above '9' count one higher.
    public static boolean isLeftEarbudAddress(String address) {
        if (address == null) {
            return false;
        }
        char charAt = address.charAt(address.length() - 1);
        // Worked cases: '4' (52) is even, so right; '9' (57) is odd, so left; 'A' (65) counts as
        // 66, so right; 'B' (66) counts as 67, so left.
        return ((charAt > '9' ? charAt + 1 : charAt) & 1) != 0;
    }

    /**
     * Exact equality with the single name in LOCAL_TWS_HEADSET_NAMES, so null gives false.
     */
    public static boolean isOFreeName(String deviceName) {
        return "OPPO O-Free".equals(deviceName);
    }

    /**
     * Case-sensitive substring test. The loop has no break, so every config entry is checked
     * before the result is logged.
     */
    public static boolean isKeyBoardForTablet(String deviceName) {
        boolean result = false;
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }
        for (String name : KEYBOARD_TABLET_NAMES) {
            if (deviceName.contains(name)) {
                result = true;
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("isOplusKeyBoardForTablet() result: ");
        stringBuilder.append(result);
        WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", stringBuilder.toString());
        return result;
    }

    public static boolean isKeyBoardCharging(Context context) {
        if (context == null) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", "isOplusKeyBoardPresent error for null context!");
            return false;
        }
        // Only the value 1 counts as charging. An absent setting reads as -1 and gives false.
        int state = Settings.Global.getInt(context.getContentResolver(), "ipe_keyboard_charging_state", -1);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("isOplusKeyBoardPresent value=");
        stringBuilder.append(state);
        WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", stringBuilder.toString());
        return state == 1;
    }

    /**
     * True only when game-pad support is on and the name exactly equals one of GAME_PAD_NAMES.
     */
    public static boolean isNormalGamePad(String deviceName) {
        boolean normalGame = false;
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }
        if (FeatureOption.isGameJoySupport()) {
            normalGame = isGamePadName(deviceName);
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("isOplusNormalGame() bNormalGame: ");
        stringBuilder.append(normalGame);
        WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", stringBuilder.toString());
        return normalGame;
    }

    /**
     * Only the device name is lowercased; the config entries are compared as they are stored. For
     * example, "My Pencil X" matches an entry "pencil".
     */
    public static boolean isPencilForTablet(String deviceName) {
        boolean result = false;
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }

        for (String name : PENCIL_TABLET_NAMES) {
            if (deviceName.toLowerCase().contains(name)) {
                result = true;
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("isOplusPencilForTablet() result: ");
        stringBuilder.append(result);
        WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", stringBuilder.toString());
        return result;
    }

    /**
     * Short-circuits, so the keyboard check and its log run only when the pencil check is false.
     */
    public static boolean isTabletInputDevice(String deviceName) {
        return isPencilForTablet(deviceName) || isKeyBoardForTablet(deviceName);
    }

    public static boolean isPencilCharging(Context context) {
        if (context == null) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", "isOplusPencilPresent error for null context!");
            return false;
        }
        int state = Settings.Global.getInt(context.getContentResolver(), "ipe_pencil_charging_state", -1);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("isOplusPencilPresent value=");
        stringBuilder.append(state);
        WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", stringBuilder.toString());
        return state == 1;
    }

    /**
     * Delegates wholly to the whitelist held by PodsDataManager.
     */
    public static boolean isWirelessAccessory(String deviceName) {
        return PodsDataManager.getInstance().isWhiteSupportDevice(deviceName);
    }

    /**
     * The local exact-name list is checked first, then PodsDataManager's TWS check. The log
     * records only the local result.
     */
    public static boolean isTwsHeadset(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }
        boolean localTwsHeadset = false;
        for (String name : LOCAL_TWS_HEADSET_NAMES) {
            if (name.equals(deviceName)) {
                localTwsHeadset = true;
                break;
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("isOplusTwsHeadset() bLocalTwsHeadset: ");
        stringBuilder.append(localTwsHeadset);
        WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", stringBuilder.toString());
        // The PodsDataManager check runs only when the local list gave no match.
        if (localTwsHeadset || PodsDataManager.getInstance().isTwsDevice(deviceName)) {
            return true;
        }
        return false;
    }

    /**
     * Game-pad names are rejected outright while game-pad support is off, even though they also
     * appear in WIRELESS_DEVICE_NAMES. Otherwise an exact list match wins, and the whitelist is
     * the fallback.
     */
    public static boolean isWirelessDevice(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }
        if (isGamePadName(deviceName) && !FeatureOption.isGameJoySupport()) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", "isOplusWirelessDevices not support for game pad !");
            return false;
        }
        for (String name : WIRELESS_DEVICE_NAMES) {
            if (name.equals(deviceName)) {
                WirelessLogUtils.logDebugIfEnabled("WS_BT_IoTUtils", "isOplusWirelessDevices() bWirelessHeadset: true");
                return true;
            }
        }
        return PodsDataManager.getInstance().isWhiteSupportDevice(deviceName);
    }

    /**
     * True only when the device's Bluetooth class equals the pen type that PencilInfoManager
     * reports. A null device or a null class gives false.
     */
    public static boolean isPeripheralDevice(CachedBluetoothDevice cachedBluetoothDevice) {
        if (cachedBluetoothDevice == null) {
            return false;
        }
        BluetoothClass btClass = cachedBluetoothDevice.getBtClass();
        if (btClass == null) {
            return false;
        }
        if (btClass.getDeviceClass() == PencilInfoManager.Companion.getPenType()) {
            return true;
        }
        return false;
    }

    /**
     * The side key comes from the address parity, so a new address overwrites the earlier one on
     * the same side. commit writes synchronously, so getOFreeAddresses sees the value as soon as
     * this returns. The log line is written before the null checks.
     */
    public static void persistLeftForOFree(Context context, String address) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("persistLeftForOFree is ");
        stringBuilder.append(WirelessLogUtils.maskIfEnabled(address));
        WirelessLogUtils.logDebugIfAllowed("WS_BT_IoTUtils", stringBuilder.toString());
        if (address != null && context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("my_os_device_info", 0).edit();
            String key = isLeftEarbudAddress(address) ? "address_left_headset" : "address_right_headset";
            editor.putString(key, address);
            editor.commit();
        }
    }

    /**
     * Stored as a JSON text pair under "battery_" plus the address. For example, 80 and 75 become
     * "[80,75]", which getBatteryForTWSDevices parses back. clearAllBatteryInfo removes such
     * entries only before its flag is set.
     */
    public static void persistBatteryForTWSDevices(Context context, String address, int leftBattery, int rightBattery) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("persistBatteryForTWSDevices is ");
        stringBuilder.append(WirelessLogUtils.maskIfEnabled(address));
        stringBuilder.append(", left battery is ");
        stringBuilder.append(leftBattery);
        stringBuilder.append("right battery is ");
        stringBuilder.append(rightBattery);
        WirelessLogUtils.logDebugIfAllowed("WS_BT_IoTUtils", stringBuilder.toString());
        if (address != null && context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("my_os_device_info", 0).edit();
            JSONArray batteryArray = new JSONArray();
            batteryArray.put(leftBattery);
            batteryArray.put(rightBattery);
            editor.putString("battery_" + address, batteryArray.toString());
            editor.commit();
        }
    }

    /**
     * A null address or context is ignored. Otherwise the value goes to the same file and keys
     * that getPencilOrKeyboardAddress reads, written synchronously.
     */
    public static void persistPencilOrKeyboardAddress(Context context, String address, boolean isPencil) {
        if (address != null && context != null) {
            String key;
            if (isPencil) {
                key = "pencil_address";
            } else {
                key = "keyboard_address";
            }
            SharedPreferences.Editor editor = context.getSharedPreferences("pencil_device_address", 0).edit();
            editor.putString(key, address);
            editor.commit();
        }
    }

    /**
     * Headsets on the earphone manager's whitelist open that app for their settings.
     */
    public static boolean isEarphoneManagerDevice(String deviceName) {
        // An empty or null name returns false before the PodsDataManager singleton is touched.
        return !TextUtils.isEmpty(deviceName) && PodsDataManager.getInstance().isWhiteSupportDevice(deviceName);
    }
}
