/*
 * Handles system Bluetooth broadcasts: the adapter turning on or off, plus three actions whose
 * strings come from WirelessConfig (scan mode, bond state and a battery-info action). When the
 * adapter turns on, it reloads the auto-turn-off setting, updates BluetoothStatusTracker and
 * checks the device name on a background thread. If that check fails, it sets the adapter name to
 * the market name. When the adapter turns off, it zeroes the stored TWS battery for the connected
 * device and cancels a notification. The adapter cache and tracked-address list are static and
 * shared by all instances, while context is replaced on every onReceive.
 */
package com.oplus.wirelesssettings.bluetooth;

import wifi.DeviceCapability;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import app.pencil.BluetoothStatusTracker;

import com.android.settings.bluetooth.Utils;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.android.settingslib.utils.ThreadUtils;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.utils.BtUtils;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.WirelessDeviceUtils;
import com.oplus.wirelesssettings.utils.ResultCallback;
import com.oplus.wirelesssettings.utils.VerifyDeviceNameHelper;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import brand.config.WirelessConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

@SuppressLint("MissingPermission")
public class BluetoothReceiver extends BroadcastReceiver {

    /**
     * Default adapter, cached lazily by getConnectedOplusDevice and removeTrackedAddress. While it
     * is still null, setBluetoothDisplayName asks for the default adapter instead.
     */
    private static BluetoothAdapter sAdapter;
    /**
     * Static, so it outlives any single receiver instance. It is cleared when the adapter turns
     * off. The add and remove helpers ignore null, so the null calls in onReceive only reload the
     * auto-turn-off value.
     */
    private static ArrayList<String> trackedAddresses = new ArrayList<>();
    /**
     * Set first thing in every onReceive. getAutoTurnOffTimeInMinutes and the persist calls read
     * it, so they depend on onReceive having run on this instance.
     */
    private Context context;
    /**
     * Starts at -1 and changes only when the secure setting exists. A positive value read from the
     * setting is reset to 0 right away, so after any read the field is never positive.
     */
    private int autoTurnOffMinutes = -1;

    /**
     * Holds the receiver through a WeakReference, so a pending verification does not keep it
     * reachable. Only onFail acts: it renames the adapter, but only if the receiver still exists.
     */
    private static class DeviceNameVerifyCallback implements ResultCallback {
        WeakReference<BluetoothReceiver> receiverRef;

        DeviceNameVerifyCallback(BluetoothReceiver receiver) {
            receiverRef = new WeakReference<>(receiver);
        }

        @Override
        public void onFail() {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothReceiver", "verifyDeviceName() onFail");
            BluetoothReceiver receiver = receiverRef.get();
            if (receiver != null) {
                receiver.setBluetoothDisplayName();
            }
        }

        @Override
        public void onSuccess() {
        }

        /**
         * Only logs, so the adapter name stays as it is.
         */
        @Override
        public void onFailure() {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothReceiver", "verifyDeviceName() onNoNetwork");
        }
    }

    /**
     * Runs on a background thread through verifyDeviceNameInBackground. Verification starts only
     * if three things hold: the helper supports it, the device name differs from the market name,
     * and the stored check status is not 1. A failed check reaches setBluetoothDisplayName through
     * the callback.
     */
    private void verifyDeviceName() {
        // not support the device name setting
        if (!VerifyDeviceNameHelper.shouldVerifyDeviceName()) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothReceiver",
                    "verifyDeviceName setting not support so return ");
            return;
        }

        // verify the name
        String bluetoothName = DeviceCapability.getDeviceName(WirelessSettingsApp.getAppContext());
        if (!bluetoothName.equals(VerifyDeviceNameHelper.getMarketName())
                && VerifyDeviceNameHelper.getDeviceNameCheckStatus() != 1) {
            VerifyDeviceNameHelper.verifyPhoneNameAsync(null,
                    new DeviceNameVerifyCallback(this));
        }
    }

    /**
     * Looks up the intent's address as a cached device through the adapter and
     * LocalBluetoothManager. Only when that device's real name passes isOFreeName does it store
     * the left and right battery levels and refresh the cached device. A missing battery extra
     * counts as 0: an intent with only LEFT_HEADSET_BATTERY=80 stores 80 and 0.
     */
    private static void recordOFreeBatteryAndRefreshUI(Context context, Intent intent) {
        String address = IntentUtils.getStringExtra(intent, "address");
        if (context == null || address == null) {
            WirelessLogUtils.logDebugIfAllowed("WS_BT_BluetoothReceiver",
                    "recordOFreeBatteryAndRefreshUI error params , " + "context is " + context + ", "
                            + WirelessLogUtils.maskIfEnabled(address));
            return;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        CachedBluetoothDevice cachedBluetoothDevice = null;
        // If there is no adapter, or no cached entry for the address, cachedBluetoothDevice stays
        // null and nothing is stored.
        if (bluetoothAdapter != null) {
            android.bluetooth.BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
            if (bluetoothDevice != null) {
                LocalBluetoothManager localBluetoothManager = Utils.getLocalBtManager(context);
                cachedBluetoothDevice = localBluetoothManager.getCachedDeviceManager().findDevice(bluetoothDevice);
            }
        }
        if (cachedBluetoothDevice != null && WirelessDeviceUtils.isOFreeName(
                cachedBluetoothDevice.getDeviceRealName())) {
            int leftBattery = IntentUtils.getIntExtra(intent,
                    "LEFT_HEADSET_BATTERY", 0);
            int rightBattery = IntentUtils.getIntExtra(intent,
                    "RIGHT_HEADSET_BATTERY", 0);
            WirelessLogUtils.logDebugIfAllowed("WS_BT_BluetoothReceiver",
                    "ACTION_BATTERY_INFO:" + WirelessLogUtils.maskIfEnabled(address) + ", leftHeadset: "
                            + leftBattery + ", rightHeadset: " + rightBattery);
            WirelessDeviceUtils.persistBatteryForTWSDevices(context.getApplicationContext(), address, leftBattery,
                    rightBattery);
            cachedBluetoothDevice.refresh();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothReceiver", "onReceive() action: " + action);
        this.context = context;
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int newState = IntentUtils.getIntExtra(intent, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // removeTrackedAddress(null) removes nothing but reloads the auto-turn-off value. The
            // name check goes to a background thread because it reads settings and starts an
            // asynchronous verification.
            if (newState == BluetoothAdapter.STATE_ON) {
                removeTrackedAddress(null);
                BluetoothStatusTracker.getInstance().updateState(4);
                verifyDeviceNameInBackground();
            } else if (newState == BluetoothAdapter.STATE_OFF) {
                // The shared list is emptied before the null add, which only reloads settings.
                // getOPodsConnectedDeviceAddress returns null when no matching device is
                // connected, and that null is passed to the persist call as is.
                trackedAddresses.clear();
                addTrackedAddress(null);
                if (FeatureOption.isMetaDataEnabledForContext(context)) {
                    WirelessDeviceUtils.persistBatteryForTWSDevices(this.context.getApplicationContext(),
                            getOPodsConnectedDeviceAddress(), 0, 0);
                }
                cancelNotification(context);
            }
        } else if (WirelessConfig.getActionFromConfig(context, 321).equals(action)) {
            int newMode = IntentUtils.getIntExtra(intent, BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR);
            // Only the three standard scan modes are forwarded. ERROR, used when the extra is
            // missing, and any other value are ignored.
            if (newMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE
                    || newMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE
                    || newMode == BluetoothAdapter.SCAN_MODE_NONE) {
                BtUtils.applyScanMode(newMode);
            }
        } else if (WirelessConfig.getActionFromConfig(context, 320).equals(action)) {
            // Missing bond extras default to BluetoothDevice.ERROR, which matches none of the bond
            // states tested below.
            int bondState = IntentUtils.getIntExtra(intent, BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            int oldBondState = IntentUtils.getIntExtra(
                    intent, BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
            WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothReceiver",
                    "bondState: " + bondState + ", oldState: " + oldBondState);
            BluetoothDevice device = IntentUtils.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothReceiver", "device is null, return");
                return;
            }
            if (FeatureOption.isMetaDataEnabledForContext(context)) {
                String address = device.getAddress();
                String name = device.getName();
                WirelessLogUtils.logDebugIfAllowed("WS_BT_BluetoothReceiver",
                        "device: " + WirelessLogUtils.maskIfEnabled(address) + ", " + WirelessLogUtils.maskIfEnabled(name));
                if (WirelessDeviceUtils.isOFreeName(name)) {
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        WirelessDeviceUtils.persistLeftForOFree(this.context, address);
                    } else if (bondState == BluetoothDevice.BOND_NONE && oldBondState != bondState) {
                        WirelessDeviceUtils.persistBatteryForTWSDevices(this.context.getApplicationContext(),
                                address, 0, 0);
                    }
                }
            }
            // The pencil and keyboard checks are independent, so a name that matches both updates
            // both. The boolean picks the pencil slot (true) or the keyboard slot (false). Bonding
            // is treated like bonded, and unbonding stores an empty address.
            if (FeatureOption.isTabletDevice()) {
                String address = device.getAddress();
                String name = device.getName();
                WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothReceiver",
                        "device: " + WirelessLogUtils.maskIfEnabled(address) + ", " + WirelessLogUtils.maskIfEnabled(name));
                if (WirelessDeviceUtils.isPencilForTablet(name)) {
                    if (bondState == BluetoothDevice.BOND_BONDING || bondState == BluetoothDevice.BOND_BONDED) {
                        WirelessDeviceUtils.persistPencilOrKeyboardAddress(context, address, true);
                    } else if (bondState == BluetoothDevice.BOND_NONE) {
                        WirelessDeviceUtils.persistPencilOrKeyboardAddress(context, "", true);
                    }
                }

                if (WirelessDeviceUtils.isKeyBoardForTablet(name)) {
                    if (bondState == BluetoothDevice.BOND_BONDING || bondState == BluetoothDevice.BOND_BONDED) {
                        WirelessDeviceUtils.persistPencilOrKeyboardAddress(context, address, false);
                    } else if (bondState == BluetoothDevice.BOND_NONE) {
                        WirelessDeviceUtils.persistPencilOrKeyboardAddress(context, "", false);
                    }
                }
            }
        } else if (WirelessConfig.getActionFromConfig(context, 324).equals(action)) {
            // Gated on the same metadata feature check as the other battery paths.
            if (FeatureOption.isMetaDataEnabledForContext(context)) {
                recordOFreeBatteryAndRefreshUI(context, intent);
            }
        }
    }

    /**
     * Called on the thread that delivers the verification callback. It uses the cached adapter
     * when there is one. A null market name leaves the adapter's current name unchanged.
     */
    private void setBluetoothDisplayName() {
        BluetoothAdapter adapter = sAdapter;
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        String name = VerifyDeviceNameHelper.getMarketName();
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothReceiver", "setBluetoothDisplayName: "
                + WirelessLogUtils.maskIfEnabled(name));
        if (name == null) {
            return;
        }
        adapter.setName(name);
    }

    /**
     * Cancels the notification with this fixed id; if no such notification is posted, the call has
     * no effect.
     */
    private void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(2010201);
    }

    /**
     * Returns the first bonded device that is connected and whose name passes the filter for type:
     * 0 uses isWirelessDevice, 1 uses isTwsHeadset, and any other type matches nothing. It returns
     * null early when there is no adapter or the adapter's overall connection state is not
     * STATE_CONNECTED. If two devices match, the one that comes first in the bonded set wins.
     */
    private BluetoothDevice getConnectedOplusDevice(int type) {
        BluetoothDevice resultDevice;
        if (sAdapter == null) {
            sAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (sAdapter == null) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothReceiver", "getConnectedOplusDevice: sAdapter is null.");
            return null;
        }
        int conn = sAdapter.getConnectionState();
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothReceiver", "getConnectedOplusDevice, getConnectionState= " + conn);
        if (conn != BluetoothAdapter.STATE_CONNECTED) {
            return null;
        }
        Set<BluetoothDevice> bondedDevices = sAdapter.getBondedDevices();
        if (bondedDevices != null) {
            Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
            while (iterator.hasNext()) {
                BluetoothDevice nextDevice = (BluetoothDevice) iterator.next();
                if (nextDevice == null) {
                    WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothReceiver",
                            "getConnectedOplusDevice: device is null.");
                } else {
                    String name = nextDevice.getName();
                    boolean isConnected = nextDevice.isConnected();
                    WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothReceiver",
                            "getConnectedOplusDevice, name= " + WirelessLogUtils.maskIfEnabled(name)
                                    + ", isConnected= " + isConnected);
                    if (type == 0) {
                        if (WirelessDeviceUtils.isWirelessDevice(name) && isConnected) {
                            resultDevice = nextDevice;
                            return resultDevice;
                        }
                    } else if (type == 1) {
                        if (WirelessDeviceUtils.isTwsHeadset(name) && isConnected) {
                            resultDevice = nextDevice;
                            return resultDevice;
                        }
                    } else {
                        continue;
                    }
                }
            }
            // Reached when the bonded set was walked and nothing matched, including when the set
            // is empty.
            return null;
        }
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothReceiver", "getConnectedOplusDevice, no bondedDevice.");
        resultDevice = null;
        return resultDevice;
    }

    /**
     * Uses only the type-0 filter, and returns null when no device qualifies.
     */
    private String getOPodsConnectedDeviceAddress() {
        BluetoothDevice device = getConnectedOplusDevice(0);
        String result = null;
        if (device != null) {
            result = device.getAddress();
        }
        WirelessLogUtils.logDebugIfAllowed("WS_BT_BluetoothReceiver",
                "getOPodsConnectedDeviceAddress, " + WirelessLogUtils.maskIfEnabled(result));
        return result;
    }

    /**
     * Reloads autoTurnOffMinutes from settings before touching the list; a null address skips the
     * removal. The last check only writes a log line, when the timeout is positive and no
     * addresses remain.
     */
    private void removeTrackedAddress(String addr) {
        getAutoTurnOffTimeInMinutes();
        if (addr != null) {
            trackedAddresses.remove(addr);
        }
        if (sAdapter == null) {
            sAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (autoTurnOffMinutes > 0 && trackedAddresses.size() == 0) {
            WirelessLogUtils.logInfo("WS_BT_BluetoothReceiver", "post auto turn off message");
        }
    }

    /**
     * Works on the shared static list. Null and duplicate addresses are skipped, so each address
     * appears at most once.
     */
    public void addTrackedAddress(String addr) {
        getAutoTurnOffTimeInMinutes();
        if (addr != null && !trackedAddresses.contains(addr)) {
            trackedAddresses.add(addr);
        }
    }

    /**
     * Reads the secure setting "auto_turn_off". If it is absent, returns -1 and leaves the field
     * as it was. A positive stored value is written back as 0: "30" becomes 0 in both the field
     * and the setting, and 0 is returned. Zero and negative values are kept. A non-numeric string
     * makes Integer.parseInt throw NumberFormatException.
     */
    private int getAutoTurnOffTimeInMinutes() {
        String time = Settings.Secure.getString(context.getContentResolver(), "auto_turn_off");
        WirelessLogUtils.logInfo("WS_BT_BluetoothReceiver", "getAutoTurnOffTimeInMinutes saved time value : "
                + time);
        if (time == null) {
            return -1;
        }
        autoTurnOffMinutes = Integer.parseInt(time);
        if (autoTurnOffMinutes > 0) {
            autoTurnOffMinutes = 0;
            ContentResolver resolver = context.getContentResolver();
            Settings.Secure.putString(resolver, "auto_turn_off",
                    String.valueOf(autoTurnOffMinutes));
        }
        WirelessLogUtils.logInfo("WS_BT_BluetoothReceiver",
                "getAutoTurnOffTimeInMinutes " + "mAutoTurnOffTimeInMinutes : "
                        + autoTurnOffMinutes);
        return autoTurnOffMinutes;
    }

    private void verifyDeviceNameInBackground() {
        // Posts to ThreadUtils' background executor and returns at once; the verification result
        // arrives later through DeviceNameVerifyCallback.
        ThreadUtils.postOnBackgroundThread(() -> {
            verifyDeviceName();
        });
    }
}
