/*
 * Tracks Wi-Fi assistant status for a lifecycle owner and tells a WlanListener when the shown
 * network state should be redrawn. Between onResume and onPause it receives invalid-network,
 * Wi-Fi-to-data and, when the global connection error check is off, alert-network broadcasts. Over
 * the same span it runs NetworkAuthMonitor and, when the check is on, registers as a
 * connect-result listener. Broadcast data lands in invalidTracker and dataChangeTracker, and
 * getWlanState merges it with auth needs and a cached last result into one integer code. onPause
 * unregisters the receiver, so it must follow an onResume.
 */
package com.oplus.settingslib.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.UserHandle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.wifi.AlertInfo;
import app.wifi.NetworkAuthMonitor;
import app.wifi.WifiAuthChecker;
import app.wifi.WifiConfigPair;
import wlan.WifiConnectResultListener;
import app.wifi.WifiStatusCache;

import com.android.wifitrackerlib.WifiEntry;
import com.oplus.wifitrackerlib.WifiTrackerRegistry;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.ViewUtilsKt;

import wifi.WifiGlobalManager;

@SuppressLint({"MissingPermission"})
public class WlanStateTracker implements LifecycleObserver, NetworkAuthMonitor.Listener, WifiConnectResultListener {
    public static final String TAG = ("WS_WLAN_" + WlanStateTracker.class.getSimpleName());
    protected NetworkAuthMonitor assistant = new NetworkAuthMonitor();
    private final Context context;
    // Compared with an entry's network id in getWlanState; -1 before any CONNECTED event and after
    // markUserConnect.
    protected int connectedNetworkId = -1;
    protected WifiStatusCache dataChangeTracker = new WifiStatusCache();
    // Re-read on each onResume; while false the receiver ignores every broadcast.
    private boolean featureEnabled = false;
    private final IntentFilter filter;
    protected WifiAuthChecker invalidTracker = new WifiAuthChecker(TAG);
    // Last code returned by getWlanState; codes 1 to 4 may be returned again for other networks, 0
    // and 5 never are.
    protected int lastWlanState = 0;
    private WlanListener listener;
    private final WlanReceiver wifiReceiver;

    public interface WlanListener {
        default void onAlertNetwork(AlertInfo alertInfo) {
        }

        default void onStateRefresh() {
        }

        default void onWifiChanged() {
        }

        default void onWifiConfigChanged(String tag, WifiConfiguration config) {
        }
    }

    public WlanStateTracker(Context context, WifiTrackerRegistry wifiTrackerRegistry) {
        this.context = context;
        this.wifiReceiver = new WlanReceiver();
        IntentFilter filter = new IntentFilter();
        this.filter = filter;
        filter.addAction("android.net.wifi.WIFI_NETWORK_INVALID");
        filter.addAction("android.net.wifi.WIFI_TO_DATA");
        // The alert-network action is subscribed only when the connection error check is off; when
        // it is on, onResume registers this object as a connect-result listener instead.
        if (!WifiGlobalManager.Companion.getInstance().isConnectionErrCheckEnable()) {
            filter.addAction("android.net.wifi.DISABLE_ALERT_NETWORKS");
        }
        // The monitor reports back through the Listener callbacks below; it is started and stopped
        // in onResume and onPause.
        this.assistant.attach(context, this);
        if (wifiTrackerRegistry != null) {
            wifiTrackerRegistry.addNetworkStateChangedListener(this::onNetworkStateChanged);
        }
    }

    // Returns null when the configuration extra is missing or the new supplicant state is
    // COMPLETED; otherwise builds an alert from the Passpoint friendly name or the SSID, the
    // reason and the network id. Example: reason 6 with state DISCONNECTED gives an alert of type
    // 2; reason 3 gives the default type.
    public static AlertInfo createWifiStateEvent(String wifiTag, Intent intent, Context context) {
        WifiConfiguration config = (WifiConfiguration) intent.getParcelableExtra("wifiConfiguration");
        if (config == null) {
            WirelessLogUtils.logDebugIfEnabled(wifiTag, "received EXTRA_WIFI_CONFIGURATION is null so return");
            return null;
        }
        // A missing reason reads as 0.
        int changeReason = intent.getIntExtra("changeReason", 0);
        SupplicantState newState = (SupplicantState) IntentUtils.getParcelableExtra(intent, "newState");
        WirelessLogUtils.logDebugIfEnabled(wifiTag, "received wifi =" + WirelessLogUtils.maskIfEnabled(config.SSID) + ", reason= " + changeReason + ", state = " + newState);
        // A missing state extra is null, which is not COMPLETED, so an alert is still built.
        if (newState != SupplicantState.COMPLETED) {
            String ssid = config.isPasspoint() ? config.providerFriendlyName : config.SSID;
            AlertInfo info = new AlertInfo(ssid, changeReason, config.networkId);
            if (changeReason == 6) {
                info.setType(2);
            }
            return info;
        }
        return null;
    }

    private void notifyChanged() {
        WlanListener wlanListener = this.listener;
        if (wlanListener != null) {
            wlanListener.onStateRefresh();
        }
    }

    @Override
    public void onAuthRequired() {
        WlanListener wlanListener = this.listener;
        if (wlanListener != null) {
            wlanListener.onWifiChanged();
        }
    }

    @Override
    public void onWifiConfigChanged(WifiConfigPair pair) {
        WlanListener wlanListener = this.listener;
        if (wlanListener != null && pair != null) {
            wlanListener.onWifiConfigChanged(pair.getKey(), pair.getConfiguration());
        }
    }

    @Override
    public void onAuthCleared() {
        notifyChanged();
    }

    @Override
    public void onAlertNetwork(AlertInfo event) {
        WlanListener wlanListener = this.listener;
        if (wlanListener != null && event != null) {
            wlanListener.onAlertNetwork(event);
        }
    }

    // Checks run in order and the first match wins: cached code for another network, auth needed
    // gives 1, Wi-Fi-to-data active gives 4, 3 or 0, invalid network gives 2, else 0 or 5. The
    // result, except a cache hit, is stored in lastWlanState.
    public int getWlanState(WifiEntry entry) {
        // State 5 is kept for an open network when the OS check passes
        int state = 5;
        // Example: lastWlanState 2, entry network id 7, connectedNetworkId 3 returns 2 and leaves
        // the cache as it is; the same entry with id 3 falls through to the checks below.
        if (this.lastWlanState != 0 && this.lastWlanState != 5 && entry != null && entry.getWifiConfiguration() != null && entry.getWifiConfiguration().networkId != this.connectedNetworkId) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "getWlanState, mLastWlanState: " + this.lastWlanState);
            return this.lastWlanState;
        } else if (this.assistant.isNeedAuth(entry)) {
            state = 1;
        } else if (this.dataChangeTracker.getEnabled()) {
            // The receiver stores 1 when wifi_valid is true and 0 when false, so these give state
            // 3 and 4; any other stored value gives 0.
            int value = this.dataChangeTracker.getValue();
            if (value == 0) {
                state = 4;
            } else if (value == 1) {
                state = 3;
            } else {
                state = 0;
            }
        } else if (this.invalidTracker.isWifiInvalid(entry)) {
            state = 2;
        } else if (!ViewUtilsKt.isOplusOs30Plus() || entry == null || entry.getSecurity() != 0) {
            state = 0;
        }
        // Storing 0 or 5 disables the cache shortcut on the next call.
        this.lastWlanState = state;
        WirelessLogUtils.logDebugIfEnabled(TAG, "getAssistantResult, state: " + state);
        return state;
    }

    // With the id at -1, any entry whose configuration id is not -1 gets a cached code 1 to 4
    // until the next CONNECTED event records a real id.
    public void markUserConnect() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "markUserConnect");
        this.connectedNetworkId = -1;
    }

    public void setListener(WlanListener wlanListener) {
        this.listener = wlanListener;
    }

    // Every non-null NetworkInfo updates the monitor's WifiInfo; only CONNECTED with a WifiInfo
    // records the id and asks the listener to refresh.
    void onNetworkStateChanged(NetworkInfo networkInfo, WifiInfo wifiInfo) {
        if (networkInfo != null) {
            NetworkInfo.DetailedState detail = networkInfo.getDetailedState();
            WirelessLogUtils.logDebugIfEnabled(TAG, "NETWORK_STATE_CHANGED_ACTION detail state is " + detail);
            this.assistant.setWifiInfo(wifiInfo);
            if (detail == NetworkInfo.DetailedState.CONNECTED && wifiInfo != null) {
                this.connectedNetworkId = wifiInfo.getNetworkId();
                notifyChanged();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onPause");
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so a pause without a prior resume fails here.
        this.context.unregisterReceiver(this.wifiReceiver);
        this.assistant.stop();
        WifiGlobalManager.Companion companion = WifiGlobalManager.Companion;
        if (companion.getInstance().isConnectionErrCheckEnable()) {
            companion.getInstance().removeWifiConnectResultListener(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        this.featureEnabled = SettingsUtils.isWifiAssistantRomUpdateEnabled(this.context);
        WirelessLogUtils.logDebugIfEnabled(TAG, "onResume, mFeatureWlanAssistant:" + this.featureEnabled);
        this.context.registerReceiver(this.wifiReceiver, this.filter);
        this.assistant.start();
        WifiGlobalManager.Companion companion = WifiGlobalManager.Companion;
        if (companion.getInstance().isConnectionErrCheckEnable()) {
            companion.getInstance().addWifiConnectResultListener(this);
        }
    }

    // Invalid-network and Wi-Fi-to-data broadcasts update their tracker and fall through to
    // notifyChanged; the alert broadcast is forwarded as an AlertInfo without a refresh; other
    // actions return.
    class WlanReceiver extends BroadcastReceiver {
        WlanReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean valid;
            int changeReason;
            String action = intent.getAction();
            WirelessLogUtils.logDebugIfEnabled(WlanStateTracker.TAG, "received action = " + action);
            if (!WlanStateTracker.this.featureEnabled) {
                WirelessLogUtils.logDebugIfEnabled(WlanStateTracker.TAG, "wlan assistant not support");
                return;
            }
            if ("android.net.wifi.WIFI_NETWORK_INVALID".equals(action)) {
                valid = IntentUtils.getBooleanExtra(intent, "wifi_network_invalid", false);
                String key = IntentUtils.getStringExtra(intent, "wifi_configkey");
                WirelessLogUtils.logDebugIfEnabled(WlanStateTracker.TAG, "isWifiInvalid: " + valid + ", key: " + WirelessLogUtils.maskIfEnabled(key));
                WlanStateTracker.this.invalidTracker.setApKey(key);
                WlanStateTracker.this.invalidTracker.setInvalid(valid);
            } else if ("android.net.wifi.WIFI_TO_DATA".equals(action)) {
                valid = IntentUtils.getBooleanExtra(intent, "wifi_to_data", false);
                // wifi_valid defaults to true, so a broadcast without it stores 1 and maps to
                // state 3 while wifi_to_data is true.
                if (IntentUtils.getBooleanExtra(intent, "wifi_valid", true)) {
                    changeReason = 1;
                } else {
                    changeReason = 0;
                }
                WirelessLogUtils.logDebugIfEnabled(WlanStateTracker.TAG, "isWifiChangeToData: " + valid + ", changeReason: " + changeReason);
                WlanStateTracker.this.dataChangeTracker.setValue(changeReason);
                WlanStateTracker.this.dataChangeTracker.setEnabled(valid);
            } else if (!"android.net.wifi.DISABLE_ALERT_NETWORKS".equals(action)) {
                return;
            } else {
                // Removing the sticky broadcast keeps it from being redelivered on the next
                // registerReceiver; this happens even when no listener is set.
                context.removeStickyBroadcastAsUser(intent, UserHandle.ALL);
                if (WlanStateTracker.this.listener != null) {
                    AlertInfo event = WlanStateTracker.createWifiStateEvent(WlanStateTracker.TAG, intent, context);
                    if (event != null) {
                        WlanStateTracker.this.listener.onAlertNetwork(event);
                        return;
                    }
                    return;
                }
                return;
            }
            WlanStateTracker.this.notifyChanged();
        }
    }
}
