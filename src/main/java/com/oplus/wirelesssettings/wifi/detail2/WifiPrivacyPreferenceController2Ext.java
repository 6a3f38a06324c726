/*
 * Drives the "privacy" menu preference that chooses between a randomized MAC and the device MAC
 * for one saved Wi-Fi network. setWifiEntry loads the WifiConfiguration and the entry flags.
 * displayPreference binds the COUIMenuPreference that updatePreferenceSummary writes to. Picking
 * menu index 1 asks for confirmation in a dialog before macRandomizationSetting is set to 0, while
 * any other pick sets it to 1 at once. Both paths save through WifiManager.updateNetwork, notify
 * WifiAddressController, and drop the connection if the edited network is the current one.
 */
package com.oplus.wirelesssettings.wifi.detail2;

import wifi.DeviceCapability;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.android.settings.core.BasePreferenceController;
import com.android.settings.wifi.details2.WifiPrivacyPreferenceController2;
import com.android.wifitrackerlib.PasspointWifiEntry;
import com.android.wifitrackerlib.WifiEntry;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.preference.COUIMenuPreference;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public class WifiPrivacyPreferenceController2Ext extends BasePreferenceController
        implements Preference.OnPreferenceChangeListener {
    /**
     * Bound in displayPreference. updatePreferenceSummary uses it without a null check, so binding
     * has to happen before updateState runs.
     */
    private COUIMenuPreference menuPreference;
    /**
     * Holds the confirmation dialog while it is open and null otherwise; both dismissListener and
     * dismissDialog clear it.
     */
    private AlertDialog alertDialog;
    private final Context context;
    private final WifiManager wifiManager;
    private WifiConfiguration wifiConfiguration;
    /**
     * Set in setWifiEntry. A Passpoint entry counts as available even without a configuration, and
     * its menu is left disabled.
     */
    private boolean isPasspoint = false;
    /**
     * When true, the menu always shows the device-MAC text with its popup turned off, whatever
     * privacySetting holds.
     */
    private boolean isCalviTo = false;
    /**
     * A value of 0 selects the device-MAC summary and any other value selects the random-MAC
     * summary. It is seeded from the entry and overwritten from the configuration whenever one is
     * loaded.
     */
    private int privacySetting = 1;

    /**
     * Runs after the dialog closes by either button or by back. It re-reads the saved setting, so
     * a cancelled change shows the old value again.
     */
    private final DialogInterface.OnDismissListener dismissListener =
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    updatePreferenceSummary();
                    alertDialog = null;
                }
            };

    public WifiPrivacyPreferenceController2Ext(Context context) {
        super(context, "privacy");
        this.context = context;
        wifiManager = DeviceCapability.getWifiManager(context);
    }

    /**
     * Closes an open dialog so it does not outlive the host screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        dismissDialog();
    }

    private void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiPrivacyPreferenceController2Ext",
                    "Dismiss the dialog.");
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returns false, rejecting the change, when there is no new value or the preference was
        // never bound.
        if (newValue != null && menuPreference != null) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiPrivacyPreferenceController2Ext",
                    "Preference changed " + newValue + ", old = " + menuPreference.getValue());
            // Choosing the value already shown is accepted without writing anything.
            if (newValue.equals(menuPreference.getValue())) {
                return true;
            }
            // Index 1 is the only choice that goes through the dialog, and it leads to setting 0.
            // For example, index 0 applies 1 immediately and then refreshes the summary.
            int index = menuPreference.findIndexOfValue(String.valueOf(newValue));
            if (index == 1) {
                showPrivacyDialog(0);
            } else {
                // The value is applied before the refresh, so updatePreferenceSummary reads the
                // new setting of 1 from the configuration.
                applyMacRandomization(1);
                updatePreferenceSummary();
                WifiPrivacyPreferenceController2.uploadWifiPrivacyMacDcs(context, wifiConfiguration);
            }
            return true;
        }
        return false;
    }

    private void showPrivacyDialog(int randomizationValue) {
        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(context);
        if (FeatureOption.isWizardMode()) {
            builder.setForcePhysicalDimensions(true);
        }
        alertDialog = builder.setTitle(StringRes.privacy_dialog_title)
                .setMessage(StringRes.privacy_dialog_message)
                .setOnDismissListener(dismissListener)
                .setPositiveButton(StringRes.privacy_dialog_positive,
                        (dialog, which) -> {
                            // Only the positive button writes 0; the summary refresh for this path
                            // comes from dismissListener once the dialog closes.
                            applyMacRandomization(0);
                            WifiPrivacyPreferenceController2.uploadWifiPrivacyMacDcs(context, wifiConfiguration);
                        })
                .setNegativeButton(StringRes.cancel, null)
                .create();
        // A touch outside does not close the dialog, but back still cancels it and triggers the
        // dismiss listener.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(true);
        CommonUtils.setIgnoreHomeMenuKey(alertDialog.getWindow(), 1);
        alertDialog.show();
        builder.updateViewAfterShown();
    }

    /**
     * Refresh the preference text.
     */
    private void updatePreferenceSummary() {
        // Without a configuration, the value cached by setWifiEntry, or the default of 1, decides
        // the summary.
        if (wifiConfiguration != null) {
            privacySetting = wifiConfiguration.macRandomizationSetting;
        }
        String summary = privacySetting == 0
                ? context.getString(StringRes.wifi_privacy_device_mac)
                : context.getString(StringRes.wifi_privacy_random_mac);
        if (isCalviTo) {
            String value = context.getString(StringRes.wifi_privacy_device_mac);
            menuPreference.setAssignment(value);
            menuPreference.setValue(value);
            menuPreference.setMenuShowEnabled(false);
        } else {
            menuPreference.setAssignment(summary);
            menuPreference.setValue(summary);
            // Passpoint entries show their summary but cannot be changed.
            menuPreference.setEnabled(!isPasspoint);
        }
        // This check runs last, so it overrides the enabled state set in either branch above.
        if (DeviceCapability.isWifiRandomMacForceDisabled()) {
            menuPreference.setEnabled(false);
        }
    }

    /**
     * With no configuration loaded, nothing is written, logged or disconnected.
     */
    private void applyMacRandomization(int randomizationValue) {
        if (wifiConfiguration != null) {
            wifiConfiguration.macRandomizationSetting = randomizationValue;
            wifiManager.updateNetwork(wifiConfiguration);
            WifiAddressController.Companion.notifyMacRandomizationChanged(context);
            WirelessLogUtils.logDebugIfAllowed("WS_WLAN_WifiPrivacyPreferenceController2Ext",
                    "Change wificonfig " + WirelessLogUtils.maskIfEnabled(wifiConfiguration.SSID)
                            + ", randomizationValue " + randomizationValue);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The connection is dropped only when its network id matches the edited configuration;
            // other saved networks are updated without a disconnect.
            if ((wifiInfo != null) && (wifiInfo.getNetworkId() == wifiConfiguration.networkId)) {
                wifiManager.disconnect();
            }
        }
    }

    /**
     * Set the WifiEntry need to use.
     */
    public void setWifiEntry(WifiEntry wifiEntry) {
        // A null entry keeps the values loaded before.
        if (wifiEntry != null) {
            wifiConfiguration = wifiEntry.getWifiConfiguration();
            isPasspoint = wifiEntry instanceof PasspointWifiEntry;
            isCalviTo = wifiEntry.getMIsCalviTo();
            privacySetting = wifiEntry.getPrivacy();
        }
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        final Preference pref = screen.findPreference(getPreferenceKey());
        if (pref instanceof COUIMenuPreference) {
            menuPreference = (COUIMenuPreference) pref;
            menuPreference.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public int getAvailabilityStatus() {
        // Status depends only on device support for connected MAC randomization, while isAvailable
        // depends on the loaded entry.
        return wifiManager.isConnectedMacRandomizationSupported()
                ? AVAILABLE : CONDITIONALLY_UNAVAILABLE;
    }

    @Override
    public boolean isAvailable() {
        if (isPasspoint) {
            return true;
        } else {
            // A non-Passpoint entry needs a saved configuration before the preference is shown.
            return null != wifiConfiguration;
        }
    }

    @Override
    public void updateState(Preference preference) {
        super.updateState(preference);
        updatePreferenceSummary();
    }

}
