/*
 * Presents the hotspot's connectivity page: the list of connected clients, the maximum number of
 * devices, a traffic limit, and a link to the blocked-device list. A view model does the Wi-Fi
 * work off the main thread and publishes the soft AP configuration and the connected clients
 * through LiveData, which this fragment observes in onActivityCreated to rebuild its preferences
 * and summaries. The max-devices choice goes back to the view model, while the traffic limit is
 * written straight to Settings.System and a content observer refreshes its summary. Tapping a
 * client opens a disconnect dialog that blocks that client through the view model. Each dialog's
 * reference and showing flag are shared by its show method, its dismiss listener and the folding
 * and multi-window handlers, which dismiss a dialog and then re-show it.
 */
package com.oplus.wirelesssettings.wifi.cm;

import wifi.DeviceCapability;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.MacAddress;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;

import com.android.settings.SettingsPreferenceFragment;
import com.android.settingslib.utils.ThreadUtils;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.picker.COUINumberPicker;
import com.garberex.appcompat.poplist.PreciseClickHelper;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.garberex.appcompat.preference.COUIPreference;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.oplus.wirelesssettings.ArrayRes;
import com.oplus.wirelesssettings.LayoutRes;
import com.oplus.wirelesssettings.PluralRes;
import com.oplus.wirelesssettings.PreferenceXmlResources;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.StyleRes;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.SatelliteManager;
import com.oplus.wirelesssettings.utils.TelephonyUtils;
import com.oplus.wirelesssettings.utils.WirelessActivityManager;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.tether.TetherViewModelFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import oplus.net.wifi.HotspotClient;

/**
 * Implements the satellite listener so the page can close itself; it is registered in onStart and
 * removed in onStop.
 */
public class WifiApConnectivityFragment extends SettingsPreferenceFragment implements SatelliteManager.SatelliteStateChangeListener {
    private static final String PREF_KEY_BLACK_LIST = "wifi_ap_black_list";
    private static final String PREF_KEY_CONNECTED_USERS = "wifi_ap_connected_user";
    private static final String PREF_KEY_MAX_DEVICES_CONNECT = "wifi_ap_max_devices_connect_config";
    private static final String PREF_KEY_TRAFFIC_LIMIT_CONFIG = "wifi_ap_traffic_limit_config";
    /**
     * Settings.System key that holds a 1-based index into trafficLimitEntries; readers treat a
     * missing value or any value outside 1..9 as 9, so a stored 3 selects entries[2].
     */
    private static final String PREF_KEY_TRAFFIC_LIMIT_VALUE = "wifi_ap_traffic_limit";
    private static final String logTag = "WS_WLAN_WifiApConnectivityManager";
    /**
     * Captured in onCreate; if it is null there, onCreate skips all of its setup.
     */
    Context context;
    private WifiApConnectivityViewModel viewModel;
    private DisconnectDialogHandler handler;
    private COUINumberPicker maxDevicesPicker;
    private COUINumberPicker trafficLimitPicker;
    /**
     * Display labels for the traffic-limit picker, loaded in onCreate; picker index equals stored
     * value minus one, and index 8 is the fallback entry.
     */
    String[] trafficLimitEntries;
    /**
     * Labels for device counts 1..10, looked up with count minus one, so a count of 4 shows
     * entries[3].
     */
    String[] maxDevicesEntries;
    private AlertDialog trafficLimitDialog;
    private AlertDialog maxDevicesDialog;
    private WifiManager wifiManager;
    private boolean hasResumed = false;
    private COUIPreferenceCategory connectedUsersCategory = null;
    /**
     * Tracks whether connectedUsersCategory is currently on the screen, so it is added only once
     * and can be removed again when the list empties.
     */
    private boolean categoryAdded = false;
    private AlertDialog disconnectDialog = null;
    /**
     * Client the disconnect dialog refers to; onCreate sets a blank ApPreference and
     * onClientClicked replaces it with the tapped row.
     */
    private ApPreference selectedPreference = null;
    private COUIJumpPreference blackListPreference = null;
    COUIPreference maxDevicesPreference = null;
    COUIPreference trafficLimitPreference = null;
    /**
     * Current client limit, normalized to 1..10 by updateSoftApConfig and overwritten when the
     * picker is confirmed.
     */
    int maxDevicesConnect = 0;
    /**
     * Views from the last precise click, kept so the folding observer can re-show a dialog without
     * a new click.
     */
    private View trafficLimitView;
    private View maxDevicesView;
    /**
     * Guards against opening a second copy of a picker dialog; only the dismiss listeners clear
     * them.
     */
    private boolean trafficLimitDialogShowing = false;
    private boolean maxDevicesDialogShowing = false;
    // Re-shows whichever dialog is open after the folding mode changes.
    private ContentObserver foldingModeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange) {
            // Checks run in a fixed order (max devices, then traffic limit, then disconnect), so
            // only one dialog is re-shown per change.
            if (WifiApConnectivityFragment.this.maxDevicesDialog != null && WifiApConnectivityFragment.this.maxDevicesDialog.isShowing()) {
                // The picker position is read before dismissing so the user's unconfirmed choice
                // survives; -1 tells the show method to fall back to the stored value.
                final int savedValue = WifiApConnectivityFragment.this.maxDevicesPicker != null ? WifiApConnectivityFragment.this.maxDevicesPicker.getValue() : -1;
                // Dismissing runs onMaxDevicesDialogDismissed, which clears
                // maxDevicesDialogShowing; without that, showMaxDevicesDialog would return early
                // after the 300 ms delay.
                WifiApConnectivityFragment.this.maxDevicesDialog.dismiss();
                ThreadUtils.getUiThreadHandler().postDelayed(new Runnable() {

                    public void run() {
                        WifiApConnectivityFragment wifiApConnectivityFragment = WifiApConnectivityFragment.this;
                        wifiApConnectivityFragment.showMaxDevicesDialog(wifiApConnectivityFragment.maxDevicesView, -1, -1, savedValue);
                    }
                }, 300);
            } else if (WifiApConnectivityFragment.this.trafficLimitDialog == null || !WifiApConnectivityFragment.this.trafficLimitDialog.isShowing()) {
                if (WifiApConnectivityFragment.this.isDisconnectDialogShowing()) {
                    // The dismiss listener nulls disconnectDialog, so the delayed call builds a
                    // fresh dialog for the same selectedPreference.
                    WifiApConnectivityFragment.this.disconnectDialog.dismiss();
                    ThreadUtils.getUiThreadHandler().postDelayed(new Runnable() {

                        public void run() {
                            // The fragment may have been detached during the 300 ms delay, and
                            // building a dialog then would need a detached context.
                            if (WifiApConnectivityFragment.this.isAdded()) {
                                WifiApConnectivityFragment.this.showDisconnectDialog();
                            }
                        }
                    }, 300);
                }
            } else {
                final int savedValue2 = WifiApConnectivityFragment.this.trafficLimitPicker != null ? WifiApConnectivityFragment.this.trafficLimitPicker.getValue() : -1;
                WifiApConnectivityFragment.this.trafficLimitDialog.dismiss();
                ThreadUtils.getUiThreadHandler().postDelayed(new Runnable() {

                    public void run() {
                        WifiApConnectivityFragment wifiApConnectivityFragment = WifiApConnectivityFragment.this;
                        wifiApConnectivityFragment.showTrafficLimitDialog(wifiApConnectivityFragment.trafficLimitView, -1, -1, savedValue2);
                    }
                }, 300);
            }
        }
    };
    /**
     * Registered in onResume and removed in onPause, so the summary follows the setting only while
     * the page is in the foreground, including writes made by onTrafficLimitConfirmed; its Handler
     * uses the looper of the thread that builds the fragment.
     */
    ContentObserver trafficLimitObserver = new ContentObserver(new Handler()) {

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange) {
            WirelessLogUtils.logDebugIfEnabled(logTag, "mTrafficLimitObserver changed");
            WifiApConnectivityFragment.this.updateTrafficLimitSummary();
        }
    };

    /**
     * Delays re-showing the disconnect dialog; the weak reference means a pending message does not
     * keep the fragment alive.
     */
    private static class DisconnectDialogHandler extends Handler {
        private final WeakReference<WifiApConnectivityFragment> fragmentRef;

        private DisconnectDialogHandler(WifiApConnectivityFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WifiApConnectivityFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                FragmentActivity activity = fragment.getActivity();
                // Only message 0 is handled, and only when the fragment is visible, its activity
                // is alive, and no disconnect dialog is already up, so a late message after
                // teardown does nothing.
                if (activity != null && fragment.isVisible() && !activity.isFinishing() && !activity.isDestroyed() && msg.what == 0 && !fragment.isDisconnectDialogShowing()) {
                    fragment.showDisconnectDialog();
                }
            }
        }
    }

    /**
     * The view model is scoped to this fragment's ViewModelStore and created through the shared
     * factory for the application.
     */
    private WifiApConnectivityViewModel createViewModel(Activity activity) {
        return new ViewModelProvider(this, TetherViewModelFactory.getInstance(activity.getApplication())).get(WifiApConnectivityViewModel.class);
    }

    private boolean isDisconnectDialogShowing() {
        Dialog dialog = this.disconnectDialog;
        return dialog != null && dialog.isShowing();
    }

    private void dismissDisconnectDialog() {
        if (isDisconnectDialogShowing()) {
            this.disconnectDialog.dismiss();
        }
    }

    /**
     * Disconnecting is done by blocking the client, so confirming adds its MAC to the block list.
     */
    private void onDisconnectConfirmed(DialogInterface dialog, int which) {
        blockClient();
    }

    /**
     * Clearing the reference makes the next showDisconnectDialog build a new dialog with the
     * current client's name.
     */
    private void onDisconnectDialogDismissed(DialogInterface dialog) {
        this.disconnectDialog = null;
    }

    private void onMaxDevicesConfirmed(DialogInterface dialog, int which) {
        // The max-devices picker range is 1..10, so its value is the count itself; for example
        // picker 4 shows entries[3] and sends setMaxClients(4).
        this.maxDevicesConnect = this.maxDevicesPicker.getValue();
        WirelessLogUtils.logDebugIfEnabled(logTag, "onPositiveButtonClick: mMaxDevicesConnect=" + this.maxDevicesConnect);
        // The summary is set at once, without waiting for the view model to post a new
        // configuration.
        this.maxDevicesPreference.setAssignment(this.maxDevicesEntries[this.maxDevicesConnect - 1]);
        WifiApConnectivityViewModel wifiApConnectivityViewModel = this.viewModel;
        if (wifiApConnectivityViewModel != null) {
            wifiApConnectivityViewModel.setMaxClients(this.maxDevicesConnect);
        }
    }

    private void onMaxDevicesDialogDismissed(DialogInterface dialog) {
        this.maxDevicesDialogShowing = false;
        this.maxDevicesDialog = null;
    }

    private void onTrafficLimitConfirmed(DialogInterface dialog, int which) {
        // Default 9 is used when the setting has never been written.
        int oldTrafficLimit = Settings.System.getInt(this.context.getContentResolver(), PREF_KEY_TRAFFIC_LIMIT_VALUE, 9);
        // The picker is 0-based while the stored value is 1-based, so picker index 2 stores 3.
        int newTrafficLimit = this.trafficLimitPicker.getValue() + 1;
        WirelessLogUtils.logDebugIfEnabled(logTag, "trafficLimit new: " + newTrafficLimit + ", old: " + oldTrafficLimit);
        // Writing only on change avoids waking trafficLimitObserver when the value is the same.
        if (newTrafficLimit != oldTrafficLimit) {
            Settings.System.putInt(this.context.getContentResolver(), PREF_KEY_TRAFFIC_LIMIT_VALUE, newTrafficLimit);
        }
        HashMap map = new HashMap<>();
        // The statistics map carries the displayed entry text, not the stored number.
        map.put("softap_cm_traffic_limmit_value", this.trafficLimitEntries[this.trafficLimitPicker.getValue()]);
        UserActionStatistics.reportCommonEvent(this.context, "2010203", 201020311, map);
    }

    private void onTrafficLimitDialogDismissed(DialogInterface dialog) {
        this.trafficLimitDialogShowing = false;
        this.trafficLimitDialog = null;
    }

    /**
     * The preference is stored first because showDisconnectDialog reads the client name from it.
     */
    private void onClientClicked(ApPreference preference, View v) {
        this.selectedPreference = preference;
        showDisconnectDialog();
        UserActionStatistics.reportCommonEvent(this.context, "2010203", 201020308, null);
    }

    /**
     * Does nothing until the view model exists and a client has been selected; the block itself
     * runs on the view model's worker thread.
     */
    private void blockClient() {
        WifiApConnectivityViewModel wifiApConnectivityViewModel = this.viewModel;
        if (wifiApConnectivityViewModel != null && this.selectedPreference != null) {
            WirelessLogUtils.logDebugIfEnabled(logTag, "blockClient()");
            wifiApConnectivityViewModel.blockClient(this.selectedPreference.getConnectedClient());
        }
    }

    private void showDisconnectDialog() {
        // An existing, undismissed dialog is only shown again; a new one uses the client name, or
        // the unknown-device label when the name is empty, in both title and message.
        if (this.disconnectDialog == null) {
            String clientName = this.selectedPreference.getConnectedClient().name;
            this.disconnectDialog = new COUIAlertDialogBuilder(this.context, StyleRes.dialog_theme).setTitle(getString(StringRes.wifi_ap_disconnect_title, TextUtils.isEmpty(clientName) ? getString(StringRes.wifi_ap_unknown_device) : clientName)).setMessage(getString(StringRes.wifi_ap_disconnect_message, TextUtils.isEmpty(clientName) ? getString(StringRes.wifi_ap_unknown_device) : clientName)).setNeutralButton(getString(StringRes.wifi_ap_disconnect_button), new DialogInterface.OnClickListener() {

                public final void onClick(DialogInterface dialogInterface, int which) {
                    WifiApConnectivityFragment.this.onDisconnectConfirmed(dialogInterface, which);
                }
            }).setNegativeButton(getString(StringRes.cancel), null).setOnDismissListener(new DialogInterface.OnDismissListener() {

                public final void onDismiss(DialogInterface dialogInterface) {
                    WifiApConnectivityFragment.this.onDisconnectDialogDismissed(dialogInterface);
                }
            }).show();
        } else if (!this.disconnectDialog.isShowing()) {
            this.disconnectDialog.show();
        }
    }

    /**
     * Dismisses now and re-shows 100 ms later through the handler; removing pending message 0
     * first folds rapid repeated calls into a single re-show, and the dismissal nulls the
     * reference so a new dialog is built.
     */
    private void postDisconnectDialog() {
        dismissDisconnectDialog();
        this.handler.removeMessages(0);
        Handler handler2 = this.handler;
        handler2.sendMessageDelayed(handler2.obtainMessage(0), 100);
    }

    private void showMaxDevicesDialog(View v, int x, int y, int value) {
        // Skipped when detached or when a copy is already open, so repeated clicks open one
        // dialog.
        if (!isAdded() || this.maxDevicesDialogShowing) {
            return;
        }
        View v2 = LayoutInflater.from(this.context).inflate(LayoutRes.number_picker_dialog, null);
        this.maxDevicesPicker = (COUINumberPicker) v2.findViewById(ResourceIds2.number_picker);
        this.maxDevicesPicker.setHasBackground(true);
        // The 1..10 range matches maxDevicesEntries indexed by count minus one.
        this.maxDevicesPicker.setMinValue(1);
        this.maxDevicesPicker.setMaxValue(10);
        // A value other than -1 comes from the folding re-show and restores the unconfirmed
        // selection.
        if (value != -1) {
            this.maxDevicesPicker.setValue(value);
        } else {
            this.maxDevicesPicker.setValue(this.maxDevicesConnect);
        }
        this.maxDevicesPicker.setDisplayedValues(this.maxDevicesEntries);
        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(this.context, StyleRes.dialog_theme);
        builder.setTitle(getString(StringRes.wifi_ap_max_devices_title));
        builder.setPositiveButton(StringRes.dialog_ok, new DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface dialogInterface, int which) {
                WifiApConnectivityFragment.this.onMaxDevicesConfirmed(dialogInterface, which);
            }
        });
        builder.setNegativeButton(StringRes.dialog_cancel, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public final void onDismiss(DialogInterface dialogInterface) {
                WifiApConnectivityFragment.this.onMaxDevicesDialogDismissed(dialogInterface);
            }
        });
        builder.setView(v2);
        this.maxDevicesDialog = builder.create();
        this.maxDevicesDialog.show();
        // These run after show() because they work on the dialog as it is shown.
        builder.updateViewAfterShown();
        CommonUtils.postAdjustDialogLayout(this.maxDevicesDialog, this.mCoordinatorLayout, getActivity());
        // The flag is set only after the dialog is shown; onMaxDevicesDialogDismissed clears it.
        this.maxDevicesDialogShowing = true;
        UserActionStatistics.reportCommonEvent(this.context, "2010203", 201020306, null);
    }

    private void showTrafficLimitDialog(View v, int x, int y, int value) {
        if (isAdded() && !this.trafficLimitDialogShowing) {
            // The stored value is normalized before use, and an out-of-range value is rewritten as
            // 9 so the setting and the picker agree; for example a stored 0 becomes 9 and the
            // picker opens at index 8.
            int oldTrafficLimit = Settings.System.getInt(this.context.getContentResolver(), PREF_KEY_TRAFFIC_LIMIT_VALUE, 9);
            int oldTrafficLimit2 = (oldTrafficLimit < 1 || oldTrafficLimit > 9) ? 9 : oldTrafficLimit;
            if (oldTrafficLimit2 != oldTrafficLimit) {
                Settings.System.putInt(this.context.getContentResolver(), PREF_KEY_TRAFFIC_LIMIT_VALUE, 9);
            }
            View v2 = LayoutInflater.from(getContext()).inflate(LayoutRes.number_picker_dialog, null);
            this.trafficLimitPicker = (COUINumberPicker) v2.findViewById(ResourceIds2.number_picker);
            this.trafficLimitPicker.setHasBackground(true);
            this.trafficLimitPicker.setMinValue(0);
            // The picker is 0-based over every entry, so its index plus one is the stored value.
            this.trafficLimitPicker.setMaxValue(this.trafficLimitEntries.length - 1);
            if (value != -1) {
                this.trafficLimitPicker.setValue(value);
            } else {
                this.trafficLimitPicker.setValue(oldTrafficLimit2 - 1);
            }
            this.trafficLimitPicker.setDisplayedValues(this.trafficLimitEntries);
            COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(this.context, StyleRes.dialog_theme);
            builder.setTitle(getString(StringRes.wifi_ap_traffic_limit_title));
            builder.setMessage(StringRes.wifi_ap_traffic_limit_message);
            builder.setPositiveButton(StringRes.dialog_ok, new DialogInterface.OnClickListener() {

                public final void onClick(DialogInterface dialogInterface, int which) {
                    WifiApConnectivityFragment.this.onTrafficLimitConfirmed(dialogInterface, which);
                }
            });
            builder.setNegativeButton(StringRes.dialog_cancel, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                public final void onDismiss(DialogInterface dialogInterface) {
                    WifiApConnectivityFragment.this.onTrafficLimitDialogDismissed(dialogInterface);
                }
            });
            builder.setView(v2);
            this.trafficLimitDialog = builder.create();
            this.trafficLimitDialog.show();
            builder.updateViewAfterShown();
            CommonUtils.postAdjustDialogLayout(this.trafficLimitDialog, this.mCoordinatorLayout, getActivity());
            this.trafficLimitDialogShowing = true;
        }
    }

    /**
     * Rebuilds the list from scratch on each update: each client becomes an ApPreference titled
     * with its name or the unknown-device label, with its MAC as summary, and a click opens the
     * disconnect dialog.
     */
    private void updateConnectedClients(List<HotspotClient> connectedClientList) {
        WirelessLogUtils.logDebugIfEnabled(logTag, "handleWifiApClientsChanged()");
        this.connectedUsersCategory.removeAll();
        for (final HotspotClient client : connectedClientList) {
            final ApPreference apPreference = new ApPreference(this.context);
            apPreference.setConnectedClient(client);
            WirelessLogUtils.logDebugIfEnabled(logTag, "connected client is :" + WirelessLogUtils.maskIfEnabled(client.name) + "," + WirelessLogUtils.maskIfEnabled(client.deviceAddress));
            apPreference.setTitle(TextUtils.isEmpty(client.name) ? getString(StringRes.wifi_ap_unknown_device) : client.name);
            apPreference.setSummary(client.deviceAddress);
            apPreference.setClickListener(view -> WifiApConnectivityFragment.this.onClientClicked(apPreference, view));
            // The category is put back on the screen only when the first client arrives.
            if (!this.categoryAdded) {
                getPreferenceScreen().addPreference(this.connectedUsersCategory);
                this.categoryAdded = true;
            }
            this.connectedUsersCategory.addPreference(apPreference);
        }
        // With no clients, or when the AP state is not 13, the category is taken off the screen,
        // so an empty list hides the whole section.
        if (this.connectedUsersCategory.getPreferenceCount() == 0 || this.wifiManager.getWifiApState() != 13) {
            getPreferenceScreen().removePreference(this.connectedUsersCategory);
            this.categoryAdded = false;
        }
        // The traffic-limit summary is refreshed together with the client list.
        updateTrafficLimitSummary();
    }

    /**
     * A null configuration leaves the page unchanged.
     */
    void updateSoftApConfig(SoftApConfiguration config) {
        if (config != null) {
            WirelessLogUtils.logDebugIfEnabled(logTag, "update ui : max number connected - " + config.getMaxNumberOfClients());
            // Zero and any value outside 1..10 become 10: 0 gives 10, 25 gives 10, and 3 stays 3,
            // which keeps the entry index in range.
            this.maxDevicesConnect = config.getMaxNumberOfClients() == 0 ? 10 : config.getMaxNumberOfClients();
            if (this.maxDevicesConnect < 1 || this.maxDevicesConnect > 10) {
                this.maxDevicesConnect = 10;
            }
            COUIPreference cOUIPreference = this.maxDevicesPreference;
            if (cOUIPreference != null) {
                cOUIPreference.setAssignment(this.maxDevicesEntries[this.maxDevicesConnect - 1]);
            }
            List<MacAddress> macList = config.getBlockedClientList();
            // A null block list counts as zero, and the count goes through the plural resource.
            int count = macList != null ? macList.size() : 0;
            if (this.blackListPreference != null) {
                this.blackListPreference.setAssignment(getResources().getQuantityString(PluralRes.wifi_ap_blocked_devices_count, count, Integer.valueOf(count)));
            }
        }
    }

    /**
     * A value outside 1..9 shows entries[8], the same label as the default 9.
     */
    void updateTrafficLimitSummary() {
        if (this.trafficLimitPreference != null && isAdded()) {
            int trafficLimit = Settings.System.getInt(getContentResolver(), PREF_KEY_TRAFFIC_LIMIT_VALUE, 9);
            WirelessLogUtils.logDebugIfEnabled(logTag, "handleWifiApClientsChanged() trafficLimit is " + trafficLimit);
            if (trafficLimit < 1 || trafficLimit > 9) {
                this.trafficLimitPreference.setAssignment(this.trafficLimitEntries[8]);
            } else {
                this.trafficLimitPreference.setAssignment(this.trafficLimitEntries[trafficLimit - 1]);
            }
        }
    }

    @Override
    protected String getTitle() {
        return getString(StringRes.wifi_ap_connectivity_manager_title);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            WirelessLogUtils.logDebugIfEnabled(logTag, "on create view model");
            this.viewModel = createViewModel(activity);
            // Observers are bound to the view lifecycle, so they stop when the view is destroyed
            // and reattach on a new view.
            this.viewModel.getSoftApConfigLiveData().observe(getViewLifecycleOwner(), this::updateSoftApConfig);
            this.viewModel.getConnectedClientsLiveData().observe(getViewLifecycleOwner(), list -> WifiApConnectivityFragment.this.updateConnectedClients(list));
            new ConnClientsController(activity, this.viewModel, getLifecycle());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.context = getContext();
        // Without a context none of the setup runs, and handler and the preference fields stay
        // null.
        if (this.context != null) {
            addPreferencesFromResource(PreferenceXmlResources.wifi_ap_connectivity_settings);
            this.trafficLimitEntries = this.context.getResources().getStringArray(ArrayRes.wifi_ap_traffic_limit_entries);
            this.maxDevicesEntries = this.context.getResources().getStringArray(ArrayRes.wifi_ap_max_devices_entries);
            // A blank placeholder, so selectedPreference is not null before any client is tapped.
            this.selectedPreference = new ApPreference(this.context);
            this.blackListPreference = (COUIJumpPreference) findPreference(PREF_KEY_BLACK_LIST);
            this.maxDevicesPreference = (COUIPreference) findPreference(PREF_KEY_MAX_DEVICES_CONNECT);
            if (this.maxDevicesPreference != null) {
                this.maxDevicesPreference.setOnPreciseClickListener(new PreciseClickHelper.OnPreciseClickListener() {

                    @Override // com.garberex.appcompat.poplist.PreciseClickHelper.OnPreciseClickListener
                    public void onClick(View v, int x, int y) {
                        // The view is kept so the folding observer can reopen this dialog.
                        WifiApConnectivityFragment.this.maxDevicesView = v;
                        WifiApConnectivityFragment.this.showMaxDevicesDialog(v, x, y, -1);
                    }
                });
            }
            this.trafficLimitPreference = (COUIPreference) findPreference(PREF_KEY_TRAFFIC_LIMIT_CONFIG);
            if (this.trafficLimitPreference != null) {
                this.trafficLimitPreference.setOnPreciseClickListener(new PreciseClickHelper.OnPreciseClickListener() {

                    @Override // com.garberex.appcompat.poplist.PreciseClickHelper.OnPreciseClickListener
                    public void onClick(View v, int x, int y) {
                        WifiApConnectivityFragment.this.trafficLimitView = v;
                        WifiApConnectivityFragment.this.showTrafficLimitDialog(v, x, y, -1);
                    }
                });
                // The traffic-limit row is shown only on devices that support telephony.
                this.trafficLimitPreference.setVisible(TelephonyUtils.isSupportTelephony());
            }
            this.wifiManager = DeviceCapability.getWifiManager(this.context);
            this.connectedUsersCategory = (COUIPreferenceCategory) findPreference(PREF_KEY_CONNECTED_USERS);
            // The category starts off the screen, matching categoryAdded being false, until the
            // first client list contains an entry.
            getPreferenceScreen().removePreference(this.connectedUsersCategory);
            // Only one handler is created per fragment instance.
            if (this.handler == null) {
                this.handler = new DisconnectDialogHandler(this);
            }
            // Unlike the traffic observer, this one stays registered from onCreate until
            // onDestroy.
            this.context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("oplus_system_folding_mode"), false, this.foldingModeObserver);
            UserActionStatistics.reportCommonEvent(this.context, "2010203", 201020302, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.context.getContentResolver().unregisterContentObserver(this.foldingModeObserver);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only an open disconnect dialog is re-posted here; the picker dialogs are left as they
        // are.
        if (isDisconnectDialogShowing()) {
            WirelessLogUtils.logDebugIfEnabled(logTag, "onMultiWindowModeChanged, showDisconnectDialog again");
            postDisconnectDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any item other than this id goes to the superclass; this id finishes the page.
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        WirelessLogUtils.logDebugIfEnabled(logTag, "onPause()");
        getContentResolver().unregisterContentObserver(this.trafficLimitObserver);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        WirelessLogUtils.logDebugIfEnabled(logTag, "preference.getKey() = " + preference.getKey());
        if (getActivity() == null) {
            return false;
        }
        if (PREF_KEY_BLACK_LIST.equals(preference.getKey())) {
            // The block-list page does not open while a picker dialog is up, and the click is
            // reported as not handled.
            if (this.trafficLimitDialogShowing || this.maxDevicesDialogShowing) {
                return false;
            }
            Intent i = new Intent(this.context, CustomBlackListActivity.class);
            CommonUtils.startActivitySafely(getContext(), i);
        }
        // Every other key is reported as handled without further action.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        WirelessLogUtils.logDebugIfEnabled(logTag, "onResume()");
        if (!this.hasResumed) {
            this.hasResumed = true;
        }
        WifiApConnectivityViewModel wifiApConnectivityViewModel = this.viewModel;
        if (wifiApConnectivityViewModel != null) {
            // Reloads the configuration on each resume so the summaries reflect changes made while
            // the page was in the background.
            wifiApConnectivityViewModel.refreshSoftApConfig();
        }
        // Paired with the unregister call in onPause.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(PREF_KEY_TRAFFIC_LIMIT_VALUE), false, this.trafficLimitObserver);
    }

    @Override
    public void onStart() {
        super.onStart();
        WirelessActivityManager.getInstance().scheduleAutoExit();
        // Paired with removeListener in onStop, so satellite changes are heard only while the page
        // is started.
        SatelliteManager.INSTANCE.addListener(getContext(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        WirelessActivityManager.getInstance().scheduleCheckPages();
        SatelliteManager.INSTANCE.removeListener(this);
    }

    @Override // com.oplus.wirelesssettings.utils.SatelliteManager.SatelliteStateChangeListener
    public void onUsingSatelliteNetworkChange(boolean isUsing) {
        // Only a switch to the satellite network closes the page; leaving it does nothing.
        if (isUsing) {
            finish();
        }
    }
}
