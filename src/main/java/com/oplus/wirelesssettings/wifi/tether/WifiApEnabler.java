/*
 * Drives the hotspot switch preference. A user tap enters onStartLoading, which takes one of four
 * paths: it stops the loading spinner, waits on an operator entitlement request, checks
 * asynchronously whether P2P is occupied, or goes straight to confirmEnable. confirmEnable may
 * show a restrict-background dialog before setSoftApEnabled starts tethering and leaves the switch
 * loading; applyCheckedState later ends the loading and sets the checked state. changeAllowed
 * decides whether the preference accepts its new value, and programmaticChange mutes listener
 * reactions while the code sets the switch itself. The conflict dialogs record the user's choice
 * in the shared selectedConflictOption, which their dismiss handlers report and reset.
 */
package com.oplus.wirelesssettings.wifi.tether;

import wifi.DeviceCapability;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.NetworkPolicyManager;
import android.net.TetheringManager;
import android.net.Uri;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.preference.Preference;

import com.android.settingslib.utils.ThreadUtils;
import com.garberex.appcompat.couiswitch.COUISwitch;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.preference.COUISwitchLoadingPreference;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.ViewUtilsKt;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.TelephonyUtils;
import tethering.TetheringEntitlementManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class WifiApEnabler implements CompoundButton.OnCheckedChangeListener,
        Preference.OnPreferenceChangeListener,
        COUISwitch.OnLoadingStateChangedListener,
        LifecycleObserver {
    public interface EnablerHost {
    }

    private static final String TAG = "WS_WLAN_WifiApEnable";

    private Context context;
    private COUISwitchLoadingPreference switchPreference;

    /**
     * Mirrors the last setAvailable value; updateSwitchState starts loading only while it is true.
     */
    private boolean switchEnabled = true;
    /**
     * Returned by onPreferenceChange, so the preference accepts a toggle only after
     * setSoftApEnabled has run; every abort path sets it back to false.
     */
    private boolean changeAllowed = false;
    /**
     * True only during setSwitchCheckedSilently, so onCheckedChanged and onStartLoading can tell
     * the code's own setChecked from a user tap.
     */
    private boolean programmaticChange;


    private final EnablerHost callback;

    /**
     * Each dialog field is non-null only while its dialog exists; the dismiss handlers clear it
     * and dismissDialogs checks it.
     */
    private AlertDialog restrictBackgroundDialog = null;
    private AlertDialog occupyDialog = null;
    private AlertDialog virtualP2pDialog = null;


    private NetworkPolicyManager networkPolicyManager;

    public WifiApEnabler(Context context, Lifecycle aLifecycle, COUISwitchLoadingPreference switchPreference, EnablerHost callback) {
        this.context = context;
        this.switchPreference = switchPreference;
        this.callback = callback;
        aLifecycle.addObserver(this);
        // startP2pMonitoring queries this monitor, so it is initialized here, before any tap can
        // reach onStartLoading.
        p2pMonitor = new P2PStatusManager();
        p2pMonitor.initialize(this.context);
    }


    /**
     * Chooses the text by range: a state from 1 to 200 inclusive gets the cast-occupied strings
     * (with a tablet variant), and anything else, for example 250, gets the generic P2P-occupied
     * strings. The state is also captured for the dismiss handler's statistics.
     */
    private void showP2pOccupyDialog(int oCastConnectionState) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "showP2POccupyDialog oCastConnectionState = " + oCastConnectionState);
        DialogListener p2pDialogListener = new DialogListener(this);

        String dialogTitle;
        String dialogMessage;
        if (oCastConnectionState < DialogConstants.OCAST_CONNECTED_MIN_CONNECTION_STATE || oCastConnectionState > DialogConstants.OCAST_CONNECTED_MAX_CONNECTION_STATE) {
            dialogTitle = context.getString(StringRes.p2p_occupied_title);
            dialogMessage = context.getString(StringRes.p2p_occupied_message);
        } else {
            if (FeatureOption.isTabletDevice()) {
                dialogTitle = context.getString(StringRes.ocast_occupied_title_tablet);
                dialogMessage = context.getString(StringRes.ocast_occupied_message_tablet);
            } else {
                dialogTitle = context.getString(StringRes.ocast_occupied_title);
                dialogMessage = context.getString(StringRes.ocast_occupied_message);
            }
        }
        // Not cancelable, so the user must press a button and DialogListener records a choice
        // before the dismiss handler reports it.
        occupyDialog = new COUIAlertDialogBuilder(context)
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setPositiveButton(StringRes.p2p_occupied_confirm, p2pDialogListener)
                .setNegativeButton(StringRes.dialog_cancel, p2pDialogListener)
                .setCancelable(false)
                .create();
        occupyDialog.setOnDismissListener(dialog -> onOccupyDialogDismiss(oCastConnectionState, dialog));
        occupyDialog.show();
    }

    /**
     * Has only a negative button, so a user answer always goes through DialogListener's cancel
     * branch, which ends loading without enabling.
     */
    private void showVirtualP2pDialog() {
        DialogListener virtualP2pDialogListener = new DialogListener(this);
        String dialogMessage;
        if (FeatureOption.isTabletDevice()) {
            dialogMessage = context.getString(StringRes.virtual_p2p_dialog_message_tablet);
        } else {
            dialogMessage = context.getString(StringRes.virtual_p2p_dialog_message);
        }
        virtualP2pDialog = new COUIAlertDialogBuilder(context)
                .setTitle(StringRes.virtual_p2p_dialog_title)
                .setMessage(dialogMessage)
                .setNegativeButton(StringRes.virtual_p2p_dialog_button, virtualP2pDialogListener)
                .setCancelable(false)
                .create();
        virtualP2pDialog.setOnDismissListener(dialog -> onVirtualP2pDialogDismiss(dialog));
        virtualP2pDialog.show();
    }

    private void confirmEnable(boolean enable) {
        // Asks for confirmation first when background data is restricted.
        if (enable && isBackgroundRestricted()) {
            // Confirm clears the background restriction and enables, while cancel stops loading;
            // in both cases the dismiss handler clears the field afterwards.
            DialogListener restrictDialogListener = new DialogListener(this);
            restrictBackgroundDialog = new COUIAlertDialogBuilder(context)
                    .setTitle(StringRes.restrict_background_dialog_title)
                    .setPositiveButton(StringRes.restrict_background_dialog_confirm, restrictDialogListener)
                    .setNegativeButton(StringRes.dialog_cancel, restrictDialogListener)
                    .setCancelable(false)
                    .create();
            restrictBackgroundDialog.setOnDismissListener(dialog -> onRestrictDialogDismiss(dialog));
            restrictBackgroundDialog.show();
        } else {
            setSoftApEnabled(enable);
        }
    }

    /**
     * Starts the operator entitlement request when operator tethering is enabled and continues with
     * {@link #confirmEnable(boolean)} on success.
     *
     * @return true if the request was started
     */
    private boolean tryWaitForP2pIdle() {
        if (TetheringEntitlementManager.isOperatorTetherEnabled()) {
            TetheringEntitlementManager.startEntitlementRequest(context, DialogConstants.TETHERING_CHANGE_ENABLE_REQUEST, new TetheringEntitlementManager.Callback() {
                @Override
                public void onFailure() {
                    // A failed entitlement rejects the pending toggle and stops the spinner, so
                    // the switch stays off.
                    changeAllowed = false;
                    CommonUtils.stopSwitchLoading(switchPreference);
                }

                @Override
                public void onSuccess() {
                    confirmEnable(true);
                }
            });
            return true;
        } else {
            return false;
        }
    }


    private void checkP2pIsWorking() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "checkP2pisWorking");
        // A non-zero P2P_STATE_NAME value (0 when unset) means P2P is in use. It takes precedence
        // over the virtual P2P check.
        int oCastConnectionState = Settings.Secure.getInt(context.getContentResolver(), DialogConstants.P2P_STATE_NAME, 0);
        if (oCastConnectionState != 0) {
            showP2pOccupyDialog(oCastConnectionState);
            return;
        }
        int virtualP2pState = Settings.Global.getInt(context.getContentResolver(), DialogConstants.PERSIST_P2P_STATE, 0);
        // Only a value of exactly 1 lets enabling proceed; 0 or any other value shows the virtual
        // P2P dialog instead.
        if (virtualP2pState == 1) {
            confirmEnable(true);
        } else {
            showVirtualP2pDialog();
        }
    }

    // Used for statistics -- reports which module is in conflict.
    private String getConflictModuleCode() {
        // Checked in order, so a car connection wins over the SHARE_P2P_STATE flag; with neither,
        // the no-conflict code is reported.
        if (isCarConnected()) {
            return DialogConstants.MODULE_CAR_CONNECT_CODE;
        }
        int oShareP2pState = Settings.System.getInt(context.getContentResolver(), DialogConstants.SHARE_P2P_STATE, 0);
        if (oShareP2pState == 1) {
            return DialogConstants.MODULE_SOCIAL_AUDIO_CODE;
        }
        return DialogConstants.MODULE_NO_CONFLICT_CODE;
    }

    /**
     * Each dialog dismissed here also stops loading, because dismiss() does not fire the button
     * listener that would otherwise end it.
     */
    private void dismissDialogs() {
        if (restrictBackgroundDialog != null && restrictBackgroundDialog.isShowing()) {
            restrictBackgroundDialog.dismiss();
            CommonUtils.stopSwitchLoading(switchPreference);
        }
        if (occupyDialog != null && occupyDialog.isShowing()) {
            occupyDialog.dismiss();
            CommonUtils.stopSwitchLoading(switchPreference);
        }
        if (virtualP2pDialog != null && virtualP2pDialog.isShowing()) {
            virtualP2pDialog.dismiss();
            CommonUtils.stopSwitchLoading(switchPreference);
        }
    }

    private boolean isCarConnected() {
        ContentResolver contentResolver = context.getContentResolver();
        int uCarCastState = Settings.Global.getInt(contentResolver, DialogConstants.UCAR_CASTING_STATE, 0);
        boolean mCarConnected = false;
        // The provider is queried only when the casting setting is 1; otherwise no call is made.
        if (uCarCastState == 1) {
            Uri uri = Uri.parse(DialogConstants.OCAR_ENTRY_PROVIDERCALL_URI_STR);
            try {
                Bundle modeInfo = context.getContentResolver().call(uri, "getRunningMode", null, null);
                if (modeInfo == null) {
                    return false;
                }
                int runningMode = modeInfo.getInt("mode");
                WirelessLogUtils.logDebugIfEnabled(TAG, "isCarConnected: mode = " + runningMode);
                // Connected means the provider reports one of the three running-mode constants
                // (1001, 1002 or 1003); a null bundle or any other mode gives false.
                return runningMode == DialogConstants.RUNNING_MODE_ANDROID_AUTO_MODE_VALUES
                        || runningMode == DialogConstants.RUNNING_MODE_WATCH_MODE_VALUES
                        || runningMode == DialogConstants.RUNNING_MODE_PAD_MODE_VALUES;
            } catch (IllegalArgumentException e) {
                // The provider is not available; treat as not connected.
            }
        }
        return mCarConnected;
    }

    private boolean isBackgroundRestricted() {
        // Fetched lazily and cached. DialogListener uses this same field to clear the restriction,
        // so it is still null there if this method never ran.
        if (networkPolicyManager == null) {
            networkPolicyManager = NetworkPolicyManager.from(context);
        }
        return networkPolicyManager != null && networkPolicyManager.getRestrictBackground();
    }

    private void onRestrictDialogDismiss(DialogInterface dialog) {
        restrictBackgroundDialog = null;
        // The choice is reset here without being reported, unlike in the other two dismiss
        // handlers.
        selectedConflictOption = DialogConstants.CONFLICT_HANDLE_CHOICE_INITIAL_VALUE;
    }


    // Queries whether P2P is currently occupied
    private final P2PStatusManager p2pMonitor;

    /**
     * Runs on the main thread. When P2P is not occupied it goes straight to confirmEnable(true);
     * when it is occupied it goes through the settings checks, which may show a dialog.
     */
    private void onP2pStateResult(boolean p2pConnected) {
        if (p2pConnected) {
            checkP2pIsWorking();
        } else {
            confirmEnable(true);
        }
    }

    private void postP2pCheck(final boolean occupied) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "checkP2pisWorking: isP2pConnected = " + occupied);
        // If the switch turned on while the query ran, the result is dropped, so no dialog or
        // second enable follows.
        if (switchPreference.isChecked()) {
            return;
        }
        // Posted to the main thread because the follow-up may build and show dialogs.
        ThreadUtils.postOnMainThread(() -> onP2pStateResult(occupied));
    }

    private void onOccupyDialogDismiss(int oCastConnectionState, DialogInterface dialog) {
        occupyDialog = null;
        HashMap<String, String> eventValues = new HashMap<String, String>();
        // A state above 200 is reported as another module, and any state up to 200 as the cast
        // module; for example, 5 gives STATISTICS_VALUE_OCAST.
        eventValues.put(DialogConstants.STATISTICS_KEY_CONFLICT_MODULE, oCastConnectionState > DialogConstants.OCAST_CONNECTED_MAX_CONNECTION_STATE ? DialogConstants.STATISTICS_VALUE_OTHER_MODULE : DialogConstants.STATISTICS_VALUE_OCAST);
        eventValues.put(DialogConstants.STATISTICS_KEY_USER_OPTION, String.valueOf(selectedConflictOption));
        UserActionStatistics.reportCommonEvent(context, "2010203", 201020031, eventValues);
        // Reset after reporting so the next dialog starts from the initial value.
        selectedConflictOption = DialogConstants.CONFLICT_HANDLE_CHOICE_INITIAL_VALUE;
    }

    private void onVirtualP2pDialogDismiss(DialogInterface dialog) {
        virtualP2pDialog = null;
        HashMap<String, String> eventValues = new HashMap<String, String>();
        eventValues.put(DialogConstants.STATISTICS_KEY_USER_OPTION, String.valueOf(selectedConflictOption));
        eventValues.put(DialogConstants.STATISTICS_KEY_CONFLICT_MODULE, getConflictModuleCode());
        UserActionStatistics.reportCommonEvent(context, "2010203", 201020032, eventValues);
        selectedConflictOption = DialogConstants.CONFLICT_HANDLE_CHOICE_INITIAL_VALUE;
    }

    private boolean startP2pMonitoring() {
        // Returns true in every case, so onStartLoading stops here. The answer arrives later
        // through postP2pCheck, and loading continues until a dialog or setSoftApEnabled settles
        // it.
        p2pMonitor.queryLocalP2POccupied(occupied -> postP2pCheck(occupied));
        return true;
    }


    public void setSoftApEnabled(boolean enable) {
        // Also reached from onCheckedChanged and DialogListener. It starts tethering on or off,
        // sets changeAllowed so the pending preference change is accepted, and keeps the switch
        // loading until applyCheckedState is called.
        TetherUtils.setTethering(context, TetheringManager.TETHERING_WIFI,
                enable, new TetherUtils.TetheringStartCallback());
        changeAllowed = true;
        updateSwitchState(false);
    }

    private void setSwitchCheckedSilently(boolean checked) {
        // The flag wraps setChecked so that listeners fired synchronously see a programmatic
        // change; it is cleared right afterwards.
        programmaticChange = true;
        switchPreference.setChecked(checked);
        programmaticChange = false;
        // Once the switch is on, any conflict dialog still showing is closed.
        if (checked) {
            dismissDialogs();
        }
    }

    private void updateSwitchState(boolean ready) {
        switchPreference.setEnabled(switchEnabled);
        // With ready false, loading starts only if the switch is enabled; a disabled switch or
        // ready true stops loading.
        if (switchEnabled && !ready) {
            CommonUtils.startSwitchLoading(switchPreference);
        } else {
            CommonUtils.stopSwitchLoading(switchPreference);
        }
    }

    public void setAvailable(boolean isAvailable) {
        int res;
        switchEnabled = isAvailable;
        switchPreference.setEnabled(isAvailable);
        // Under thermal limits, telephony devices get the tablet or phone thermal summary and
        // others the no-telephony thermal summary. Otherwise the normal summary is chosen with or
        // without telephony.
        if (SettingsUtils.isThermalHighEnabled(context)) {
            if (TelephonyUtils.isSupportTelephony()) {
                res = FeatureOption.isTabletDevice() ? StringRes.wifi_ap_summary_thermal_tablet : StringRes.wifi_ap_summary_thermal;
            } else {
                res = StringRes.wifi_ap_summary_thermal_no_telephony;
            }
            switchPreference.setSummary(res);
        } else {
            res = TelephonyUtils.isSupportTelephony() ? StringRes.wifi_ap_summary : StringRes.wifi_ap_summary_no_telephony;
            switchPreference.setSummary(res);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        dismissDialogs();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores check changes made by setSwitchCheckedSilently.
        if (programmaticChange) {
            return;
        }
        setSoftApEnabled(isChecked);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false rejects the new value, which keeps the switch in its old state while a
        // dialog or request is pending.
        return changeAllowed;
    }

    @Override
    public void onStartLoading() {
        // The target state is the inverse of the current checked state, since loading starts
        // before the value changes.
        boolean checked = !switchPreference.isChecked();
        WirelessLogUtils.logDebugIfEnabled(TAG, "onStartLoading checked= " + checked);
        HashMap<String, String> eventValues = new HashMap<String, String>();
        eventValues.put("click_softap_switch", String.valueOf(checked));
        UserActionStatistics.reportCommonEvent(context, "2010203", 201020028, eventValues);
        if (programmaticChange) { // Avoid misoperation when this is a programmatic invoking
            changeAllowed = false;
            CommonUtils.stopSwitchLoading(switchPreference);
            return;
        }
        // When the entitlement manager handles the request itself, this code stops the spinner and
        // leaves the flow to it.
        if (checked && TetheringEntitlementManager.tryHandleRequest(DialogConstants.TETHERING_CHANGE_ENABLE_REQUEST, context)) {
            changeAllowed = false;
            CommonUtils.stopSwitchLoading(switchPreference);
            return;
        }
        // Each later check runs only if no earlier one claimed the request. Disabling skips all of
        // them and goes to confirmEnable(false).
        if (checked && tryWaitForP2pIdle()) {
            return;
        }
        if (checked && ViewUtilsKt.isOplusOs33Plus() && startP2pMonitoring()) {
            return;
        }
        confirmEnable(checked);
    }

    @Override
    public void onStopLoading() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
        // Listeners are detached while paused so taps cannot start these flows; resume reattaches
        // them.
        switchPreference.setOnPreferenceChangeListener(null);
        switchPreference.setOnLoadingStateChangedListener(null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        switchPreference.setOnPreferenceChangeListener(this);
        switchPreference.setOnLoadingStateChangedListener(this);
        if (wifiManager == null) {
            wifiManager = DeviceCapability.getWifiManager(context);
        }
        SoftApConfiguration config = wifiManager.getSoftApConfiguration();
        // A saved 5 GHz band on a device without 5 GHz support is rewritten to 2 GHz. A running AP
        // then gets a restart intent so the new band applies.
        if (config != null && (config.getBand() == SoftApConfiguration.BAND_5GHZ && FeatureOption.isNotSupport5GBand())) {
            wifiManager.setSoftApConfiguration(TetherUtils.toBuilder(config)
                    .setBand(SoftApConfiguration.BAND_2GHZ).build());
            if ((wifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED)) {
                TetherUtils.sendRestartIntent(WirelessSettingsApp.getAppContext(), SWITCH_FROM_NOT_CARE);
            }
        }
    }

    private final static int SWITCH_FROM_NOT_CARE = 0;

    /**
     * Called once the AP state is known: it stops loading first, then sets the switch without
     * triggering its listeners.
     */
    public void applyCheckedState(boolean checked) {
        updateSwitchState(true);
        setSwitchCheckedSilently(checked);
    }


    /**
     * Static, so one value is shared by all instances and by the static DialogListener. It is set
     * on a button click, then read and reset by the dismiss handlers.
     */
    private static int selectedConflictOption = 0; // User's choice in the conflict dialogs, reported to statistics

    private WifiManager wifiManager = null;

    /**
     * Holds the enabler weakly, so a click that arrives after the enabler has been collected does
     * nothing.
     */
    private static final class DialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            WifiApEnabler enabler = weakEnablerRef.get();
            if (enabler != null) {
                // The values -1 and -2 match the platform's positive and negative dialog button
                // codes.
                if (which == DialogConstants.BUTTON_TYPE_CONFIRM) {
                    selectedConflictOption = DialogConstants.CONFLICT_HANDLE_CHOICE_OPEN_TETHERING;
                    // Clears the background restriction only when a policy manager was cached,
                    // then enables only if the switch is still off.
                    if (enabler.networkPolicyManager != null) {
                        enabler.networkPolicyManager.setRestrictBackground(false);
                    }
                    if (!enabler.switchPreference.isChecked()) {
                        enabler.setSoftApEnabled(true);
                    }
                } else if (which == DialogConstants.BUTTON_TYPE_CANCEL) {
                    selectedConflictOption = DialogConstants.CONFLICT_HANDLE_CHOICE_NOT_OPEN_TETHERING;
                    // Cancel rejects the pending preference change and stops the loading spinner.
                    enabler.changeAllowed = false;
                    CommonUtils.stopSwitchLoading(enabler.switchPreference);
                }
            }
        }

        private final WeakReference<WifiApEnabler> weakEnablerRef;

        public DialogListener(WifiApEnabler enabler) {
            this.weakEnablerRef = new WeakReference<>(enabler);
        }
    }

    private static final class DialogConstants {
        static final int BUTTON_TYPE_CONFIRM = -1;
        static final int BUTTON_TYPE_CANCEL = -2;

        /**
         * Inclusive range used both for the occupy dialog's text and for its statistics value.
         */
        static final int OCAST_CONNECTED_MIN_CONNECTION_STATE = 1;
        static final int OCAST_CONNECTED_MAX_CONNECTION_STATE = 200;

        // Statistics constants
        static final String STATISTICS_KEY_USER_OPTION = "user_option";
        static final String STATISTICS_KEY_CONFLICT_MODULE = "conflict_module";

        static final int CONFLICT_HANDLE_CHOICE_INITIAL_VALUE = 0;
        static final int CONFLICT_HANDLE_CHOICE_OPEN_TETHERING = 1;
        static final int CONFLICT_HANDLE_CHOICE_NOT_OPEN_TETHERING = 2;

        static final String STATISTICS_VALUE_OTHER_MODULE = "1";
        static final String STATISTICS_VALUE_OCAST = "2";

        static final String MODULE_NO_CONFLICT_CODE = "0";
        static final String MODULE_CAR_CONNECT_CODE = "3";
        static final String MODULE_SOCIAL_AUDIO_CODE = "4";

        // Constant for TetheringEntitlementManager service
        static final int TETHERING_CHANGE_ENABLE_REQUEST = 0;

        // ocar
        static final String OCAR_ENTRY_PROVIDERCALL_URI_STR = "content://com.oplus.ocar.OCarEntryProvider";
        static final int RUNNING_MODE_WATCH_MODE_VALUES = 1001;
        static final int RUNNING_MODE_PAD_MODE_VALUES = 1002;
        static final int RUNNING_MODE_ANDROID_AUTO_MODE_VALUES = 1003;
        static final String UCAR_CASTING_STATE = "ucar_casting_state";

        static final String PERSIST_P2P_STATE = "oplus_virtual_p2p_state";

        static final String P2P_STATE_NAME = "o_cast_connection_state";
        static final String SHARE_P2P_STATE = "oshare_p2p_state";
    }

}
