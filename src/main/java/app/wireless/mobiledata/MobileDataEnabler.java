/*
 * Keeps a mobile data switch preference in step with the device's data setting, airplane mode, SIM
 * readiness and a satellite restriction, and turns mobile data on or off when the user toggles the
 * switch. resume() registers a content observer on the global "mobile_data" setting and a
 * broadcast receiver for SIM, airplane-mode and UICC provisioning actions. Both of these funnel
 * into updateSwitchStatus, and pause() unregisters them again. A user toggle arrives through
 * onStartLoading, which starts a background task that calls TelephonyManager.setDataEnabled. The
 * resulting change to the setting fires the observer, which recomputes the switch state and, when
 * the SIMs are ready, ends the switch's loading state.
 */
package app.wireless.mobiledata;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garberex.appcompat.couiswitch.COUISwitch;
import com.garberex.appcompat.preference.COUISwitchLoadingPreference;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.TelephonyUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.lang.ref.WeakReference;

public class MobileDataEnabler implements COUISwitch.OnLoadingStateChangedListener {
    private Context context;
    /**
     * When true, updateSwitchStatus forces the switch off and disabled with a satellite summary,
     * before any other check runs.
     */
    private boolean disabledBySatellite = false;
    private IntentFilter intentFilter;
    /**
     * new Handler() binds to the looper of the thread that constructs the enabler, so onChange and
     * its preference updates run on that thread.
     */
    private ContentObserver mobileDataObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_MobileDataEnabler", "mMobileDataStateObserver change");
            MobileDataEnabler.this.updateSwitchStatus();
        }
    };
    private TelephonyManager telephonyManager;
    private COUISwitchLoadingPreference switchPreference;
    private BroadcastReceiver simStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Repeats the filter's three actions so that any other action delivered to the
            // receiver causes no update.
            boolean isAction = "android.intent.action.SIM_STATE_CHANGED".equals(action) || "android.intent.action.AIRPLANE_MODE".equals(action) || "org.codeaurora.intent.action.ACTION_UICC_MANUAL_PROVISION_STATUS_CHANGED".equals(action);
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_MobileDataEnabler", "received action = " + action);
            if (isAction) {
                MobileDataEnabler.this.updateSwitchStatus();
            }
        }
    };

    /**
     * Applies the requested data state off the calling thread. The enabler is held weakly, so a
     * pending task does not keep it alive; if it has been collected, the setter receives null and
     * does nothing.
     */
    private static class MobileDataSwitchTask extends AsyncTask<Boolean, Integer, Integer> {
        private WeakReference<MobileDataEnabler> enablerRef;
        private MobileDataSetter setter;

        public interface MobileDataSetter {
            void setDataEnabled(MobileDataEnabler enabler, boolean isChecked);
        }

        MobileDataSwitchTask(MobileDataEnabler enabler, MobileDataSetter setter) {
            this.enablerRef = new WeakReference<>(enabler);
            this.setter = setter;
        }

        @Override
        protected Integer doInBackground(Boolean... values) {
            int result = 0;
            if (values != null) {
                for (Boolean value : values) {
                    // Values are applied in order, so with several values the last one wins;
                    // onStartLoading always passes exactly one.
                    this.setter.setDataEnabled(this.enablerRef.get(), value.booleanValue());
                }
            }
            return result;
        }
    }

    /**
     * The null checks cover the task's weak reference having been cleared before the background
     * work ran.
     */
    private static void setMobileDataEnabled(MobileDataEnabler enabler, boolean enabled) {
        if (!(enabler == null || enabler.telephonyManager == null)) {
            enabler.telephonyManager.setDataEnabled(enabled);
        }
    }

    public MobileDataEnabler(Context context, COUISwitchLoadingPreference switchPreference) {
        this.switchPreference = switchPreference;
        this.context = context;
        this.telephonyManager = TelephonyManager.from(context.getApplicationContext());
        // Built once here and reused by every resume() registration.
        this.intentFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
        this.intentFilter.addAction("android.intent.action.AIRPLANE_MODE");
        this.intentFilter.addAction("org.codeaurora.intent.action.ACTION_UICC_MANUAL_PROVISION_STATUS_CHANGED");
    }

    /**
     * The first matching case decides, in this order: satellite, then the feature plus
     * OEM-database business control, then airplane mode, then SIM readiness. For example, with
     * satellite false, airplane mode on and a ready SIM, the switch ends unchecked and disabled
     * with an empty summary. A null preference makes the call do nothing.
     */
    private void updateSwitchStatus() {
        if (this.switchPreference != null) {
            if (this.disabledBySatellite) {
                this.switchPreference.setChecked(false);
                this.switchPreference.setEnabled(false);
                this.switchPreference.setSummary(this.context.getString(StringRes.satellite_disabled_summary));
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_MobileDataEnabler", "updateMobileDataSwitchStatus, isDisabledBySatellite.");
            } else {
                // Clears any satellite summary left over from an earlier call, since only the
                // satellite branch sets one.
                this.switchPreference.setSummary("");
                if (FeatureOption.isUnsupportedFeature() && TelephonyUtils.isOemDbDisabled()) {
                    this.switchPreference.setChecked(false);
                    this.switchPreference.setEnabled(false);
                    WirelessLogUtils.logDebugIfEnabled("WS_WLAN_MobileDataEnabler", "updateMobileDataSwitchStatus, business control, open");
                } else if (TelephonyUtils.isAirplaneModeOn(this.context)) {
                    this.switchPreference.setChecked(false);
                    this.switchPreference.setEnabled(false);
                    WirelessLogUtils.logDebugIfEnabled("WS_WLAN_MobileDataEnabler", "updateMobileDataSwitchStatus, isAirplaneModeOn, true");
                } else {
                    // Each present SIM card must be ready
                    if ((!TelephonyUtils.hasIccCard(this.context, 0) || TelephonyUtils.isSimReady(this.context, 0))
                            && (!TelephonyUtils.hasIccCard(this.context, 1) || TelephonyUtils.isSimReady(this.context, 1))) {
                        boolean isDataOpenEnable = TelephonyUtils.isMobileDataEnabledWithSim(this.context);
                        boolean isActive = TelephonyUtils.isDataSubscriptionActive(this.context);
                        // Checked follows whether data is on, and enabled follows whether a data
                        // subscription is active. The two are independent, so the switch can show
                        // on while greyed out.
                        this.switchPreference.setChecked(isDataOpenEnable);
                        this.switchPreference.setEnabled(isActive);
                        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_MobileDataEnabler", "isMobileDataEnabled:" + isActive + ", isMobileDataOn:" + isDataOpenEnable);
                        // A soft SIM with data currently off keeps the switch locked, so the user
                        // cannot turn data on from here.
                        if (TelephonyUtils.hasSoftSimCard(this.context) && !isDataOpenEnable) {
                            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_MobileDataEnabler", "updateMobileDataSwitchStatus, soft sim feature control");
                            this.switchPreference.setEnabled(false);
                        }
                        if (FeatureOption.isOplusMobileDataDisable()) {
                            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_MobileDataEnabler", "updateMobileDataSwitchStatus, disable in gov-enterprise version");
                            this.switchPreference.setEnabled(false);
                        }
                        // Only this branch ends the switch's loading state; the other branches
                        // change checked and enabled state only.
                        CommonUtils.stopSwitchLoading(this.switchPreference);
                        return;
                    }
                    this.switchPreference.setChecked(false);
                    this.switchPreference.setEnabled(false);
                    WirelessLogUtils.logDebugIfEnabled("WS_WLAN_MobileDataEnabler", "updateMobileDataSwitchStatus, sim, disable");
                }
            }
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException if the receiver was not registered, for
     * example when pause() runs without a prior resume(). The exception is caught and logged.
     * Clearing the loading listener sits outside the try, so it happens even then.
     */
    public void pause() {
        try {
            this.context.getContentResolver().unregisterContentObserver(this.mobileDataObserver);
            this.context.unregisterReceiver(this.simStateReceiver);
        } catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_MobileDataEnabler", "onPause Exception: " + e);
        }
        // Unlike updateSwitchStatus, pause() and resume() dereference switchPreference without a
        // null check, so they need a non-null preference.
        this.switchPreference.setOnLoadingStateChangedListener(null);
    }

    @SuppressLint({"WrongConstant"})
    public void resume() {
        // notifyForDescendants is false, so only the exact mobile_data URI triggers the observer.
        this.context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("mobile_data"), false, this.mobileDataObserver);
        // The raw int registration flag passed here is why the WrongConstant lint check is
        // suppressed on this method.
        this.context.registerReceiver(this.simStateReceiver, this.intentFilter, 2);
        this.switchPreference.setOnLoadingStateChangedListener(this);
        // Refreshes immediately, because setting changes and broadcasts that happened while paused
        // were not received.
        updateSwitchStatus();
    }

    /**
     * The new value takes effect at once, and because the satellite check runs first it overrides
     * airplane-mode and SIM handling.
     */
    public void setDisabledBySatellite(boolean isDisabledBySatellite) {
        this.disabledBySatellite = isDisabledBySatellite;
        updateSwitchStatus();
    }

    @Override // com.garberex.appcompat.couiswitch.COUISwitch.OnLoadingStateChangedListener
    public void onStartLoading() {
        boolean isChecked = this.switchPreference.isChecked();
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_MobileDataEnabler", "onStartLoading switch, from " + isChecked + " to " + (!isChecked));
        new MobileDataSwitchTask(this, MobileDataEnabler::setMobileDataEnabled).execute(Boolean.valueOf(!isChecked));
    }

    @Override // com.garberex.appcompat.couiswitch.COUISwitch.OnLoadingStateChangedListener
    public void onStopLoading() {
    }
}
