/*
 * Hosts the add-network form as a preference screen, turns a submit into a connect request and
 * closes once the new network is reached. onCreate builds the loading controller and broadcast
 * filter, onActivityCreated wires view model observers, and onCreateView creates the form
 * controller and the toolbar menu. handleSubmitAction stores the submitted configuration in
 * mConfig, and the broadcast receiver and observers compare each later event against it. A
 * matching success runs finishSafely, and a matching failure runs dialogOfFailingConnection, which
 * replaces any shown error dialog. The receiver is registered in onResume and unregistered in
 * onPause.
 */
package com.android.settings.wifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.UserHandle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.wifi.AlertInfo;
import com.android.settings.SettingsActivity;
import com.android.settingslib.wifi.WifiEnterpriseRestrictionUtils;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.wirelesssettings.ApPreferenceRes;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.MenuRes;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.WlanControlKeyboardFragment;
import com.oplus.wirelesssettings.dependent.ViewModelFactory;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.ToastUtils;
import com.oplus.wirelesssettings.utils.ViewUtilsKt;
import com.oplus.wirelesssettings.utils.WifiApiCaller;
import com.oplus.wirelesssettings.utils.WifiReporter;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.detail.ConnectLoadingController;
import wifi.DeviceCapability;
import wifi.config.WifiConfigPreferenceController;
import wifi.connect.WifiConnectViewModel;
import wifi.WifiGlobalManager;

@SuppressLint({"MissingPermission"})
public class AddNetworkFragment extends WlanControlKeyboardFragment implements WifiConfigUiBase2 {
    // Action the receiver handles for per-network connection results; it is added to mFilter only
    // under the condition checked in onCreate.
    public static final String ACTION_DISABLE_ALERT_NETWORKS = "android.net.wifi.DISABLE_ALERT_NETWORKS";
    static final int CANCEL_BUTTON_ID = android.R.id.button2;
    // Intent extra read by successfullyFinish to choose between saving the network through
    // WifiManager and returning it to the caller.
    private static final String EXTRA_SAVE_WHEN_SUBMIT = ":settings:save_when_submit";
    private static final int REQUEST_CODE_WIFI_DPP_ENROLLEE_QR_CODE_SCANNER = 0;
    static final int SUBMIT_BUTTON_ID = 16908313;
    private static final String TAG = "WS_WLAN_AddNetworkFragment";
    // Key under which successfullyFinish places the configuration in the result intent.
    public static final String WIFI_CONFIG_KEY = "wifi_config_key";
    private SettingsActivity mActivity;
    private Button mCancelBtn;
    private Context mContext;
    private IntentFilter mFilter;
    private ConnectLoadingController mLoadingController;
    private Button mSubmitBtn;
    public WifiConfigController2 mUIController;
    private WifiConnectViewModel mViewModel;
    private MenuItem mSubmit = null;
    private MenuItem mCancel = null;
    // Holds the failure dialog currently shown, so at most one exists; it is cleared on confirm,
    // on dismiss, or when a new one replaces it.
    private AlertDialog mWrongkeyDialog = null;
    // Tracks registration so onPause never unregisters a receiver that onResume did not register,
    // since unregisterReceiver throws IllegalArgumentException in that case.
    private boolean mReceiverRegistered = false;
    // Configuration last submitted. It stays null until the first submit that reaches connect, and
    // every incoming result is matched against it so events for other networks are ignored.
    private WifiConfiguration mConfig = null;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            SupplicantState newState;
            int errorCode;
            WifiConfiguration configExtra;
            String action = intent.getAction();
            WirelessLogUtils.logDebugIfEnabled(AddNetworkFragment.TAG, "received action = " + action);
            // A wifi state change closes the screen only when the state extra equals 1; any other
            // value, including the default of 4 when the extra is absent, returns without action.
            if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
                if (IntentUtils.getIntExtra(intent, "wifi_state", 4) != 1) {
                    return;
                }
            } else if (!AddNetworkFragment.ACTION_DISABLE_ALERT_NETWORKS.equals(action)) {
                return;
            } else {
                configExtra = (WifiConfiguration) IntentUtils.getParcelableExtra(intent, "wifiConfiguration");
                if (configExtra == null) {
                    WirelessLogUtils.logDebugIfEnabled(AddNetworkFragment.TAG, "received EXTRA_WIFI_CONFIGURATION is null so return");
                    // The sticky broadcast is removed on both paths so a later registration does
                    // not receive this stale result again.
                    context.removeStickyBroadcastAsUser(intent, UserHandle.ALL);
                    return;
                }
                // The reason defaults to 0 when absent and is passed to dialogOfFailingConnection
                // to choose the message text.
                errorCode = IntentUtils.getIntExtra(intent, "changeReason", 0);
                newState = (SupplicantState) IntentUtils.getParcelableExtra(intent, "newState");
                context.removeStickyBroadcastAsUser(intent, UserHandle.ALL);
                WirelessLogUtils.logDebugIfAllowed(AddNetworkFragment.TAG, "received configExtra =" + WirelessLogUtils.maskIfEnabled(configExtra.SSID) + ", " + configExtra.allowedKeyManagement + ", reason=" + errorCode + " ,state=" + newState);
                // Results for a network other than the one submitted from this screen are dropped.
                if (!WifiApiCaller.INSTANCE.isSameNetwork(AddNetworkFragment.this.mConfig, configExtra)) {
                    return;
                }
                // Any state except COMPLETED counts as a failure and shows the dialog. COMPLETED
                // falls through to finishSafely below.
                if (newState != SupplicantState.COMPLETED) {
                    AddNetworkFragment.this.dialogOfFailingConnection(configExtra.SSID, errorCode);
                    return;
                }
            }
            AddNetworkFragment.this.finishSafely();
        }
    };
    // Routes toolbar taps. Two ids, including menu_cancel, run the cancel path, and two ids,
    // including menu_save, run the submit path. The listener returns false for every item.
    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            if (itemId == 16908332 || itemId == ResourceIds2.menu_cancel) {
                AddNetworkFragment.this.handleCancelAction();
                return false;
            } else if (itemId != 1 && itemId != ResourceIds2.menu_save) {
                return false;
            } else {
                AddNetworkFragment.this.handleSubmitAction();
                return false;
            }
        }
    };

    @Override
    public int getMode() {
        return 1;
    }

    @Override
    public int getMetricsCategory() {
        return 1556;
    }

    // Shows the connection failure dialog for an SSID and reason code. When failureMessageFor
    // returns null for the pair, nothing is shown or reported.
    private void dialogOfFailingConnection(String str, int i) {
        Integer failureMessageFor = WifiConnectViewModel.failureMessageFor(str, i);
        if (failureMessageFor != null) {
            // Surrounding quotes are stripped from the SSID before it is placed into the message
            // string.
            String stripQuotes = WifiApiCaller.INSTANCE.stripQuotes(str);
            String string = getString(failureMessageFor.intValue(), stripQuotes);
            if (!CommonUtils.isRtlLayout()) {
                // Wrap in a left-to-right embedding so the SSID renders in order
                string = "\u202a" + string + (char) 8236;
            }
            WifiReporter.INSTANCE.reportConnectFailure(i);
            // Any earlier failure dialog is dismissed before a new one is built, so repeated
            // failures never stack dialogs.
            AlertDialog dialog = this.mWrongkeyDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            COUIAlertDialogBuilder cOUIAlertDialogBuilder = new COUIAlertDialogBuilder(this.mContext);
            if (FeatureOption.isWizardMode()) {
                cOUIAlertDialogBuilder.setForcePhysicalDimensions(true);
            }
            this.mWrongkeyDialog = cOUIAlertDialogBuilder.setMessage(string).setTitle(StringRes.connect_failure_title).setPositiveButton(StringRes.dialog_ok, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    AddNetworkFragment.this.onWrongKeyDialogConfirmed(dialogInterface, i);
                }
            }).create();
            this.mWrongkeyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The identity check keeps a late dismiss callback from an older dialog from
                    // clearing the reference to a newer one.
                    if (AddNetworkFragment.this.mWrongkeyDialog == dialogInterface) {
                        AddNetworkFragment.this.mWrongkeyDialog = null;
                    }
                }
            });
            this.mWrongkeyDialog.setCanceledOnTouchOutside(false);
            this.mWrongkeyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    return AddNetworkFragment.onWrongKeyDialogKey(dialogInterface, i, keyEvent);
                }
            });
            // The dialog is shown only while the activity is still live. The loading dialog is
            // closed first so it does not sit on top of the error.
            if (!this.mActivity.isFinishing()) {
                this.mLoadingController.dismissDialog();
                this.mWrongkeyDialog.show();
                ViewUtilsKt.setStatusBarAppearance(this.mWrongkeyDialog.getWindow());
                cOUIAlertDialogBuilder.updateViewAfterShown();
                TextView textView = (TextView) this.mWrongkeyDialog.findViewById(16908299);
                if (textView != null) {
                    textView.setBreakStrategy(0);
                }
            }
        }
    }

    // Only drops the reference. The positive button dismisses the dialog itself, and the dismiss
    // listener above then sees a null field.
    private void onWrongKeyDialogConfirmed(DialogInterface dialogInterface, int i) {
        this.mWrongkeyDialog = null;
    }

    // Back key dismisses the dialog
    private static boolean onWrongKeyDialogKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Every other key is left to the dialog's default handling.
        if (i != 4) {
            return false;
        }
        dialogInterface.dismiss();
        return true;
    }

    // Closes both the loading dialog and any failure dialog before finishing, so neither outlives
    // the screen.
    private void finishSafely() {
        this.mLoadingController.dismissDialog();
        AlertDialog dialog = this.mWrongkeyDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        finish();
    }

    private void initOptionsMenu() {
        // Without a toolbar the menu is never inflated, and mSubmit and mCancel stay null.
        if (this.mToolbar != null) {
            this.mToolbar.setTitle(StringRes.add_network);
            this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddNetworkFragment.this.finishSafely();
                }
            });
            WirelessLogUtils.logDebugIfEnabled(TAG, "initOptionsMenu");
            this.mToolbar.inflateMenu(MenuRes.add_network_menu);
            this.mToolbar.setOnMenuItemClickListener(this.mOnMenuItemClickListener);
            // Keeps the two menu items so getSubmit and getCacel can return them to the form
            // controller.
            this.mCancel = this.mToolbar.getMenu().findItem(ResourceIds2.menu_cancel);
            this.mSubmit = this.mToolbar.getMenu().findItem(ResourceIds2.menu_save);
            this.mToolbar.setIsTitleCenterStyle(true);
            this.mToolbar.setNavigationIcon(null);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.mActivity = (SettingsActivity) getActivity();
        this.mContext = getContext();
        SettingsActivity settingsActivity = this.mActivity;
        // When either the activity or the context is missing, none of the fields below are
        // initialised.
        if (settingsActivity != null && this.mContext != null) {
            // A user restricted from configuring or adding wifi networks leaves the screen at
            // once.
            if (!WifiEnterpriseRestrictionUtils.isConfigWifiAllowed(this.mContext) || !WifiEnterpriseRestrictionUtils.isAddWifiConfigAllowed(this.mContext)) {
                finish();
                return;
            }
            settingsActivity.getWindow().setSoftInputMode(3);
            this.mLoadingController = new ConnectLoadingController(this.mContext, getLifecycle());
            this.mFilter = new IntentFilter();
            this.mFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            // The alert action is registered only when isConnectionErrCheckEnable is false, so
            // otherwise connection failures arrive only through the view model's dialog data.
            if (!WifiGlobalManager.Companion.getInstance().isConnectionErrCheckEnable()) {
                this.mFilter.addAction(ACTION_DISABLE_ALERT_NETWORKS);
            }
            // The loading controller is passed to setConfigurationChangedListener.
            setConfigurationChangedListener(this.mLoadingController);
            addPreferencesFromResource(ApPreferenceRes.add_network_preferences);
            // After a recreation, a preference dialog fragment left from before may still be
            // attached under this tag, so it is dismissed.
            DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The view model is scoped to this fragment. Every observer is tied to the view lifecycle,
        // so no callback runs after the view is destroyed.
        this.mViewModel = new ViewModelProvider(this, ViewModelFactory.getInstance(this.mActivity.getApplication())).get(WifiConnectViewModel.class);
        this.mViewModel.getConnectResult().observe(getViewLifecycleOwner(), new Observer() {

            @Override
            public final void onChanged(Object obj) {
                AddNetworkFragment.this.onConnectStatusChanged((Integer) obj);
            }
        });
        this.mViewModel.getSaveResult().observe(getViewLifecycleOwner(), new Observer() {

            @Override
            public final void onChanged(Object obj) {
                AddNetworkFragment.this.onSaveStatusChanged((Integer) obj);
            }
        });
        this.mViewModel.getDialogLiveData().observe(getViewLifecycleOwner(), new Observer() {

            @Override
            public final void onChanged(Object obj) {
                AddNetworkFragment.this.onConnectFailed((AlertInfo) obj);
            }
        });
        this.mViewModel.getConfigLiveData().observe(getViewLifecycleOwner(), new Observer() {

            @Override
            public final void onChanged(Object obj) {
                AddNetworkFragment.this.onConnectSucceeded((WifiConfiguration) obj);
            }
        });
        this.mViewModel.getSatelliteNetworkLive().observe(getViewLifecycleOwner(), new Observer() {

            @Override
            public final void onChanged(Object obj) {
                AddNetworkFragment.this.onSatelliteNetworkChanged((Boolean) obj);
            }
        });
        this.mViewModel.observeWlanState(getLifecycle(), this.mActivity, null);
    }

    private void onConnectStatusChanged(Integer num) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "update connected status:" + num);
        // Only status 2 is treated as a connect failure here. It shows a toast and releases the
        // loading dialog so the user can retry.
        if (num.intValue() == 2) {
            ToastUtils.showToast(this.mActivity, StringRes.connect_failed_toast);
            this.mLoadingController.dismissDialog();
        }
    }

    private void onSaveStatusChanged(Integer num) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "update saved status:" + num);
        // Only save status 1 is handled. It shows a toast and closes the loading dialog.
        if (num.intValue() == 1) {
            ToastUtils.showToast(this.mActivity, StringRes.save_failed_toast);
            this.mLoadingController.dismissDialog();
        }
    }

    private void onConnectFailed(AlertInfo alertInfo) {
        wifiConnectFail(alertInfo);
    }

    private void onConnectSucceeded(WifiConfiguration wifiConfiguration) {
        wifiConnectSuccess(wifiConfiguration);
    }

    private void onSatelliteNetworkChanged(Boolean bool) {
        // A true value closes the screen. False is ignored.
        if (bool.booleanValue()) {
            finishSafely();
        }
    }

    private void wifiConnectFail(AlertInfo alertInfo) {
        // A null alert, or one for another network than mConfig, is ignored.
        if (alertInfo != null && WifiApiCaller.INSTANCE.isSameNetwork(this.mConfig, alertInfo.getConfiguration())) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "onWifiConnectFail: " + WirelessLogUtils.maskIfEnabled(alertInfo.getName()) + ", " + alertInfo.getReason());
            dialogOfFailingConnection(alertInfo.getName(), alertInfo.getReason());
        }
    }

    private void wifiConnectSuccess(WifiConfiguration wifiConfiguration) {
        // Finishes only when the connected configuration matches the one submitted here.
        if (wifiConfiguration != null && WifiApiCaller.INSTANCE.isSameNetwork(this.mConfig, wifiConfiguration)) {
            finishSafely();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        // The controller is built after super.onCreateView so that getPreferenceScreen returns the
        // inflated screen.
        this.mUIController = new WifiConfigPreferenceController(this, getPreferenceScreen(), null, getMode());
        // The menu is set up before enableSubmitIfAppropriate runs, so the submit item already
        // exists when the controller asks for it.
        initOptionsMenu();
        this.mUIController.enableSubmitIfAppropriate();
        return onCreateView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When wifi editing is disabled for business use, the screen finishes without registering
        // the receiver.
        if (!DeviceCapability.isWifiEditDisabledForBusiness()) {
            this.mUIController.showSecurityFields(false, true);
            this.mActivity.registerReceiver(this.mReceiver, this.mFilter);
            this.mReceiverRegistered = true;
            this.mUIController.refreshUi();
            return;
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is reset before unregistering, so a repeated onPause does nothing.
        if (this.mReceiverRegistered) {
            this.mReceiverRegistered = false;
            this.mActivity.unregisterReceiver(this.mReceiver);
        }
    }

    @Override
    public void dispatchSubmit() {
        handleSubmitAction();
    }

    // Submits the form. It returns early while a connect is already in progress, which stops
    // double submission from repeated taps.
    void handleSubmitAction() {
        if (this.mLoadingController.isDialogShowing()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "is loading");
            return;
        }
        WifiConfiguration config = this.mUIController.getConfig();
        // When the device is already connected to this exact configuration, the screen just closes
        // without connecting again.
        if (this.mViewModel.isConnectedTo(true, config)) {
            finishSafely();
        } else if (!this.mUIController.isEapAirplaneModeOrNoSimCard(config)) {
            // Stored before connecting, because the receiver and the observers match every
            // incoming result against it.
            this.mConfig = config;
            this.mViewModel.connect(config, null, 1);
            this.mLoadingController.setCancelConnect(false);
            // If the user cancels the loading dialog, the callback forgets the network that was
            // just submitted.
            this.mLoadingController.showDialog(config, new ConnectLoadingController.ConnectCallback() {

                @Override
                public final void onCancel(WifiConfiguration wifiConfiguration) {
                    AddNetworkFragment.this.onConnectCanceled(wifiConfiguration);
                }
            });
            // The keyboard is hidden so it does not cover the loading dialog.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(this.mActivity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }

    private void onConnectCanceled(WifiConfiguration wifiConfiguration) {
        this.mViewModel.forget(wifiConfiguration);
    }

    // Cancel finishes the host activity directly, skipping finishSafely and its dialog cleanup.
    void handleCancelAction() {
        Activity activity = getActivity();
        activity.setResult(0);
        activity.finish();
    }

    @Override
    public void setTitle(int i) {
        getActivity().setTitle(i);
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        getActivity().setTitle(charSequence);
    }

    @Override
    public Button getSubmitButton() {
        return this.mSubmitBtn;
    }

    // This form has no forget button, so this returns null and setForgetButton below does nothing.
    @Override
    public Button getForgetButton() {
        return null;
    }

    @Override
    public Button getCancelButton() {
        return this.mCancelBtn;
    }

    @Override
    public void setSubmitButton(CharSequence charSequence) {
        this.mSubmitBtn.setText(charSequence);
    }

    @Override
    public void setForgetButton(CharSequence charSequence) {
    }

    @Override
    public void setCancelButton(CharSequence charSequence) {
        this.mCancelBtn.setText(charSequence);
    }

    @Override
    public WifiConfigController2 getController() {
        return this.mUIController;
    }

    @Override
    public MenuItem getSubmit() {
        return this.mSubmit;
    }

    // The member name is kept as declared by the interface; it returns the cancel menu item from
    // initOptionsMenu, or null when no toolbar was present.
    @Override
    public MenuItem getCacel() {
        return this.mCancel;
    }

    // Ends the screen with a configuration. When the save-on-submit extra is absent or false, or
    // the configuration is null, the configuration is returned in the result intent under
    // WIFI_CONFIG_KEY. Otherwise WifiManager saves it first.
    private void successfullyFinish(WifiConfiguration wifiConfiguration) {
        Activity activity = getActivity();
        if (!activity.getIntent().getBooleanExtra(EXTRA_SAVE_WHEN_SUBMIT, false) || wifiConfiguration == null) {
            Intent intent = new Intent();
            intent.putExtra(WIFI_CONFIG_KEY, wifiConfiguration);
            activity.setResult(-1, intent);
            activity.finish();
            return;
        }
        WifiManager.ActionListener listener = new WifiManager.ActionListener() {

            @Override
            public void onSuccess() {
                Activity hostActivity = activity;
                // The save callback may arrive after the activity has started finishing, so result
                // and finish are applied only while it is still live.
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    activity.setResult(-1);
                    activity.finish();
                }
            }

            @Override
            public void onFailure(int i) {
                Activity hostActivity = activity;
                // On a failed save the user sees a toast, and the activity finishes without
                // setting a result.
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    Toast.makeText(activity, StringRes.save_failed_toast, 0).show();
                    activity.finish();
                }
            }
        };
        WifiManager wifiManager = activity.getSystemService(WifiManager.class);
        wifiManager.save(wifiConfiguration, listener);
    }
}
