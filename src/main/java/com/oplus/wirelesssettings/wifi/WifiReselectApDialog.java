/*
 * A transparent dialog activity asks the user to reselect an access point. The positive button
 * opens this package's Wi-Fi settings and then finishes. The negative button and any dismissal
 * only finish the activity, so the dialog and the activity always close together. onPause checks
 * the foreground task's top activity and finishes early when a specific data connection dialog is
 * covering this one.
 */
package com.oplus.wirelesssettings.wifi;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.dependent.BaseDialogActivity;
import com.oplus.wirelesssettings.dependent.CenteredAlertDialog;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public class WifiReselectApDialog extends BaseDialogActivity {
    private void closeDialog() {
        finish();
    }

    private void createDialog() {
        // Called once from onCreate. The dismiss listener also covers back presses and outside
        // taps, so the activity never stays open without its dialog.
        new CenteredAlertDialog.Builder(this).setTitle2(StringRes.reselectApDialogTitle).setPositiveButton(StringRes.reselectApDialogPositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                WifiReselectApDialog.this.openWifiSettings();
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                WifiReselectApDialog.this.closeDialog();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                WifiReselectApDialog.this.finish();
            }
        }).create().show();
    }

    /**
     * setPackage limits resolution to this package's own Wi-Fi settings screen. finish follows the
     * start so this dialog activity does not stay behind it in the back stack.
     */
    private void openWifiSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.WIFI_SETTINGS");
        intent.setPackage("com.oplus.wirelesssettings");
        // The raw flag value is passed as is because the start comes from a dialog activity that
        // is about to finish.
        intent.setFlags(268435456);
        CommonUtils.startActivitySafely(this, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiReselectApDialog", "onCreate()");
        // The dialog is built only after super.onCreate has set up the activity window.
        createDialog();
    }

    @Override
    protected void onDestroy() {
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiReselectApDialog", "onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        ComponentName componentName;
        super.onPause();
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiReselectApDialog", "onPause entry");
        // getRunningTasks(1) asks only for the topmost task, whose topActivity is whatever now
        // covers this dialog.
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        if (activityManager.getRunningTasks(1) == null || activityManager.getRunningTasks(1).get(0) == null) {
            componentName = null;
        } else {
            componentName = ((ActivityManager.RunningTaskInfo) activityManager.getRunningTasks(1).get(0)).topActivity;
        }
        if (componentName != null) {
            String className = componentName.getClassName();
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiReselectApDialog", "ClassName:" + className);
            // Close this dialog when the data connection dialog is shown on top of it
            if (className != null && className.equals("com.mediatek.data.DataConnectionDialog")) {
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiReselectApDialog", "Reselect dialog finish because DataConnectionDialog on its top");
                finish();
                return;
            }
            // Any other activity on top leaves this dialog open, so it is still there when the
            // user returns.
            return;
        }
        // With no top component known, the activity is left running and only this message is
        // logged.
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiReselectApDialog", "Component ClassName is null");
    }
}
