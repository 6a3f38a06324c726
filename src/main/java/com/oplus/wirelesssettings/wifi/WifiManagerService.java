/*
 * Runs Wi-Fi commands sent as intents: forgetting a network, saving it with or without connecting,
 * connecting by config, restarting the hotspot, and switching Wi-Fi on or off. onHandleIntent
 * reads the action, networkID and optional config from each intent and schedules a handler message
 * 100 ms ahead, and the handler makes the WifiManager call. The hotspot restart is a chain of
 * messages: tethering is turned off while a receiver listens for the AP state broadcast. Tethering
 * is turned back on once state 11 is seen; if that state does not arrive within 7 seconds, the
 * receiver is dropped.
 */
package com.oplus.wirelesssettings.wifi;

import wifi.DeviceCapability;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.tether.TetherUtils;

import brand.config.WirelessConfig;

public class WifiManagerService extends IntentService {
    private static final String TAG = "WS_WLAN_WifiManagerService";
    /**
     * Action strings the service accepts. Callers must send one of these or one of the two actions
     * read from WirelessConfig.
     */
    private static final String TAG_ACTION_WIFI_FORGET = "wireless_action_wifi_forget";
    private static final String TAG_ACTION_WIFI_SAVE = "wireless_action_wifi_save";
    private static final String TAG_ACTION_WIFI_SAVE_WITHOUT_CONNECT = "wireless_action_wifi_save_without_connect";
    private static final String TAG_ACTION_WIFI_CONNECT = "wireless_action_wifi_connect";
    private static final String TAG_ACTION_WIFI_AP_RESTART = "wireless_action_wifi_ap_restart";

    public WifiManagerService() {
        super("WifiManagerService");
    }

    private Context context = null;
    private WifiManager wifiManager = null;
    private TetherUtils.TetheringStartCallback apStateHelper;
    /**
     * Config of the most recent save or connect message; each such message replaces it.
     */
    private WifiConfiguration pendingConfig = null;
    /**
     * Handler message codes. A restart runs STEP_3 first, then STEP_6 when the AP state broadcast
     * arrives, or STEP_4 when the wait times out.
     */
    private final static int EVENT_FORGET_NETWORK = 1;
    private final static int EVENT_CONNECT_WIFI = 2;
    private final static int EVENT_CONNECT_PENDING_WIFI = 3;
    private final static int EVENT_AP_REBOOT_STEP_1 = 4;
    private final static int EVENT_AP_REBOOT_STEP_2 = 5;
    private final static int EVENT_AP_REBOOT_STEP_3 = 6;
    private final static int EVENT_AP_REBOOT_STEP_4 = 7;
    private final static int EVENT_AP_REBOOT_STEP_5 = 8;
    private final static int EVENT_AP_REBOOT_STEP_6 = 9;
    private final static int EVENT_AP_SAVE_NETWORK = 10;
    /**
     * True from a restart request until the AP receiver is unregistered.
     */
    private boolean apShareRegistered = false;

    /**
     * Results of forget, save-and-connect and connect are ignored.
     */
    private WifiManager.ActionListener silentListener = new WifiManager.ActionListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int reason) {
        }
    };
    /**
     * Used only for save-without-connect; a failure shows a short toast.
     */
    private WifiManager.ActionListener errorListener = new WifiManager.ActionListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int reason) {
            Toast.makeText(context, StringRes.wifiSaveFailedToast, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so context and wifiManager are null until onCreate has run.
        context = getApplicationContext();
        wifiManager = DeviceCapability.getWifiManager(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private BroadcastReceiver mWifiApReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                WirelessLogUtils.log(TAG, "mWifiApReceiver, parameters is invalid.");
                return;
            }

            String action = intent.getAction();
            WirelessLogUtils.log(TAG, "mWifiApReceiver, action is " + action);
            if (WifiManager.WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {
                int state = IntentUtils.getIntExtra(intent, WifiManager.EXTRA_WIFI_AP_STATE,
                        WifiManager.WIFI_AP_STATE_FAILED);
                onWifiApStateChanged(state);
            }
        }
    };

    /**
     * Created without a looper argument, so messages are handled on the thread that constructed
     * the service (the main thread for services), not on the IntentService worker.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgID = msg.what;
            WirelessLogUtils.log(TAG, "mHandler, msg= " + msgID);
            switch (msgID) {
                case EVENT_FORGET_NETWORK: {
                    // msg.obj holds the boxed id from sendDelayedMessage. An id of -1, the default
                    // when the intent has no networkID, skips the forget.
                    int networkId = (Integer) msg.obj;
                    if (networkId != -1) {
                        wifiManager.forget(networkId, silentListener);
                    }
                    break;
                }
                case EVENT_CONNECT_WIFI: {
                    int networkId = msg.arg1;
                    pendingConfig = (WifiConfiguration) msg.obj;
                    if (networkId != -1) {
                        // The order is: drop the current connection, store the config, then
                        // connect by id. Nothing runs when networkId is -1, even if a config was
                        // sent.
                        wifiManager.disconnect();/* DISCONNECT CURRENT*/
                        wifiManager.save(pendingConfig, silentListener);
                        wifiManager.connect(networkId, silentListener);
                    }
                    break;
                }
                case EVENT_AP_SAVE_NETWORK:
                    int networkId = msg.arg1;
                    pendingConfig = (WifiConfiguration) msg.obj;
                    if (networkId != -1) {
                        wifiManager.save(pendingConfig, errorListener);
                    }
                    break;
                // Connects by config alone; the networkId in arg1 is not read, and a null config
                // is skipped.
                case EVENT_CONNECT_PENDING_WIFI:
                    pendingConfig = (WifiConfiguration) msg.obj;
                    if (pendingConfig != null) {
                        WirelessLogUtils.logPrivate(TAG, "reconnect config:"
                                + WirelessLogUtils.mask(pendingConfig.SSID) + ", "
                                + WirelessLogUtils.mask(pendingConfig.BSSID) + ", "
                                + pendingConfig.allowedKeyManagement + ", " + pendingConfig.networkId);
                        wifiManager.connect(pendingConfig, silentListener);
                    }
                    break;
                case EVENT_AP_REBOOT_STEP_1:
                    TetherUtils.setTethering(context, 4, false, apStateHelper);
                    sendDelayedMessage(EVENT_AP_REBOOT_STEP_2, eventHandler, 0, 7000);
                    break;
                // First restart step: turns tethering type 0 off and schedules STEP_4 7000 ms
                // later as a timeout.
                case EVENT_AP_REBOOT_STEP_3:
                    TetherUtils.setTethering(context, 0, false, apStateHelper);
                    sendDelayedMessage(EVENT_AP_REBOOT_STEP_4, eventHandler, 0, 7000);
                    break;
                // Timeout: no matching AP state arrived within 7 seconds, so the receiver is
                // dropped and tethering stays off.
                case EVENT_AP_REBOOT_STEP_4:
                    unregisterWifiApReceiver();
                    break;
                case EVENT_AP_REBOOT_STEP_5:
                    TetherUtils.setTethering(context, 4, true, apStateHelper);
                    break;
                // Turns tethering type 0 back on; it runs 700 ms after state 11 was seen.
                case EVENT_AP_REBOOT_STEP_6:
                    TetherUtils.setTethering(context, 0, true, apStateHelper);
                    break;
                default:
                    WirelessLogUtils.log(TAG, "Unknown Event " + msg.what);
                    break;
            }
        }
    };

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            WirelessLogUtils.log(TAG, "onHandleIntent: intent is null.");
            return;
        }
        // networkID falls back to -1 when absent, and the forget, save and save-without-connect
        // handlers then do nothing.
        int networkID = -1;
        String action = intent.getAction();
        networkID = IntentUtils.getIntExtra(intent, "networkID", -1);

        WirelessLogUtils.log(TAG, "onHandleIntent, action is " + action);
        if (TAG_ACTION_WIFI_FORGET.equals(action)) {
            sendDelayedMessage(EVENT_FORGET_NETWORK, eventHandler, networkID, 100);
        } else if (TAG_ACTION_WIFI_SAVE.equals(action)) {
            // The config travels with the message, which runs 100 ms later, so each message uses
            // the config from its own intent.
            WifiConfiguration config = (WifiConfiguration) IntentUtils.getParcelableExtra(intent, "config");
            sendDelayedConfigMessage(EVENT_CONNECT_WIFI, config, networkID, 100);
        } else if (TAG_ACTION_WIFI_SAVE_WITHOUT_CONNECT.equals(action)) {
            WifiConfiguration config = (WifiConfiguration) IntentUtils.getParcelableExtra(intent, "config");
            sendDelayedConfigMessage(EVENT_AP_SAVE_NETWORK, config, networkID, 100);
        } else if (TAG_ACTION_WIFI_CONNECT.equals(action)) {
            WifiConfiguration config = (WifiConfiguration) IntentUtils.getParcelableExtra(intent, "config");
            sendDelayedConfigMessage(EVENT_CONNECT_PENDING_WIFI, config, networkID, 100);
        } else if (TAG_ACTION_WIFI_AP_RESTART.equals(action)) {
            // The tethering callback is created once and reused across restarts.
            if (apStateHelper == null) {
                apStateHelper = new TetherUtils.TetheringStartCallback();
            }
            apShareRegistered = true;
            // Registered before the off step, which runs 100 ms later, so the state broadcast that
            // follows it is caught.
            context.registerReceiver(mWifiApReceiver, new IntentFilter(
                    WifiManager.WIFI_AP_STATE_CHANGED_ACTION));
            sendDelayedMessage(EVENT_AP_REBOOT_STEP_3, eventHandler, networkID, 100);
        } else if (WirelessConfig.getActionFromConfig(context, 325).equals(action)) {
            if (wifiManager != null) {
                wifiManager.setWifiEnabled(true);
            }
        } else if (WirelessConfig.getActionFromConfig(context, 326).equals(action)) {
            if (wifiManager != null) {
                wifiManager.setWifiEnabled(false);
            }
        }
    }

    private void onWifiApStateChanged(int state) {
        WirelessLogUtils.log(TAG, "handleWifiApShareStateChanged, state is " + state);
        // Acts only while a restart is pending. If state 11 arrives within 7 s of a restart
        // request, the receiver is dropped, STEP_4 is cancelled and STEP_6 re-enables tethering
        // 700 ms later. A later 11 is ignored because apShareRegistered is then false.
        if (state == 11) {
            if (apShareRegistered) {
                unregisterWifiApReceiver();
                sendDelayedMessage(EVENT_AP_REBOOT_STEP_6, eventHandler, 0, 700);
            }
        }
    }

    private void sendDelayedMessage(int what, Handler handler, int networkId, int time) {
        // The id is boxed into msg.obj, which is why EVENT_FORGET_NETWORK casts obj to Integer.
        handler.sendMessageDelayed(handler.obtainMessage(what, Integer.valueOf(networkId)), time);
    }

    private void sendDelayedConfigMessage(int what, WifiConfiguration config, int networkId, int time) {
        // networkId travels in msg.arg1 and the config in msg.obj.
        eventHandler.sendMessageDelayed(eventHandler.obtainMessage(what, networkId, 0, config), time);
    }

    private void unregisterWifiApReceiver() {
        // Cancels a pending timeout so it cannot run after the receiver is already gone.
        eventHandler.removeMessages(EVENT_AP_REBOOT_STEP_4);
        if (apShareRegistered) {
            try {
                // Failures of unregisterReceiver, such as a receiver that is not registered, are
                // logged; the flag is still cleared afterwards.
                context.unregisterReceiver(mWifiApReceiver);
            } catch (Exception e) {
                WirelessLogUtils.log(TAG, "unregisterWifiApReceiver: exception= " + e);
            } catch (Error e) {
                WirelessLogUtils.log(TAG, "unregisterWifiApReceiver: error= " + e);
            }
            apShareRegistered = false;
        }
    }
}
