/*
 * Resets wireless and network state to defaults by calling each system service's own factory-reset
 * entry point in a fixed order, then running a subclass hook for device-specific settings.
 * factoryReset is the instance entry point. It returns early on a null context or a null
 * application context. It then runs the steps, and most of them fetch their service from the
 * application context and quietly stop when that service is absent. resetWifi and resetBluetooth
 * are static, so they can also run on their own. Telephony is reset once per active subscription,
 * and resetDevice runs last.
 */
package app.factoryreset;

import wifi.DeviceCapability;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkPolicyManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.List;

/**
 * Factory Reset Manager
 */
@SuppressLint("MissingPermission")
public abstract class FactoryResetManager {
    private static final String TAG = "WS_BT_FactoryResetManager";

    /**
     * Reset connectivity
     *
     * @param context context
     */
    private void resetConnectivity(Context context) {
        // getSystemService returns null when the service isn't available, and then this step ends
        // without writing its log line.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        connectivityManager.factoryReset();
        WirelessLogUtils.logDebugIfEnabled(TAG, "connectivityFactoryReset done");
    }

    /**
     * Reset Wi-Fi
     *
     * @param context context
     */
    public static void resetWifi(Context context) {
        // A null manager skips both the reset and the log line.
        WifiManager wifiManager = DeviceCapability.getWifiManager(context);
        if (wifiManager != null) {
            wifiManager.factoryReset();
            WirelessLogUtils.logDebugIfEnabled(TAG, "wifiFactoryReset done");
        }
    }

    /**
     * Reset p2p
     *
     * @param context context
     */
    private void resetP2p(Context context) {
        WifiP2pManager wifiP2pManager =
                (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        if (wifiP2pManager == null) {
            return;
        }
        // factoryReset needs a channel, so one is opened on the main looper with no channel
        // listener. A null channel ends the step, and the null callback passed to factoryReset
        // means no result comes back.
        WifiP2pManager.Channel channel = wifiP2pManager.initialize(context.getApplicationContext(),
                context.getMainLooper(), null /* listener */);
        if (channel == null) {
            return;
        }
        wifiP2pManager.factoryReset(channel, null);
        WirelessLogUtils.logDebugIfEnabled(TAG, "p2pFactoryReset done");
    }

    /**
     * Reset networkPolicy
     *
     * @param context context
     */
    @SuppressLint("WrongConstant")
    private void resetNetworkPolicy(Context context) {
        NetworkPolicyManager networkPolicyManager =
                (NetworkPolicyManager) context.getSystemService(Context.NETWORK_POLICY_SERVICE);
        if (networkPolicyManager == null) {
            return;
        }
        // The subscriber ID comes from the default TelephonyManager. Policy is reset only when the
        // ID is neither null nor empty, yet the log line is written in both cases.
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        if (telephonyManager == null) {
            return;
        }
        String subscriberId = telephonyManager.getSubscriberId();
        if (!TextUtils.isEmpty(subscriberId)) {
            networkPolicyManager.factoryReset(subscriberId);
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "networkPolicyFactoryReset done");
    }

    /**
     * Reset bluetooth
     *
     * @param context context
     */
    public static void resetBluetooth(Context context) {
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return;
        }
        // getAdapter returns null on devices without Bluetooth, and the step then stops before
        // touching the settings cache.
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        bluetoothAdapter.factoryReset();
        // After the adapter reset, the settings-side cache of known devices is cleared. If
        // getInstance returns null, the clear and the log line are both skipped.
        LocalBluetoothManager localBluetoothManager =
                LocalBluetoothManager.getInstance(context, null /* OnInitCallback */);
        if (localBluetoothManager != null) {
            localBluetoothManager.getCachedDeviceManager().clearAllDevices();
            WirelessLogUtils.logDebugIfEnabled(TAG, "bluetoothFactoryReset done");
        }
    }

    /**
     * Reset telephony
     *
     * @param context context
     */
    private void resetTelephony(Context context) {
        // A null list means no active subscriptions, so nothing is reset. For each subscription,
        // its settings are reset before its APNs are restored.
        List<SubscriptionInfo> subInfos =
                SubscriptionManager.from(context).getActiveSubscriptionInfoList();
        if (subInfos == null) {
            return;
        }
        for (SubscriptionInfo subInfo : subInfos) {
            int subId = subInfo.getSubscriptionId();
            resetTelephonyForSub(context, subId);
            resetApn(context, subId);
        }
    }

    /**
     * Reset internet settings
     *
     * @param context context
     * @param subId   sub id
     */
    private void resetTelephonyForSub(Context context, int subId) {
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        if (telephonyManager == null) {
            return;
        }
        // Scoping the manager to subId makes resetSettings act on that one subscription only.
        telephonyManager = telephonyManager.createForSubscriptionId(subId);
        if (telephonyManager == null) {
            return;
        }
        telephonyManager.resetSettings();
        WirelessLogUtils.logDebugIfEnabled(TAG, "telephoneFactoryReset done");
    }

    /**
     * Reset APN
     *
     * @param context context
     * @param subId   sub id
     */
    private void resetApn(Context context, int subId) {
        Uri uri = Uri.parse("content://telephony/carriers/restore");
        if (SubscriptionManager.isUsableSubscriptionId(subId)) {
            Uri uriWithSub = Uri.withAppendedPath(uri, "subId/" + String.valueOf(subId));
            uri = uriWithSub;
        }
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(uri, null, null);
        WirelessLogUtils.logDebugIfEnabled(TAG, "apnFactoryReset done");
    }

    /**
     * Currently does nothing
     *
     * @param context context
     */
    private void resetReserved(Context context) {
    }

    /**
     * Reset device
     *
     * @param context context
     */
    protected abstract void resetDevice(Context context);

    /**
     * Factory reset
     *
     * @param context context
     */
    public void factoryReset(Context context) {
        // Both null checks make the whole reset a no-op rather than a partial one.
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return;
        }
        // Steps run in this order, with resetDevice last so subclass settings come after the
        // platform resets. resetTelephony and resetDevice get the caller's context, while the
        // other steps get the application context.
        resetConnectivity(appContext);
        resetWifi(appContext);
        resetP2p(appContext);
        resetNetworkPolicy(appContext);
        resetBluetooth(appContext);
        resetTelephony(context);
        resetReserved(appContext);
        resetDevice(context);
    }
}
