/*
 * Bridges soft AP (hotspot) callbacks to a WifiTetherViewModel2 and ties their registration to a
 * lifecycle. The constructor registers this object as a lifecycle observer and builds a
 * WifiTetherController with the WifiManager and itself as the callback. Resume starts monitoring
 * with the view model's application, pause stops it, and destroy releases the controller. In
 * between, the callbacks forward availability, AP state and connected-client count to the view
 * model.
 */
package com.oplus.wirelesssettings.wifi.tether;

import wifi.DeviceCapability;

import android.content.Context;
import android.net.wifi.WifiClient;
import android.net.wifi.WifiManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.List;

public class SoftApCallbackController implements LifecycleObserver, WifiTetherController.WifiTetherCallback {
    private static final String TAG = "WS_WLAN_" + SoftApCallbackController.class.getSimpleName();

    private final WifiTetherViewModel2 tetherView;
    private final WifiTetherController callbackHelper;

    public SoftApCallbackController(Context context, WifiTetherViewModel2 tetherView, Lifecycle lifecycle) {
        this.tetherView = tetherView;
        lifecycle.addObserver(this);
        WifiManager wifiManager = DeviceCapability.getWifiManager(context);
        callbackHelper = new WifiTetherController(wifiManager, this);
    }

    @Override
    public void onAvailabilityChanged(boolean isAvailable) {
        tetherView.setTetherEnabled(isAvailable);
    }

    @Override
    public void onStateChanged(int softApState, int failureReason) {
        // Only the failure reason is logged; the view model receives just the state.
        WirelessLogUtils.logDebugIfEnabled(TAG, "on state changed: " + failureReason);
        tetherView.onApStateChanged(softApState);
    }

    @Override
    public void onConnectedClientsChanged(List<WifiClient> clientList) {
        // A null client list is reported as zero clients, so the view model always gets a count.
        tetherView.onApClientCountChanged(clientList == null ? 0 : clientList.size());
    }

    @Override
    public void onBlockedClientConnecting(WifiClient client, int blockedReason) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        callbackHelper.startMonitoring(tetherView.getApplication());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        callbackHelper.stopMonitoring();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        callbackHelper.release();
    }

}
