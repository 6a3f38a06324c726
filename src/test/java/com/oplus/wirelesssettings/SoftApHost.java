package com.oplus.wirelesssettings;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.TetheringManager;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * The host's hotspot: the device's soft AP state and configuration, which Robolectric does not
 * model. The Wi-Fi service reports each state to the registered soft AP callbacks and broadcasts
 * it; tethering requests of type Wi-Fi start and stop the AP.
 */
public final class SoftApHost {
    private static volatile int apState = WifiManager.WIFI_AP_STATE_DISABLED;
    private static final Map<WifiManager.SoftApCallback, Executor> CALLBACKS = new ConcurrentHashMap<>();

    private SoftApHost() {
    }

    public static void setApState(int state) {
        apState = state;
        for (Map.Entry<WifiManager.SoftApCallback, Executor> entry : CALLBACKS.entrySet()) {
            entry.getValue().execute(() -> entry.getKey().onStateChanged(state, 0));
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_AP_STATE, state));
    }

    @Implements(WifiManager.class)
    public static class ShadowSoftApWifiManager extends ShadowWifiManager {
        @Resetter
        public static void resetSoftAp() {
            apState = WifiManager.WIFI_AP_STATE_DISABLED;
            CALLBACKS.clear();
        }

        /** Until one is set, the device's default configuration, made as the platform makes it on first boot. */
        @Implementation
        protected Object getSoftApConfiguration() {
            Object config = super.getSoftApConfiguration();
            if (config == null) {
                String uuid = UUID.randomUUID().toString();
                config = new SoftApConfiguration.Builder()
                        .setSsid("AndroidAP_" + (1000 + new Random().nextInt(9000)))
                        .setPassphrase(uuid.substring(0, 8) + uuid.substring(9, 13),
                                SoftApConfiguration.SECURITY_TYPE_WPA2_PSK)
                        .setBand(SoftApConfiguration.BAND_2GHZ).build();
                setSoftApConfiguration(config);
            }
            return config;
        }

        @Implementation
        protected int getWifiApState() {
            return apState;
        }

        @Implementation
        protected boolean isWifiApEnabled() {
            return apState == WifiManager.WIFI_AP_STATE_ENABLED;
        }

        @Implementation
        protected boolean stopSoftAp() {
            setApState(WifiManager.WIFI_AP_STATE_DISABLED);
            return true;
        }

        /** Like the service, a new callback hears the current state at once. */
        @Implementation
        protected void registerSoftApCallback(Executor executor, WifiManager.SoftApCallback callback) {
            CALLBACKS.put(callback, executor);
            final int state = apState;
            executor.execute(() -> callback.onStateChanged(state, 0));
        }

        @Implementation
        protected void unregisterSoftApCallback(WifiManager.SoftApCallback callback) {
            CALLBACKS.remove(callback);
        }
    }

    @Implements(ConnectivityManager.class)
    public static class ShadowTetheringConnectivityManager extends ShadowConnectivityManager {
        @Implementation
        protected void startTethering(int type, boolean showProvisioningUi,
                ConnectivityManager.OnStartTetheringCallback callback, Handler handler) {
            if (type == ConnectivityManager.TETHERING_WIFI) {
                setApState(WifiManager.WIFI_AP_STATE_ENABLED);
            }
            if (callback != null) {
                callback.onTetheringStarted();
            }
        }

        @Implementation
        protected void stopTethering(int type) {
            if (type == ConnectivityManager.TETHERING_WIFI) {
                setApState(WifiManager.WIFI_AP_STATE_DISABLED);
            }
        }
    }

    /**
     * The device's tethering service, which Robolectric does not run (its calls wait for a service
     * that never answers): tethering is supported over USB and Bluetooth, nothing is tethered yet.
     */
    @Implements(TetheringManager.class)
    public static class ShadowTetheringManager {
        @Implementation
        protected boolean isTetheringSupported() {
            return true;
        }

        @Implementation
        protected String[] getTetherableUsbRegexs() {
            return new String[] {"usb\\d"};
        }

        @Implementation
        protected String[] getTetherableBluetoothRegexs() {
            return new String[] {"bt-pan"};
        }

        @Implementation
        protected String[] getTetheredIfaces() {
            return new String[0];
        }
    }
}
