/*
 * An activity whose only UI is a rename dialog for the Bluetooth device given in its intent.
 * onCreate looks up the cached device, plus an optional paired device, through
 * LocalBluetoothManager, and finishes if the device extra or its cached entry is missing. onResume
 * shows the dialog whenever none is showing. Confirming writes the entered name to the cached
 * device and, if one was found, the paired device. Any dismissal finishes the activity after a
 * short delay. Typed text survives activity recreation through the saved instance state.
 */
package com.oplus.wirelesssettings.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.android.settings.bluetooth.Utf8ByteLengthFilter;
import com.android.settings.bluetooth.Utils;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.CachedBluetoothDeviceManager;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.android.settingslib.utils.ThreadUtils;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.edittext.COUIEditText;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.StyleRes;
import com.oplus.wirelesssettings.dependent.BaseSettingsActivity;
import com.oplus.wirelesssettings.utils.BluetoothAddressUtils;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

/**
 * Shows a dialog for renaming a Bluetooth device.
 */
public final class DeviceProfilesSettingsRename extends BaseSettingsActivity {

    private static final Long DISMISS_DELAY_MS = 2000L;

    /** The original name of device. */
    private String originalName;

    /** The cached device in setting. */
    private CachedBluetoothDevice cachedDevice;

    /** The Bluetooth management */
    private LocalBluetoothManager localBtManager;

    /** The cached paired device. */
    private CachedBluetoothDevice pairedDevice = null;

    /** The dialog for renaming device. */
    private AlertDialog dialog;

    /** The builder for dialog. */
    private COUIAlertDialogBuilder dialogBuilder;

    /** The edit text in dialog. */
    private COUIEditText editText;

    /** Saved input. */
    private String savedInput;

    /**
     * Setting the field to null makes onResume treat the dialog as gone, and makes a repeated call
     * do nothing.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Utf8ByteLengthFilter(248) limits the name to 248 UTF-8 bytes, not characters, so names with
     * multi-byte characters are cut off sooner. Restored input takes priority over the device
     * name. Only the device name is pre-selected, so typing replaces it. The watcher disables the
     * positive button whenever the field is empty, for example after all text is deleted.
     */
    private void setupEditText(AlertDialog alertDialog) {
        editText = (COUIEditText) alertDialog.findViewById(ResourceIds2.renameEditText);
        if (editText != null) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            setInputFilter(editText, new Utf8ByteLengthFilter(248));
            if (savedInput != null) {
                editText.setText(savedInput);
            } else {
                editText.setText(originalName);
                editText.selectAll();
            }
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    boolean isDisable = TextUtils.isEmpty(editText.getText());
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!isDisable);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
            });
        }
    }

    /**
     * Does nothing when the text is empty or equals the name read at load time. Otherwise it sets
     * the new name on the cached device and then, if one was passed, on the paired device.
     */
    @SuppressLint("NewApi")
    private void oplusUpdateName(String newName) {
        WirelessLogUtils.logDebugIfAllowed("WS_BT_DeviceProfilesSettingsRename",
                "oplusUpdateName, new= " + WirelessLogUtils.maskIfEnabled(newName)
                        + ", old= " + WirelessLogUtils.maskIfEnabled(originalName));
        if (newName.isEmpty() || originalName.equals(newName)) {
            return;
        }
        cachedDevice.setName(newName);

        WirelessLogUtils.logDebugIfAllowed("WS_BT_DeviceProfilesSettingsRename",
                "oplusUpdateName, mPairedCachedDevice = " + BluetoothAddressUtils.maskCachedDeviceAddress(pairedDevice));
        if (pairedDevice != null) {
            pairedDevice.setName(newName);
        }
    }

    /**
     * Replaces any existing filters with just this one, and logs and returns if either argument is
     * null.
     */
    private void setInputFilter(COUIEditText edit, InputFilter filter) {
        if (edit == null || filter == null) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_DeviceProfilesSettingsRename", "setInputFilter edit or filter is null");
            return;
        }
        edit.setFilters(new InputFilter[]{filter});
    }

    private void showAlertDialog() {
        // Covers the case where loadDevices already called finish(), so the dialog is never built
        // without a cached device.
        if (isFinishing() || isDestroyed()) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_DeviceProfilesSettingsRename",
                    "showAlertDialog: activity is finishing or destroyed, will not show dialog;");
            return;
        }
        dialogBuilder = new COUIAlertDialogBuilder(this, StyleRes.ALERT_DIALOG_STYLE);
        dialog = dialogBuilder.setTitle(StringRes.RENAME_TITLE)
                .setPositiveButton(StringRes.POSITIVE_BUTTON, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (editText != null) {
                            Editable text = editText.getText();
                            if (text != null) {
                                oplusUpdateName(text.toString());
                            }
                        }

                    }
                }).setNegativeButton(StringRes.NEGATIVE_BUTTON, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing here also fires the dismiss listener below, which finishes
                        // the activity.
                        dismissDialog();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    private void finishActivity() {
                        DeviceProfilesSettingsRename.this.finish();
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Finishing is delayed 250 ms on the UI thread so the dialog's exit can
                        // finish first. Every dismissal ends up here, including the positive
                        // button's automatic dismiss and the dismiss in onDestroy.
                        ThreadUtils.getUiThreadHandler().postDelayed(() -> finishActivity(), 250L);
                    }
                })
                .show();
        AlertDialog alertDialog = dialog;

        // findViewById needs a shown dialog, so the edit text is set up only after show(). The
        // edit text is then focused and the soft keyboard is forced visible.
        setupEditText(alertDialog);
        editText.setFocusable(true);
        editText.requestFocus();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Reads the "device" extra and the optional "device_paired" extra. If the paired device is
     * missing or has no cached entry, pairedDevice stays null, and only the second rename is
     * skipped.
     */
    private void loadDevices() {
        // Find the device
        Intent intent = getIntent();
        BluetoothDevice device = IntentUtils.getParcelableExtra(intent, "device");
        BluetoothDevice mPairedDevice = IntentUtils.getParcelableExtra(intent,
                "device_paired");
        WirelessLogUtils.logDebugIfAllowed("WS_BT_DeviceProfilesSettingsRename",
                "onCreate, pairedDevice = " + BluetoothAddressUtils.maskDeviceAddress(mPairedDevice));
        if (device == null) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_DeviceProfilesSettingsRename",
                    "Activity started without a remote Bluetooth device");
            finish();
            return;
        }

        localBtManager = Utils.getLocalBtManager(this);
        CachedBluetoothDeviceManager deviceManager = localBtManager.getCachedDeviceManager();
        cachedDevice = deviceManager.findDevice(device);
        if (mPairedDevice != null) {
            pairedDevice = deviceManager.findDevice(mPairedDevice);
        }
        if (cachedDevice == null) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_DeviceProfilesSettingsRename",
                    "Device not found, cannot connect to it");
            finish();
            return;
        }

        // Used as the baseline in oplusUpdateName to detect an unchanged name.
        originalName = cachedDevice.getName();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Restores text typed before the activity was recreated, so setupEditText shows it instead
        // of the device name.
        if (savedInstanceState != null) {
            savedInput = savedInstanceState.getString("edit_input");
        }

        loadDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed after super.onDestroy, and the field is set to null so it is not
        // reused.
        dismissDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Turns off the transition animation when the activity pauses or leaves.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs again after every pause, so this check stops a second dialog from being
        // stacked on a visible one.
        if (dialog == null || !dialog.isShowing()) {
            showAlertDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("device", this.cachedDevice.getDevice());
        // The current text replaces any earlier restored input. When there is no edit text, the
        // previous savedInput is still saved.
        if (editText != null && editText.getText() != null) {
            savedInput = editText.getText().toString();
        }
        if (savedInput != null) {
            outState.putString("edit_input", savedInput);
        }
    }
}
