// Stand-in for AOSP Settings' bluetooth Utils: the shared LocalBluetoothManager, remote device names and the profile disconnect dialog.
package com.android.settings.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.oplus.wirelesssettings.R;

public final class Utils {
    static final boolean V = false;
    static final boolean D = true;

    private Utils() {
    }

    public static LocalBluetoothManager getLocalBtManager(Context context) {
        return LocalBluetoothManager.getInstance(context, null);
    }

    /** The alias, else the name, else the address, else "Unknown device". */
    public static String createRemoteName(Context context, BluetoothDevice device) {
        String name = device == null ? null : device.getAlias();
        if (TextUtils.isEmpty(name) && device != null) {
            name = device.getName();
        }
        if (TextUtils.isEmpty(name) && device != null) {
            name = device.getAddress();
        }
        return TextUtils.isEmpty(name) ? context.getString(R.string.defaultDeviceName) : name;
    }

    /** Shows, reusing the given dialog when there is one, the question whether to disconnect the named profile. */
    public static AlertDialog showProfileDisconnectDialog(Context context, String profileName, AlertDialog dialog,
            DialogInterface.OnClickListener disconnectListener) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context)
                    .setPositiveButton(R.string.disconnect, disconnectListener)
                    .setNegativeButton(android.R.string.cancel, disconnectListener)
                    .create();
        }
        dialog.setTitle(context.getString(R.string.bt_disconnect_profile_title));
        dialog.setMessage(context.getString(R.string.disconnectTo, profileName));
        dialog.show();
        return dialog;
    }
}
