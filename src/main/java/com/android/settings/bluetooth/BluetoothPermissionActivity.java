/*
 * Shows a dialog that asks the user to accept or reject an incoming Bluetooth access request, then
 * broadcasts the answer as ACTION_CONNECTION_ACCESS_REPLY and finishes. onCreate accepts only
 * ACTION_CONNECTION_ACCESS_REQUEST and reads the device and request type into fields that every
 * later step uses. Phonebook requests get a title-and-message dialog. Profile connection, message
 * and SIM requests get a dialog with an inflated message view. After a dialog is requested, a
 * receiver watches for ACTION_CONNECTION_ACCESS_CANCEL for the same type and device and closes
 * without replying. onDestroy unregisters that receiver.
 */
package com.android.settings.bluetooth;

import wifi.DeviceCapability;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.android.internal.annotations.VisibleForTesting;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.wirelesssettings.LayoutRes;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.dependent.BaseDialogActivity;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.utils.TelephonyUtils;

/**
 * BluetoothPermissionActivity shows a dialog for accepting or rejecting an
 * incoming Bluetooth connection access request.
 */
@SuppressLint("MissingPermission")
public class BluetoothPermissionActivity extends BaseDialogActivity
        implements DialogInterface.OnClickListener, Preference.OnPreferenceChangeListener {

    private static final String TAG = "WS_BT_BluetoothPermissionActivity";

    private static final boolean DEBUG = Utils.D;
    private View mView;
    private TextView messageView;

    private BluetoothDevice mDevice;
    /**
     * Stays 0 until onCreate reads the intent. The cancel receiver, onPositive and the reply
     * broadcast all compare against or send this value.
     */
    private int mRequestType = 0;

    /**
     * Registered only at the end of onCreate, after a dialog was requested, so it reacts only
     * while this activity is waiting for an answer.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothDevice.ACTION_CONNECTION_ACCESS_CANCEL)) {
                int requestType = IntentUtils.getIntExtra(
                        intent, BluetoothDevice.EXTRA_ACCESS_REQUEST_TYPE,
                        BluetoothDevice.REQUEST_TYPE_PHONEBOOK_ACCESS);
                WirelessLogUtils.logDebugIfEnabled(TAG, "onReceive ACTION_CONNECTION_ACCESS_CANCEL");
                // A cancel whose type differs from this dialog's is ignored; for example, a SIM
                // access cancel leaves an open phonebook dialog in place. A cancel intent without
                // the extra counts as phonebook.
                if (requestType != mRequestType) return;
                BluetoothDevice device = (BluetoothDevice) IntentUtils.getParcelableExtra(
                        intent, BluetoothDevice.EXTRA_DEVICE);
                // The device check stops a cancel for another remote device from closing this
                // dialog.
                if (mDevice.equals(device)) {
                    // This closes the dialog without sending a reply, since the request was
                    // withdrawn by the stack.
                    dismissDialog();
                }
            }
        }
    };

    private AlertDialog mAlert;
    private boolean mReceiverRegistered = false;
    boolean mAlways = false;
    private AlertDialog mAlertdialog;

    /**
     * Each of the four view builders inflates the same permission layout and overwrites mView and
     * messageView. Only the message string and its format arguments differ between them.
     */
    private View createConnectionDialogView() {
        String name = Utils.createRemoteName(this, mDevice);

        mView = getLayoutInflater().inflate(LayoutRes.permission_dialog_content, null);
        messageView = (TextView)mView.findViewById(ResourceIds2.permission_message);

        messageView.setText(getString(StringRes.connection_request_message, name));
        return mView;
    }

    private View createMapDialogView() {
        String name = Utils.createRemoteName(this, mDevice);

        mView = getLayoutInflater().inflate(LayoutRes.permission_dialog_content, null);
        messageView = (TextView)mView.findViewById(ResourceIds2.permission_message);

        messageView.setText(getString(StringRes.message_access_request_message, name));
        return mView;
    }

    private View createPhonebookDialogView() {
        String name = Utils.createRemoteName(this, mDevice);
        mView = getLayoutInflater().inflate(LayoutRes.permission_dialog_content, null);
        messageView = (TextView)mView.findViewById(ResourceIds2.permission_message);
        // The no-telephony message is used only when the device reports neither telephony support
        // nor call sharing; otherwise the default phonebook text stays.
        int resIdPerssion = StringRes.phonebook_access_request_message;
        if (!TelephonyUtils.isSupportTelephony() && !DeviceCapability.isCallSharedSupported()) {
            resIdPerssion = StringRes.phonebook_access_request_message_no_telephony;
        }
        messageView.setText(getString(resIdPerssion, name));
        return mView;
    }

    private View createSapDialogView() {
        String name = Utils.createRemoteName(this, mDevice);

        mView = getLayoutInflater().inflate(LayoutRes.permission_dialog_content, null);
        messageView = (TextView)mView.findViewById(ResourceIds2.permission_message);

        // The SIM message string takes the remote name twice as format arguments.
        messageView.setText(getString(StringRes.sim_access_request_message, name, name));
        return mView;
    }
    /**
     * Each dialog that is showing is dismissed and the activity finishes without a reply. The
     * isShowing checks skip a dialog that is already closed.
     */
    private void dismissDialog() {
        if (mAlert != null && mAlert.isShowing()) {
            mAlert.dismiss();
            this.finish();
        }
        if (mAlertdialog != null && mAlertdialog.isShowing()) {
            mAlertdialog.dismiss();
            this.finish();
        }
    }

    /**
     * Both buttons send always=true, so EXTRA_ALWAYS_ALLOWED is set on the reply whether access
     * was allowed or denied. The activity then finishes.
     */
    private void onNegative() {
        if (DEBUG) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "onNegative");
        }
        sendReplyIntentToReceiver(false, true);
        this.finish();
    }

    private void onPositive() {
        if (DEBUG) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "onPositive");
        }
        if (mRequestType == BluetoothDevice.REQUEST_TYPE_PHONEBOOK_ACCESS) {
            mAlways = true;
        }
        sendReplyIntentToReceiver(true, true);
        this.finish();
    }

    /**
     * Builds the non-cancelable phonebook dialog: a title, a message formatted with the remote
     * name twice, and allow and deny buttons whose clicks reach onClick.
     */
    private void oplusShowAlertDialog(int requestType) {

        String name = Utils.createRemoteName(this, mDevice);
        int resIdTitle = -1;
        String message = "";
        int resIdPositiveButton = -1;
        int resIdNegativeButton = -1;

        if (requestType == BluetoothDevice.REQUEST_TYPE_PHONEBOOK_ACCESS) {
            resIdTitle = StringRes.phonebook_access_dialog_title;
            int resIdPerssion = StringRes.phonebook_access_dialog_message;
            if (!TelephonyUtils.isSupportTelephony() && !DeviceCapability.isCallSharedSupported()) {
                resIdPerssion = StringRes.phonebook_access_dialog_message_no_telephony;
            }
            message = getString(resIdPerssion, name, name);
            resIdPositiveButton = StringRes.phonebook_access_allow;
            resIdNegativeButton = StringRes.access_deny;
        }

        // Only the phonebook branch sets a positive title id, so any other request type logs and
        // returns without creating a dialog.
        if (resIdTitle <= 0) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "oplusShowAlertDialog: titleId is invalid.");
            return;
        }

        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(this);

        mAlert = builder.setTitle(resIdTitle)
                .setMessage(message)
                .setPositiveButton(resIdPositiveButton, this)
                .setNegativeButton(resIdNegativeButton, this)
                .setCancelable(false)
                .create();

        // Window configuration is applied before show() so the dialog opens already configured.
        CommonUtils.configureDialogWindow(mAlert);
        mAlert.show();
        builder.updateViewAfterShown();
    }

    /*
     * Create an Alert dialog for accepting or rejecting the
     * incoming request.
     */
    private void showDialog(String title, int request) {

        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(this);

        builder.setTitle(title);
        builder.setPositiveButton(StringRes.dialog_positive, this)
                .setNegativeButton(StringRes.dialog_negative, this);

        if (DEBUG) {
            Log.i(TAG, "showDialog() Request type: " + mRequestType + " this: " + this);
        }

        View view = null;
        switch (request) {
            case BluetoothDevice.REQUEST_TYPE_PROFILE_CONNECTION:
                builder.setPositiveButton(StringRes.connection_accept, this)
                        .setNegativeButton(StringRes.connection_decline, this);
                view = createConnectionDialogView();
                break;

            case BluetoothDevice.REQUEST_TYPE_MESSAGE_ACCESS:
                builder.setPositiveButton(StringRes.message_access_allow, this)
                        .setNegativeButton(StringRes.access_deny, this);
                view = createMapDialogView();
                break;

            case BluetoothDevice.REQUEST_TYPE_PHONEBOOK_ACCESS:
                view = createPhonebookDialogView();
                break;

            case BluetoothDevice.REQUEST_TYPE_SIM_ACCESS:
                view = createSapDialogView();
                break;

            default:
                break;
        }

        if (view != null) {
            builder.setView(view);
        }
        // Touches outside the dialog do not close the activity, and the home and menu keys are set
        // to be ignored for this window.
        Window window = getWindow();
        window.setCloseOnTouchOutside(false);
        CommonUtils.setIgnoreHomeMenuKey(window, 1);

        // Whenever the dialog closes, including through dismissDialog after a cancel, the activity
        // finishes so no empty window remains.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BluetoothPermissionActivity.this.finish();
            }
        });

        builder.setCancelable(false);
        mAlert = builder.create();
        // Consuming KEYCODE_BACK stops the back key from closing the dialog. Together with
        // setCancelable(false), a reply can only come from the two buttons.
        mAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        mAlert.show();
        builder.updateViewAfterShown();

    }

    @Override
    public void onBackPressed() {
        if (DEBUG) Log.i(TAG, "Back button pressed! ignoring");
        // Back button is blocked and ignored
    }

    /**
     * Only the positive and negative buttons lead to a reply; any other button value is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                onPositive();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                onNegative();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide non-system overlay windows.
        getWindow().addPrivateFlags(524288);

        Intent i = getIntent();
        String action = i.getAction();
        // Any other action finishes the activity before the receiver is registered, so onDestroy
        // skips unregistering.
        if (!action.equals(BluetoothDevice.ACTION_CONNECTION_ACCESS_REQUEST)) {
            WirelessLogUtils.logDebugIfEnabled(TAG,
                    "Error: this activity may be started only with intent " +
                            "ACTION_CONNECTION_ACCESS_REQUEST");
            finish();
            return;
        }

        mDevice = (BluetoothDevice) IntentUtils.getParcelableExtra(i, BluetoothDevice.EXTRA_DEVICE);
        // A missing request type defaults to phonebook access, which routes the request to the
        // phonebook dialog.
        mRequestType = IntentUtils.getIntExtra(
                i, BluetoothDevice.EXTRA_ACCESS_REQUEST_TYPE,
                BluetoothDevice.REQUEST_TYPE_PHONEBOOK_ACCESS);

        if (DEBUG) Log.i(TAG, "onCreate() Request type: " + mRequestType);

        int title = 0;
        // Phonebook requests go to the dedicated dialog. The other three known types go to
        // showDialog with a per-type title. An unknown type finishes before the cancel receiver is
        // registered.
        switch (mRequestType) {
            case BluetoothDevice.REQUEST_TYPE_PROFILE_CONNECTION:
                title = StringRes.connection_request_title;
                showDialog(getString(title), mRequestType);
                break;

            case BluetoothDevice.REQUEST_TYPE_MESSAGE_ACCESS:
                title = StringRes.message_access_request_title;
                showDialog(getString(title), mRequestType);
                break;

            case BluetoothDevice.REQUEST_TYPE_PHONEBOOK_ACCESS:
                oplusShowAlertDialog(mRequestType);
                break;

            case BluetoothDevice.REQUEST_TYPE_SIM_ACCESS:
                title = StringRes.sim_access_request_title;
                showDialog(getString(title), mRequestType);
                break;

            default:
                WirelessLogUtils.logDebugIfEnabled(TAG, "Error: bad request type: " + mRequestType);
                finish();
                return;
        }

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_CONNECTION_ACCESS_CANCEL);
        registerReceiver(mReceiver, filter);
        // The flag lets onDestroy unregister exactly once, and not at all when onCreate returned
        // early.
        mReceiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition when the activity pauses.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Accepts every preference change without acting on it.
        return true;
    }

    /*
     * Broadcasts the user's decision on the access request.
     */

    @VisibleForTesting
    void sendReplyIntentToReceiver(boolean allowed, boolean always) {
        Intent intent = new Intent(BluetoothDevice.ACTION_CONNECTION_ACCESS_REPLY);

        if (DEBUG) {
            Log.i(TAG, "sendReplyIntentToReceiver() Request type: " + mRequestType + ", allowed: "
                    + allowed + ", always: " + always);
        }

        intent.putExtra(BluetoothDevice.EXTRA_CONNECTION_ACCESS_RESULT, allowed ?
                BluetoothDevice.CONNECTION_ACCESS_YES : BluetoothDevice.CONNECTION_ACCESS_NO);
        intent.putExtra(BluetoothDevice.EXTRA_ALWAYS_ALLOWED, always);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice);
        intent.putExtra(BluetoothDevice.EXTRA_ACCESS_REQUEST_TYPE, mRequestType);
        sendBroadcast(intent, "android.permission.BLUETOOTH_CONNECT");
    }
}
