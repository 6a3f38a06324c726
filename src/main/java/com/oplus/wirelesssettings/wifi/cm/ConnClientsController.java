/*
 * Ties system tethering events to a WifiApConnectivityViewModel for as long as a lifecycle lives.
 * On resume it registers a soft AP callback through WifiTetherController and a tethering event
 * callback with TetheringManager. On pause it unregisters both, and on destroy it releases the
 * helper. Tethered-client changes go to onTetheredClientsChanged and AP state changes go to
 * setApState. Connected-client reports from the soft AP callback are only logged.
 */
package com.oplus.wirelesssettings.wifi.cm;

import wifi.DeviceCapability;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.TetheredClient;
import android.net.TetheringManager;
import android.net.wifi.WifiClient;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.tether.WifiTetherController;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

public class ConnClientsController implements LifecycleObserver, WifiTetherController.WifiTetherCallback {
    private static final String TAG = ("WS_WLAN_" + ConnClientsController.class.getSimpleName());
    /**
     * One instance is kept for the controller's lifetime so that unregister in onPause receives
     * the same object that onResume registered.
     */
    private final WeakTetheringCallback callback = new WeakTetheringCallback(this);
    private final Context context;
    private final WifiApConnectivityViewModel listener;
    private final WifiTetherController tetheringHelper;
    private TetheringManager tetheringManager;

    // Holds the controller weakly so the registered callback does not leak it.
    private static class WeakTetheringCallback implements TetheringManager.TetheringEventCallback {
        private WeakReference<ConnClientsController> controllerRef;

        WeakTetheringCallback(ConnClientsController connClientsController) {
            this.controllerRef = new WeakReference<>(connClientsController);
        }

        @Override
        public void onClientsChanged(Collection<TetheredClient> collection) {
            // After the controller is garbage-collected the reference is null and the event is
            // dropped.
            ConnClientsController connClientsController = this.controllerRef.get();
            if (connClientsController != null) {
                connClientsController.notifyClientsChanged(collection);
            }
        }
    }

    @SuppressLint({"WrongConstant"})
    ConnClientsController(Context context, WifiApConnectivityViewModel wifiApConnectivityViewModel, Lifecycle lifecycle) {
        this.context = context;
        this.listener = wifiApConnectivityViewModel;
        // Registering here makes the lifecycle drive onResume, onPause and onDestroy below.
        lifecycle.addObserver(this);
        this.tetheringHelper = new WifiTetherController(DeviceCapability.getWifiManager(context), this);
        // "tethering" is the TETHERING_SERVICE name; the lint suppression covers passing it as a
        // literal. The result may be null, which the resume and pause paths check.
        this.tetheringManager = (TetheringManager) context.getApplicationContext().getSystemService("tethering");
    }

    private void notifyClientsChanged(Collection<TetheredClient> collection) {
        this.listener.onTetheredClientsChanged(collection);
    }

    @Override
    public void onConnectedClientsChanged(List<WifiClient> list) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "on connected clients changed: ");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        this.tetheringHelper.release();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Any failure while unregistering is logged instead of escaping from the pause callback.
        try {
            this.tetheringHelper.unregisterSoftApCallback();
            if (this.tetheringManager != null) {
                this.tetheringManager.unregisterTetheringEventCallback(this.callback);
            }
        } catch (Exception e) {
            WirelessLogUtils.logErrorWithThrowable(TAG, "", e);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        this.tetheringHelper.registerSoftApCallback();
        if (this.tetheringManager != null && this.context != null) {
            // The main executor makes onClientsChanged, and so the forwarding to the view model,
            // run on the main thread.
            this.tetheringManager.registerTetheringEventCallback(this.context.getMainExecutor(), this.callback);
        }
    }

    @Override
    public void onStateChanged(int state, int failureReason) {
        // Only the failure reason is logged; the state alone is forwarded.
        WirelessLogUtils.logDebugIfEnabled(TAG, "on state changed: " + failureReason);
        this.listener.setApState(state);
    }
}
