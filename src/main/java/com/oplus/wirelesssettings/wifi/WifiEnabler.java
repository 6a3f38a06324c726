/*
 * Keeps a Wi-Fi on/off switch preference in step with the real Wi-Fi state and turns user toggles
 * into background setWifiEnabled calls. As a lifecycle observer it registers the state-change
 * receiver on resume and drops it on pause. The receiver, user taps and the UIFirstHelper all
 * drive the switch: while the helper is running, real state broadcasts only go to the helper, and
 * its timeout callback later reconciles the switch with the real state. State updates are also
 * passed to an optional StateListener.
 */
package com.oplus.wirelesssettings.wifi;

import wifi.DeviceCapability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle.Event;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.preference.Preference;

import com.android.settingslib.core.lifecycle.Lifecycle;
import com.android.settingslib.utils.ThreadUtils;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.UIFirstHelper;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.HashMap;

public class WifiEnabler implements Preference.OnPreferenceChangeListener, LifecycleObserver {

    private static final String TAG = "WS_WLAN_WifiEnabler";
    /**
     * Passed to UIFirstHelper as its delay limit in milliseconds.
     */
    private static final int DELAY_TIME_MILLIS_MAX = 5000;

    private final Context context;
    private final WifiManager wifiManager;
    private final COUISwitchPreference switchPreference;
    private StateListener stateListener;
    /**
     * Last value shown or accepted for the switch, returned by isChecked.
     */
    private boolean lastChecked = false;
    /**
     * Persisted flag, loaded in the constructor and set the first time this code turns Wi-Fi on or
     * off.
     */
    private boolean userSetEnabled = false;

    private final UIFirstHelper stateMachine;
    /**
     * True only while setSwitchChecked is changing the switch, so a change arriving in that window
     * is refused by handleSwitchChange.
     */
    private boolean ignoreChange;
    private boolean wifiAllowed = true;

    private final IntentFilter wifiStateFilter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
    private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WirelessLogUtils.log(TAG, "receive action is " + action);
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int state = IntentUtils.getIntExtra(intent, "wifi_state",
                        WifiManager.WIFI_STATE_UNKNOWN);
                // The helper always sees the real state first. The switch is redrawn from the
                // broadcast only when the helper is idle; otherwise the user's pending choice
                // stays on screen.
                stateMachine.onRealStateChange(state);
                if (!stateMachine.isUiFirstRunning()) {
                    handleWifiStateChanged(state);
                }
            }
        }
    };

    private boolean restricted = false;

    @OnLifecycleEvent(Event.ON_RESUME)
    public void onResume() {
        Intent resultIntent;
        // Paired with the unregisterReceiver in onPause, so each resume registers again. The
        // returned intent is the last sticky state broadcast, if any, and is only logged.
        resultIntent = context.registerReceiver(wifiStateReceiver, wifiStateFilter);
        WirelessLogUtils.log(TAG, "registerReceiver, resultIntent= " + resultIntent);

        switchPreference.setOnPreferenceChangeListener(this);
        // Only a settled state lets the user toggle: ENABLING or DISABLING leaves the switch
        // disabled, and only ENABLED shows it checked. The business restriction is re-read here,
        // so a change made while paused takes effect.
        int wifiState = wifiManager.getWifiState();
        boolean bEnabled = wifiState == WifiManager.WIFI_STATE_ENABLED;
        boolean bDisabled = wifiState == WifiManager.WIFI_STATE_DISABLED;
        wifiAllowed = !DeviceCapability.isWifiDisabledForBusiness();
        updateSwitchEnabled(bEnabled || bDisabled);

        setSwitchChecked(bEnabled);
        if (stateListener != null) {
            stateListener.onWifiStateChanged(bEnabled);
        }
    }

    @OnLifecycleEvent(Event.ON_PAUSE)
    public void onPause() {
        // Cleared here and set again in onResume, so preference changes only reach this object
        // while it is resumed.
        switchPreference.setOnPreferenceChangeListener(null);
        context.unregisterReceiver(wifiStateReceiver);
        stateMachine.onActivityBack();
    }

    public WifiEnabler(Context context, COUISwitchPreference switchPreference, Lifecycle lifecycle) {
        this.context = context;
        this.switchPreference = switchPreference;
        this.switchPreference.setOnPreferenceChangeListener(this);
        this.wifiManager = DeviceCapability.getWifiManager(context);
        // The helper calls back into this object: nextOperation sends a deferred toggle,
        // stateConvert maps platform states to the helper's codes (for example ENABLING to 1), and
        // timeout settles the switch.
        UIFirstHelper.UIFirstHelperCallback callback = new UIFirstHelper.UIFirstHelperCallback() {
            @Override
            public void nextOperation(boolean target) {
                postSetWifiEnabled(target);
            }

            @Override
            public int stateConvert(int currentState) {
                // Maps the Wi-Fi state to the helper's state
                switch (currentState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        return 2;
                    case WifiManager.WIFI_STATE_DISABLING:
                        return 3;
                    case WifiManager.WIFI_STATE_ENABLED:
                        return 0;
                    case WifiManager.WIFI_STATE_ENABLING:
                        return 1;
                    default:
                        // UNKNOWN and any other value map to 5.
                        return 5;
                }
            }

            @Override
            public void timeout() {
                boolean realWifiEnabled = wifiManager.isWifiEnabled();
                // When the helper's UI state disagrees with the real one, the real state is pushed
                // through handleWifiStateChanged. For example, if the user tapped on but Wi-Fi is
                // still off, the switch is redrawn unchecked.
                if (realWifiEnabled != stateMachine.getUiState()) {
                    // 3: enabled; 1: disabled
                    int realTargetState = realWifiEnabled ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED;
                    handleWifiStateChanged(realTargetState);
                }
                stateMachine.endProgram();
            }
        };
        this.stateMachine = new UIFirstHelper(TAG, callback, DELAY_TIME_MILLIS_MAX);
        userSetEnabled = SettingsUtils.getPreferenceBoolean(
                context, "user_set_wlan_enabled_preference", Boolean.FALSE);
        // Once registered, onResume and onPause run through their @OnLifecycleEvent annotations
        // without the caller invoking them.
        lifecycle.addObserver(this);
    }

    /**
     * Called when the wifi switch is changed
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isChecked = (boolean) newValue;
        boolean isLegal = handleSwitchChange(isChecked);
        // On refusal, lastChecked falls back to what the switch still shows, so listeners get the
        // state that stays visible.
        lastChecked = isLegal ? isChecked : switchPreference.isChecked();
        if (stateListener != null) {
            stateListener.onWifiStateChanged(lastChecked);
        }
        /*
         * Return true if the user's toggle was either allowed or debounced
         */
        return isLegal;
    }

    private void handleWifiStateChanged(int state) {
        WirelessLogUtils.log(TAG, "handleWifiStateChanged, state= " + state);

        // Transitional states only lock the switch and keep its checked state; UNKNOWN and other
        // values are treated like DISABLED.
        switch (state) {
            case WifiManager.WIFI_STATE_ENABLING:
            case WifiManager.WIFI_STATE_DISABLING:
                updateSwitchEnabled(false);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                updateSwitchEnabled(true);
                setSwitchChecked(true);
                if (stateListener != null) {
                    stateListener.onWifiStateChanged(true);
                }
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                updateSwitchEnabled(true);
                setSwitchChecked(false);
                if (stateListener != null) {
                    stateListener.onWifiStateChanged(false);
                }
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
            default:
                updateSwitchEnabled(true);
                setSwitchChecked(false);
                if (stateListener != null) {
                    stateListener.onWifiStateChanged(false);
                }
        }
    }

    private boolean handleSwitchChange(boolean isChecked) {
        WirelessLogUtils.logInfo(TAG, "handleWlanCheckStateChange, isChecked = " + isChecked);
        // Changes made by setSwitchChecked itself are refused so they don't start a toggle.
        if (ignoreChange) {
            return false;
        }

        HashMap<String, String> logMap = new HashMap<>();
        logMap.put("click_wifi_switch", String.valueOf(isChecked));
        UserActionStatistics.reportCommonEvent(
                context, "2010201", 201020002, logMap);

        boolean legal = true;
        // Turning Wi-Fi on is refused with a toast when the airplane-toggle check fails for
        // "wifi"; turning it off is never blocked here. A toast duration of 0 is LENGTH_SHORT.
        if (isChecked &&
                !SettingsUtils.isAirplaneToggleableRadio(context, "wifi")) {
            legal = false;
            Toast.makeText(context, StringRes.wifiNotToggleableToast, 0).show();
        }
        if (!legal) {
            return false;
        }

        // While the helper is running, the request is only recorded, and nextOperation sends it
        // later. onUserClick takes a Wi-Fi state: disabling or enabling marks a repeat click.
        if (stateMachine.isUiFirstRunning()) {
            stateMachine.onUserClick(stateMachine.getUiState()
                    ? WifiManager.WIFI_STATE_DISABLING : WifiManager.WIFI_STATE_ENABLING);
            return true;
        } else {
            // When the helper is idle the request is posted at once. This path always returns
            // true, because postSetWifiEnabled does.
            return setWifiEnabledWithState(isChecked);
        }
    }

    private void setWifiEnabledAsync(boolean enabled) {
        long before = System.currentTimeMillis();
        // Runs on a background thread posted by postSetWifiEnabled; the time taken by the call is
        // only logged.
        boolean result = wifiManager.setWifiEnabled(enabled);
        long after = System.currentTimeMillis();
        WirelessLogUtils.log(
                TAG, "oplusSetWifiStateAsync, enabled: " + enabled + ", result: " + result +
                        ", setWifiEnabled-time:" + (after - before));
        // Writes the preference only on the first call. Because the constructor reads it back,
        // later instances skip the write too.
        if (!userSetEnabled) {
            userSetEnabled = true;
            SettingsUtils.putPreferenceBoolean(
                    context, "user_set_wlan_enabled_preference", Boolean.TRUE);
        }
    }

    private boolean setWifiEnabledWithState(boolean enabled) {
        boolean result = postSetWifiEnabled(enabled);
        // Tells the helper the final target state (ENABLED or DISABLED). While the helper is
        // running, handleSwitchChange passes the transitional codes instead.
        stateMachine.onUserClick(enabled ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
        return result;
    }

    private boolean postSetWifiEnabled(boolean enabled) {
        ThreadUtils.postOnBackgroundThread(() -> setWifiEnabledAsync(enabled));
        return true;
    }

    private void setSwitchChecked(boolean checked) {
        ignoreChange = true;
        lastChecked = checked;
        switchPreference.setChecked(checked);
        ignoreChange = false;
    }

    private void updateSwitchEnabled(boolean enabled) {
        // The switch is usable only when all three hold: business policy allows Wi-Fi, the
        // caller's state is settled, and no restriction is set. With restricted true it stays
        // disabled even when Wi-Fi is enabled.
        switchPreference.setEnabled(wifiAllowed && enabled && !restricted);
    }

    public boolean isChecked() {
        return lastChecked;
    }

    public void setStateListener(StateListener l) {
        stateListener = l;
    }

    /**
     * Sets if Wi-Fi changing state is restricted
     */
    public void setRestricted(boolean isRestricted) {
        // An empty summary clears the restriction text when unrestricted.
        String message = "";
        if (isRestricted) {
            restricted = true;
            message = context.getString(StringRes.wifiRestrictedSummary);
        } else {
            restricted = false;
        }
        switchPreference.setSummary(message);

        boolean bWifiEnabled = !DeviceCapability.isWifiDisabledForBusiness();
        wifiAllowed = bWifiEnabled;
        // Passes the policy flag as the settled argument, so the switch ends up enabled exactly
        // when policy allows Wi-Fi and no restriction is set, regardless of any transition in
        // progress.
        updateSwitchEnabled(bWifiEnabled);
    }

    /**
     * Notified from onResume, onPreferenceChange and handleWifiStateChanged. The value may repeat,
     * since no call site compares it with the previous one.
     */
    public interface StateListener {
        /**
         * Returns the state of Wi-Fi, if it just changed
         * @param isEnabled true if Wi-Fi is enabled
         */
        void onWifiStateChanged(boolean isEnabled);
    }
}
