/*
 * Intercepts the skip action in the Wi-Fi setup wizard while no Wi-Fi is connected.
 * hookSkipMenuClick first decides whether the device must be forced onto a network and, if so,
 * shows a non-cancelable notice. Otherwise it may show a data-charges tips dialog whose positive
 * button calls the owner's onSkipClicked. Both decisions read feature flags, system properties,
 * secure settings and telephony state at click time. The constructor registers the controller as a
 * lifecycle observer of the owner and reads a device-lock extra that decides whether the skip
 * button is hidden.
 */
package com.oplus.wirelesssettings.wifi.controller;

import app.valreria.settings.WifiSetUpWizardSettings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.TelephonyUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

/**
 * Contains logic of operator for WifiSetUpWizardSettings.
 */
public class WifiSetupOperatorController implements LifecycleObserver {
    private static final String TAG = "WS_WLAN_WifiSetupOperatorController";

    /**
     * Built the first time the tips dialog is needed and reused after that; it is cleared only
     * when the owner is destroyed.
     */
    private AlertDialog dialog = null;

    private WifiSetUpWizardSettings owner;
    private boolean isOplusDeviceLock;

    public WifiSetupOperatorController(WifiSetUpWizardSettings owner, Intent intent) {
        this.owner = owner;
        owner.getLifecycle().addObserver(this);

        isOplusDeviceLock = IntentUtils.getBooleanExtra(intent, "oplusDeviceLock", false);
        WirelessLogUtils.logDebugIfEnabled(TAG, "mIsOplusDeviceLock= " + isOplusDeviceLock);
    }

    private void showDataChargesTipsDialog(Activity activity) {
        if (activity == null) {
            return;
        }

        // Handles three cases. If the dialog is already on screen, only a log is written. If it
        // was built but is hidden, the same instance is shown again. If it was never built, it is
        // built and shown.
        if (dialog != null && dialog.isShowing()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "Bootup Wizard Tips Dialog is showing now!");
        } else if (dialog != null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "Bootup Wizard Tips Dialog is already initialized!");
            dialog.show();
        } else {
            WirelessLogUtils.logDebugIfEnabled(TAG, "Bootup Wizard Tips Dialog is initializing!");

            // Only the positive button carries the skip through to the owner. The negative one
            // just logs, leaving the user on the wizard page.
            dialog = new COUIAlertDialogBuilder(activity)
                    .setTitle(activity.getString(StringRes.DATA_CHARGES_TIPS_TITLE))
                    .setMessage(StringRes.DATA_CHARGES_TIPS_MESSAGE)
                    .setPositiveButton(StringRes.DATA_CHARGES_TIPS_POSITIVE, this::onDialogPositiveClick)
                    .setNegativeButton(StringRes.DATA_CHARGES_TIPS_NEGATIVE, (di, i) -> onDialogNegativeClick(di, i))
                    .show();

        }

    }

    private boolean isForcedConnectNetwork() {
        // Forced connection applies only on builds with one of the special-mode features.
        // Otherwise it returns false without reading properties, settings or telephony.
        if (!isSpecialModeEnabled()) {
            return false;
        }

        final boolean isFinishFactoryMode = SystemProperties.getInt("ro.oplus.internet.force.connect", 0) == 1;
        final boolean isSkipForcedNetwork = FeatureOption.isSupportForcedConnectNetwork() &&
                Settings.Secure.getInt(WirelessSettingsApp.getAppContext().getContentResolver(), "skip_forced_connect_network", 0) == 1;
        WirelessLogUtils.logDebugIfEnabled(TAG, "isForcedConnectNetwork: isFinishFactoryMode = " + isFinishFactoryMode +
                ", isSkipForcedNetwork = " + isSkipForcedNetwork);
        // The order matters because of short-circuiting. The SIM and mobile-data check, which may
        // write the intercept record, runs only when the property is 1 and the skip setting is not
        // 1. Example: property 1, skip setting 0 and no active SIM gives true, so the
        // forced-connect dialog blocks the skip.
        return isFinishFactoryMode && !isSkipForcedNetwork && !isSimCardActiveAndMobileDataOn();
    }

    private boolean isSimCardActiveAndMobileDataOn() {
        boolean isSimCardActive = TelephonyUtils.hasActiveSubscription(WirelessSettingsApp.getAppContext());
        boolean isSimCardInService = TelephonyUtils.isSim1InService(WirelessSettingsApp.getAppContext());
        boolean isMobileDataOn = TelephonyUtils.isMobileDataEnabledWithSim(WirelessSettingsApp.getAppContext());
        // All three conditions must hold. When any fails, the first failing one, checked in the
        // order active SIM, in service, mobile data, picks the recorded type 0, 1 or 2.
        boolean isSimCardActiveAndMobileDataOn = isSimCardActive && isSimCardInService && isMobileDataOn;
        if (!isSimCardActiveAndMobileDataOn) {
            int interceptType;
            if (!isSimCardActive) {
                interceptType = 0; //sim卡不存在
            } else if (!isSimCardInService) {
                interceptType = 1;
            } else if (!isMobileDataOn) {
                interceptType = 2; //数据流量没开
            } else {
                interceptType = -1;
            }
            WirelessLogUtils.logDebugIfEnabled(TAG, "isSimCardActiveAndMobileDataOn: interceptType = " + interceptType);
            recordInterceptSkipAction(interceptType);
        }
        return isSimCardActiveAndMobileDataOn;
    }

    private boolean isSupportDataChargesTips() {
        int phoneId = TelephonyUtils.getDefaultPhoneId();
        WirelessLogUtils.logDebugIfEnabled(TAG, "phoneId = " + phoneId);

        // Only phone ids 0 and 1 are checked against the feature flag; any other id disables the
        // tips.
        boolean isSupportDataChargesTips = (phoneId == 0 || phoneId == 1) && FeatureOption.isSupportDataChargesTips(phoneId);
        WirelessLogUtils.logDebugIfEnabled(TAG, "isSupportDataChargesTips: featureSupport = " + isSupportDataChargesTips);
        // Tips are excluded in special mode, while forced connect requires it, so the two dialogs
        // are never both candidates for the same click.
        return isSupportDataChargesTips && !isSpecialModeEnabled();
    }

    private boolean isSpecialModeEnabled() {
        return FeatureOption.isSupportForcedConnectNetwork() || FeatureOption.isSupportForcedConnectNetworkAndDisableSecretCode();
    }

    private void onDialogPositiveClick(DialogInterface di, int i) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "Bootup Wizard Tips Dialog Positvie Click!");
        owner.onSkipClicked();
    }

    private static void onDialogNegativeClick(DialogInterface di, int i) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "Bootup Wizard Tips Dialog Negative Click!");
    }

    private static void dismissDialog(DialogInterface di, int i) {
        di.dismiss();
    }

    private void recordInterceptSkipAction(int interceptType) {
        // -1 means nothing has been recorded, so the first recorded type is kept. Example: a first
        // call with type 1 stores 1, and a later call with type 2 only logs and returns.
        final int hasRecordIntercept = SettingsUtils.getPreferenceInt(WirelessSettingsApp.getAppContext(), "is_record_wlan_forbid_skip", -1);
        if (hasRecordIntercept != -1) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "recordInterceptSkipAction: has record intercept skip action ");
            return;
        }
        if (interceptType == 0 || interceptType == 1 || interceptType == 2) {
            SettingsUtils.putPreferenceInt(WirelessSettingsApp.getAppContext(), "is_record_wlan_forbid_skip", interceptType);
            WirelessLogUtils.logDebugIfEnabled(TAG, "recordInterceptSkipAction: record intercept skip action, type = " + interceptType);
        }
    }


    private void showForcedConnectDialog(Context context) {
        COUIAlertDialogBuilder forcedConnectDialog = new COUIAlertDialogBuilder(context);
        forcedConnectDialog.setTitle(StringRes.FORCED_CONNECT_TITLE)
                .setMessage(StringRes.FORCED_CONNECT_MESSAGE)
                .setPositiveButton(StringRes.FORCED_CONNECT_POSITIVE, (di, i) -> dismissDialog(di, i));
        // Not cancelable, so the single positive button is the only way out. It dismisses the
        // dialog and leaves the wizard where it was.
        forcedConnectDialog.setCancelable(false).show();
    }

    /**
     * Hooks the skip menu click on the activity.
     *
     * @return true if the click was intercepted by a dialog.
     */
    public boolean hookSkipMenuClick(Activity activity) {
        // Once Wi-Fi is connected no dialog appears and false is returned. Forced connect is
        // checked first, so it wins over the tips.
        if (!owner.isConnected()) {
            if (isForcedConnectNetwork()) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "hookSkipMenuClick: show forced connect network dialog.");
                showForcedConnectDialog(activity);
                return true;
            }

            if (isSupportDataChargesTips()) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "hookSkipMenuClick: show data charges tips dialog.");
                showDataChargesTipsDialog(activity);
                return true;
            }
        }
        return false;
    }

    /**
     * Add visibility logic for the button on this activity.
     *
     * @param skip Skip button.
     */
    public void applyDeviceLockVisibility(COUIButton skip) {
        // Only ever hides the button; when the flag is false, the existing visibility is left
        // unchanged.
        if (isOplusDeviceLock) {
            skip.setVisibility(View.GONE);
        }
    }

    /**
     * Called on the owner's ON_DESTROY. Dismissing and dropping the cached dialog keeps it from
     * outliving the activity it was built with.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onResume() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
