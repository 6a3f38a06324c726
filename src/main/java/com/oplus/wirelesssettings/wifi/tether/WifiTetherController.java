/*
 * Watches soft AP state for one listener and reports whether a local-only hotspot may be started.
 * startMonitoring registers three sources: a WifiManager soft AP callback whose events reach the
 * listener on a private handler thread, an AP state broadcast receiver that tracks whether a
 * local-only hotspot is running, and an observer on the thermal-high system setting. Each relevant
 * change recomputes availability from that running flag, the thermal setting and the enterprise AP
 * policy. stopMonitoring undoes the registrations, and release ends the handler thread.
 */
package com.oplus.wirelesssettings.wifi.tether;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.net.wifi.WifiClient;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerExecutor;
import android.os.HandlerThread;
import android.provider.Settings;

import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Controller to access access point states.
 */
public class WifiTetherController {

    private static final String TAG = "WS_WLAN_" + WifiTetherController.class.getSimpleName();
    /**
     * Every method has an empty default, so implementers override only the events they need;
     * onAvailabilityChanged comes from the controller itself, the other three from the soft AP
     * callback.
     */
    public interface WifiTetherCallback {
        default void onAvailabilityChanged(boolean area) {
        }

        default void onStateChanged(int state, int failureReason) {
        }

        default void onConnectedClientsChanged(List<WifiClient> clients) {
        }

        default void onBlockedClientConnecting(WifiClient client, int blockedReason) {
        }
    }

    /**
     * Held weakly so the controller does not keep the listener alive; once it is collected,
     * availability updates are dropped.
     */
    private final WeakReference<WifiTetherCallback> listenerRef;

    private final WifiManager wifiManager;

    /**
     * Backed by a HandlerThread created per controller; soft AP callbacks are executed on it, so
     * those listener calls arrive off the main thread.
     */
    private final Handler handler;

    private final WifiManager.SoftApCallback softApCallback;

    /**
     * Null until startMonitoring sets it through registerApStateReceiver; the thermal check, the
     * local_hotspot_on preference and stopMonitoring all read it.
     */
    private Context context;

    /**
     * True while a local-only hotspot is running, as derived from the AP state broadcast.
     */
    private boolean hotspotOn = false;

    static String getTag() {
        return TAG;
    }

    /**
     * Static nested class, so it holds no reference to the controller, only its own weak reference
     * to the listener; each forwarded call is dropped once the listener is gone.
     */
    private static final class SoftApCallbackProxy implements WifiManager.SoftApCallback {

        private WeakReference<WifiTetherCallback> listenerRef;

        public SoftApCallbackProxy(WifiTetherCallback listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onBlockedClientConnecting(WifiClient client, int blockedReason) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "on blocked clients connecting: " + blockedReason);
            WifiTetherCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onBlockedClientConnecting(client, blockedReason);
            }
        }

        @Override
        public void onConnectedClientsChanged(List<WifiClient> clients) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "on connected clients change");
            WifiTetherCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onConnectedClientsChanged(clients);
            }
        }

        @Override
        public void onStateChanged(int state, int failureReason) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "on onState changed: state - " + state
                    + ", " + failureReason);
            WifiTetherCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onStateChanged(state, failureReason);
            }
        }
    }

    /**
     * Starts a dedicated thread for each controller, which lives until release quits its looper.
     */
    public WifiTetherController(WifiManager wifiManager, WifiTetherCallback listener) {
        this.wifiManager = wifiManager;
        listenerRef = new WeakReference<>(listener);
        softApCallback = new SoftApCallbackProxy(listener);
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Example: no local hotspot, thermal-high off and AP not disabled by policy give true; any one
     * of them set gives false.
     */
    private boolean isLocalHotspotAllowed() {
        boolean isThermal = SettingsUtils.isThermalHighEnabled(context);
        boolean isApDisable = TetherUtils.isApDisabledForBusiness();
        return !hotspotOn && !isThermal && !isApDisable;
    }

    private void notifyListener() {
        WifiTetherCallback listener = listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.onAvailabilityChanged(isLocalHotspotAllowed());
    }

    /**
     * Acts only on an actual change, so repeated broadcasts with the same result neither notify
     * the listener nor rewrite the preference.
     */
    private void setLocalHotspotOn(boolean on) {
        if (on != hotspotOn) {
            hotspotOn = on;
            notifyListener();
            SettingsUtils.putPreferenceBoolean(context, "local_hotspot_on", hotspotOn);
        }
    }

    public void release() {
        if (handler != null) {
            // After the looper quits, soft AP events handed to the HandlerExecutor are no longer
            // run, and the queue is cleared of anything pending.
            handler.getLooper().quit();
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void startMonitoring(Context context) {
        registerSoftApCallback();
        registerApStateReceiver(context);
        // registerApStateReceiver has just stored the context in the field this line reads;
        // swapping the two calls would dereference a null field on the first start.
        this.context.getContentResolver().registerContentObserver(Settings.System.getUriFor(
                "settings_thermal_high"), false, settingsObserver);
        // Gives the listener its initial availability without waiting for the first event.
        if (listenerRef.get() != null) {
            notifyListener();
        }
    }

    private BroadcastReceiver apStateReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            WirelessLogUtils.logDebugIfEnabled(getTag(), "received action:" + action);
            if (WifiManager.WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {
                // A missing state extra defaults to WIFI_AP_STATE_FAILED and a missing mode to -1,
                // and both count as off.
                int apState = IntentUtils.getIntExtra(intent,
                        WifiManager.EXTRA_WIFI_AP_STATE, WifiManager.WIFI_AP_STATE_FAILED);
                int mode = IntentUtils.getIntExtra(intent, WifiManager.EXTRA_WIFI_AP_MODE, -1);
                WirelessLogUtils.logDebugIfEnabled(getTag(), "handleWifiApStateChanged() state is " + apState + " mode is " + mode);
                // Example: mode IFACE_IP_MODE_LOCAL_ONLY with state ENABLING gives on, while a
                // tethered-mode hotspot in state ENABLED gives off; this local shadows the field,
                // which setLocalHotspotOn updates.
                boolean hotspotOn = (WifiManager.IFACE_IP_MODE_LOCAL_ONLY == mode &&
                        WifiManager.WIFI_AP_STATE_DISABLED != apState &&
                        WifiManager.WIFI_AP_STATE_FAILED != apState);
                setLocalHotspotOn(hotspotOn);
            }
        }
    };

    private void registerApStateReceiver(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
        // Registered on the application context, so it is not tied to the caller's lifetime;
        // unregisterApStateReceiver removes it through the same application context.
        this.context.getApplicationContext().registerReceiver(apStateReceiver, filter);
    }

    private void unregisterApStateReceiver() {
        // Covers a stop that comes before any start, when context was never set.
        if (context == null) {
            WirelessLogUtils.logError(TAG, "mContext is null!!!");
            return;
        }
        context.getApplicationContext().unregisterReceiver(apStateReceiver);
    }

    public void registerSoftApCallback() {
        // HandlerExecutor runs each callback on the controller's handler thread.
        wifiManager.registerSoftApCallback(new HandlerExecutor(handler), softApCallback);
    }

    public void unregisterSoftApCallback() {
        wifiManager.unregisterSoftApCallback(softApCallback);
    }

    /**
     * The field initializer runs during construction, so new Handler() binds to the constructing
     * thread's Looper; that thread must have one, and onChange runs there.
     */
    private ContentObserver settingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            notifyListener();
        }
    };

    /**
     * Reverses startMonitoring and reads this.context, so it must follow a startMonitoring call.
     */
    public void stopMonitoring() {
        unregisterSoftApCallback();
        unregisterApStateReceiver();
        this.context.getContentResolver().unregisterContentObserver(settingsObserver);
    }
}
