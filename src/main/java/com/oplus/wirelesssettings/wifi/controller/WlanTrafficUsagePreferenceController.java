/*
 * Opens a traffic-usage page from the "wlan_traffic_usage" preference, which is shown only to the
 * owner user. On click it looks up a fixed package. If that app is disabled, it shows a dialog
 * offering to open the app's details page in system settings. Otherwise it launches an activity by
 * configured action and package and reports a statistics event. A missing package is only logged,
 * and the click is still consumed.
 */
package com.oplus.wirelesssettings.wifi.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.preference.Preference;

import com.android.settings.core.BasePreferenceController;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import brand.config.WirelessConfig;

/**
 * controller for wlan traffic usage.
 */

public class WlanTrafficUsagePreferenceController extends BasePreferenceController {

    /**
     * Initialised from mContext during construction. This works because field initializers run
     * after the superclass constructor has set mContext.
     */
    private final PackageManager packageManager = mContext.getPackageManager();

    public WlanTrafficUsagePreferenceController(Context context) {
        super(context, "wlan_traffic_usage");
    }

    public void showAppDisabledDialog(final ApplicationInfo applicationInfo) {
        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(mContext);
        // Not cancelable, so the user has to pick one of the two buttons.
        builder.setCancelable(false);
        CharSequence appLabel = packageManager.getApplicationLabel(applicationInfo);
        builder.setTitle(mContext.getString(StringRes.DISABLED_APP_TITLE, appLabel));
        // The app label fills both the title and the message, and the message also gets the
        // Settings label as a second argument.
        builder.setMessage(mContext.getString(StringRes.DISABLED_APP_MESSAGE, appLabel,
                mContext.getString(StringRes.SETTINGS_LABEL)));
        final DialogInterface.OnClickListener onPositiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // NEW_TASK lets the start succeed even when mContext is not an activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI built from the disabled app's package name selects which app's
                // details page opens.
                intent.setData(Uri.fromParts("package", applicationInfo.packageName, null));
                CommonUtils.startActivitySafely(mContext, intent);
                dialog.dismiss();
            }
        };
        final DialogInterface.OnClickListener onNegativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setPositiveButton(mContext.getString(StringRes.POSITIVE_BUTTON), onPositiveListener);
        builder.setNegativeButton(mContext.getString(android.R.string.cancel), onNegativeListener);
        builder.show();
    }

    @Override
    public boolean handlePreferenceTreeClick(Preference preference) {
        if ("wlan_traffic_usage".equals(preference.getKey())) {
            try {
                // Queried with MATCH_DISABLED_COMPONENTS so disabled entries are included in the
                // lookup. The enabled field then decides between the dialog and the launch.
                ApplicationInfo applicationInfo =
                        packageManager.getApplicationInfo("com.oplus.trafficmonitor", PackageManager.MATCH_DISABLED_COMPONENTS);
                if (applicationInfo != null && !applicationInfo.enabled) {
                    showAppDisabledDialog(applicationInfo);
                } else {
                    Intent trafficUsageIntent = new Intent(WirelessConfig.getActionFromConfig(mContext, 507));
                    trafficUsageIntent.setPackage(WirelessConfig.getPkgNameFromConfig(mContext,
                            11));
                    CommonUtils.startActivitySafely(mContext, trafficUsageIntent);
                    // The event is reported only on the launch path, not when the disabled-app
                    // dialog is shown or the lookup fails.
                    UserActionStatistics.reportCommonEvent(mContext, "2010201", 2010201006, null);
                }
            } catch (PackageManager.NameNotFoundException e) {
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WlanTrafficUsagePreferenceController",
                        "handlePreferenceTreeClick err:" + e);
            }
            // Returns true even after a NameNotFoundException, so the base class never handles
            // this key.
            return true;
        }
        return super.handlePreferenceTreeClick(preference);
    }

    @Override
    public boolean isAvailable() {
        return CommonUtils.isOwnerUser();
    }

}
