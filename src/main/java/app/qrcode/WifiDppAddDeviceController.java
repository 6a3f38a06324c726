/*
 * Shares the phone's current Wi-Fi network with a device whose QR code was scanned, using Easy
 * Connect with this phone as configurator. setQrCode parses the code and posts message 2 after 100
 * ms; handleMessage then reads the saved configuration of the connected network and asks the user
 * to confirm. Confirming shows a progress dialog with a 10 s timeout and starts the session
 * through WifiDppViewModel. Its status LiveData, observed from the constructor, feeds
 * onConfiguratorStatus, which leads to a success toast or, via delayed messages 6 and 5, a failure
 * dialog. The outcome reaches AddDeviceListener.onResult, with connected holding the last reported
 * value.
 */
package app.qrcode;

import wifi.DeviceCapability;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.net.wifi.EasyConnectStatusCallback;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.StyleRes;
import com.oplus.wirelesssettings.utils.DelayedTaskRunner;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.ToastUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.List;

public class WifiDppAddDeviceController implements Handler.Callback {
    private Context context;
    private AddDeviceListener listener;
    /**
     * Last value passed to listener.onResult; handleMessage also returns it.
     */
    private boolean connected = false;

    private WifiQrCode qrCode;
    private WifiDppViewModel viewModel;

    private WifiManager wifiManager;
    /**
     * Built with this controller as callback, so its messages reach handleMessage: 2 checks the
     * connection, 3 reports failure, 4 is the progress timeout, 5 shows the failure dialog, 6
     * follows a handshake failure.
     */
    private DelayedTaskRunner handler = new DelayedTaskRunner(this);

    private String ssid;
    private String password;
    /**
     * Id of the saved configuration matching the connected network, filled in case 2 and passed to
     * the configurator on confirm.
     */
    private int networkId;
    private AlertDialog dialog;
    /**
     * Holds whichever of the confirm, failure or enable-Wi-Fi dialogs was shown last, so cleanup
     * can dismiss it.
     */
    private AlertDialog promptDialog;
    private QrCodeParseResult wifiNetwork;

    /**
     * Sends the raw QR text; with no view model nothing starts and the progress dialog waits for
     * its timeout.
     */
    private void startConfigurator(WifiQrCode qrCode, int networkId) {
        String code = qrCode.getQrCode();
        if (this.viewModel != null) {
            this.viewModel.startConfigurator(code, networkId);
        }
    }

    /**
     * Interface for add device listener
     */
    public interface AddDeviceListener {
        /**
         * Method to be called when adding device finished
         */
        void onResult(boolean result);

        /**
         * Called just before onResult(false) when the scanned text does not parse as a Wi-Fi QR
         * code.
         */
        void onNotWifiQrCode();
    }

    public WifiDppAddDeviceController(Context context, String code, LifecycleOwner owner, WifiDppViewModel viewModel, AddDeviceListener listener) {
        this.context = context;
        this.listener = listener;
        this.viewModel = viewModel;
        this.wifiManager = DeviceCapability.getWifiManager(context);

        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiDppAddDeviceController", "qrcode=" + WirelessLogUtils.maskIfEnabled(code));
        // The observer follows the owner's lifecycle, so status updates stop once the owner is
        // destroyed.
        viewModel.getStatusData().observe(owner, s -> WifiDppAddDeviceController.this.onConfiguratorStatus(s));
        // Runs last because it may call the listener at once when the code does not parse.
        setQrCode(code);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // check the current connection and ask to share it
            case 2:
                // When isWifiConnecting reports false, the user gets the not-connected dialog
                // instead of a share prompt.
                if (!DeviceCapability.isWifiConnecting("WS_WLAN_WifiDppAddDeviceController", context)) {
                    showEnableWifiDialog();
                } else {
                    // If no saved configuration matches, no dialog opens and failure is
                    // reported.
                    QrCodeParseResult result = getCurrentWifiNetwork();
                    if (result != null) {
                        // save params
                        wifiNetwork = result;
                        password = wifiNetwork.getPassword();
                        networkId = wifiNetwork.getNetworkId();
                        showConfirmDialog();
                    } else {
                        scheduleReset();
                    }
                }
                break;

            // reset add device
            case 3:
                // Reached one second after a cancel, a failure dialog dismissal or a missing
                // configuration.
                connected = false;
                listener.onResult(connected);
                break;

            // handshake failed: hide progress, then show the failure dialog
            case 6:
                // The failure dialog is posted 100 ms after the progress dialog is dismissed
                // rather than in the same pass.
                showProgressDialog(false);
                Message message = handler.obtainMessage(5);
                handler.sendMessageDelayed(message, 100);
                break;

            // show the failure dialog
            case 5:
                showFailureDialog();
                break;

            // configurator timeout
            case 4: {
                // Acts only while the progress dialog is still up; success or failure sets dialog
                // to null first, so a late timeout does nothing.
                if (dialog != null && dialog.isShowing()) {
                    showProgressDialog(false);
                    connected = false;
                    listener.onResult(connected);
                }
                break;
            }
            default:
                break;
        }
        return connected;
    }

    /**
     * Cancels queued messages and dismisses dialogs; it does not stop an Easy Connect session
     * already running.
     */
    public void release() {
        cleanup();
    }

    /**
     * Calling this again restarts the flow from scratch because cleanup drops earlier messages and
     * dialogs; an empty SSID falls back to the default string.
     */
    public void setQrCode(String code) {
        cleanup();
        if (parseQrCode(code)) {
            ssid = qrCode.getSsid();
            if (TextUtils.isEmpty(ssid)) {
                ssid = context.getString(StringRes.wifi_dpp_default_ssid);
            }
            requestConnectCheck();
        } else {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiDppAddDeviceController", "QR code is not wifi mode");
            connected = false;
            listener.onNotWifiQrCode();
            listener.onResult(connected);
        }
    }

    private void cleanup() {
        if (handler != null) {
            // Removing with a null token drops every pending message, including a queued timeout
            // or reset.
            handler.removeCallbacksAndMessages(null);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }

    /**
     * The reset fires after 1000 ms and reports false to the listener through case 3.
     */
    private void scheduleReset() {
        Message message = handler.obtainMessage(3);
        handler.sendMessageDelayed(message, 1000);
    }

    @SuppressLint("MissingPermission")
    private QrCodeParseResult getCurrentWifiNetwork() {
        // Returns null when Wi-Fi is off, no connection info exists, or no saved configuration has
        // the connected id; for example, connected id 5 against saved ids 3 and 5 returns the
        // entry for 5.
        if (!wifiManager.isWifiEnabled())
            return null;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null)
            return null;

        int networkId = wifiInfo.getNetworkId();
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration item : configuredNetworks) {
            if (item.networkId == networkId) {
                return QrCodeParseResult.create(QrCodeIntentHelper.getSecurityType(item),
                        item.getPrintableSsid(),
                        item.preSharedKey,
                        item.hiddenSSID,
                        item.networkId,
                        false);
            }
        }
        return null;
    }

    private void requestConnectCheck() {
        Message msg = handler.obtainMessage(2);
        msg.obj = new WifiQrCode(qrCode.getQrCode());
        handler.sendMessageDelayed(msg, 100);
    }

    /**
     * WifiQrCode.parse yields null for text it does not accept, which selects the not-Wi-Fi branch
     * of setQrCode.
     */
    private boolean parseQrCode(String code) {
        qrCode = WifiQrCode.parse(code);
        return qrCode != null;
    }

    private void onConfiguratorStatus(Integer status) {
        // Statuses are ignored while the view model is inactive, such as during an enrollee
        // session.
        if (!viewModel.isActive()) {
            return;
        }
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiDppAddDeviceController", "statusCode=" + status);

        // A status that arrives while a handshake is still flagged as running is dropped.
        if (viewModel.isHandshaking()) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiDppAddDeviceController", "mIsWifiDppHandshaking is true, so return");
            return;
        }
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiDppAddDeviceController", "Easy connect As Configurator callback onFailure " + status);
        // the view model posts 1 on configurator success
        if (status == 1) {
            // A new callback object is made for each status; it is only ever invoked from here,
            // not registered with WifiManager.
            new ConfiguratorCallback().onConfiguratorSuccess(status);
        } else {
            new ConfiguratorCallback().onFailure(status);
        }
    }

    private class ConfiguratorCallback extends EasyConnectStatusCallback {
        @Override
        public void onConfiguratorSuccess(int i) {
            if (!viewModel.isActive()) {
                return;
            }
            showProgressDialog(false);
            // The toast text is formatted with both the SSID and the shared password.
            String successMessage = context.getString(StringRes.wifi_dpp_share_success, ssid, password);
            ToastUtils.showCustomToast(context, successMessage, 14.0F);
            connected = true;
            if (listener != null) {
                listener.onResult(connected);
            }
        }

        @Override
        public void onProgress(int i) {

        }

        @Override
        public void onFailure(int i) {
            if (!viewModel.isActive()) {
                return;
            }
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiDppAddDeviceController", "EasyConnectConfiguratorStatusCallback.onFailure: " + i);
            // Failure path timing: 1000 ms to message 6, which hides progress, then 100 ms to
            // message 5, so the failure dialog appears about 1.1 s after the status.
            Message message = handler.obtainMessage(6);
            handler.sendMessageDelayed(message, 1000);
        }

        @Override
        public void onEnrolleeSuccess(int i) {

        }
    }

    /**
     * Creates at most one progress dialog and arms the 10 s timeout only when creating it; hiding
     * dismisses it only if it is showing.
     */
    private void showProgressDialog(boolean show) {
        if (show) {
            if (dialog == null) {
                // show dialog
                dialog = new COUIAlertDialogBuilder(context, StyleRes.WifiDppProgressDialog).setCancelable(false).show();
                SettingsUtils.bindWindowAnimation(dialog, StringRes.wifi_dpp_sharing);
                // set timeout 10 second
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiDppAddDeviceController", "show dialog");
                Message message = handler.obtainMessage(4);
                handler.sendMessageDelayed(message, 10 * 1000);
            }
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiDppAddDeviceController", "dismiss dialog");
            }
        }
    }

    /**
     * Confirming shows progress, then starts the configurator with the networkId saved in case 2;
     * cancel or back both schedule the reset.
     */
    private void showConfirmDialog() {
        // This dialog is kept in promptDialog, so cleanup() dismisses it.
        promptDialog = new COUIAlertDialogBuilder(context)
                .setTitle(context.getString(StringRes.wifi_dpp_share_confirm_title, ssid, password))
                .setPositiveButton(StringRes.wifi_dpp_share_confirm, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showProgressDialog(true);
                        startConfigurator(qrCode, networkId);
                    }
                })
                .setNegativeButton(StringRes.cancel, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        scheduleReset();
                    }
                }).setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        scheduleReset();
                    }
                }).setCancelable(true).create();
        promptDialog.show();
    }

    /**
     * Either the button or a cancel schedules the reset, so the listener hears false one second
     * later.
     */
    private void showFailureDialog() {
        promptDialog = new COUIAlertDialogBuilder(context)
                .setTitle(context.getString(StringRes.wifi_dpp_share_failed_title, ssid))
                .setNegativeButton(StringRes.wifi_dpp_share_failed_button, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        scheduleReset();
                    }
                }).setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        scheduleReset();
                    }
                })
                .setCancelable(true).show();
    }

    /**
     * The positive button reports true to the listener at once without starting any configurator
     * session; cancel or back report false after one second.
     */
    private void showEnableWifiDialog() {
        promptDialog = new COUIAlertDialogBuilder(context)
                .setTitle(StringRes.wifi_dpp_wlan_not_connected_title)
                .setPositiveButton(StringRes.wifi_dpp_wlan_not_connected_confirm, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        connected = true;
                        listener.onResult(connected);
                    }
                })
                .setNegativeButton(StringRes.cancel, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        scheduleReset();
                    }
                }).setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        scheduleReset();
                    }
                })
                .setCancelable(true).show();
    }
}
