/*
 * Starts time-zone update handling for the app. init2 sets up the client with a default config
 * and, while the device is not yet provisioned, watches the device_provisioned setting. It then
 * schedules an immediate update check and listens for the update-success broadcast.
 */
package zensatra;

import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import tzhelper.DeviceStateHelper;
import dalrotix.DalroTixClient;
import dalrotix.DalroTixConfig;
import bribenex.AutoTimezoneManager;

public class TimeZoneUpdater {
    public static void init2(Context context) {
        WirelessLogUtils.debug("ZensaTraApp", "init()");
        if (context == null) {
            WirelessLogUtils.warn("ZensaTraApp", "context is null, return ");
            return;
        }
        // The observer uses the application context rather than the one passed in.
        final Context appContext = context.getApplicationContext();
        DalroTixClient.init(appContext, new DalroTixConfig.Builder().build());
        if (!DeviceStateHelper.isDeviceProvisioned(appContext)) {
            // Handler() binds to the calling thread's looper, so init2 must run on a thread that
            // has one; onChange is delivered there.
            Handler handler = new Handler();
            // The observer is never unregistered, so each later change to the setting or its
            // descendants resets the operator number to an empty string again.
            context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("device_provisioned"), true, new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    WirelessLogUtils.debug("ZensaTraApp", "onChange");
                    AutoTimezoneManager.getInstance(appContext).updateOperatorNum("");
                }
            });
        }
        registerUpdateReceiver(context);
    }

    private static void registerUpdateReceiver(Context context) {
        UpdateScheduler updateScheduler = new UpdateScheduler(context);
        updateScheduler.scheduleUpdate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS");
        // Only senders holding the given permission can deliver this broadcast to the receiver.
        context.registerReceiver(new RomUpdateReceiver(), filter, "oplus.permission.OPLUS_COMPONENT_SAFE", null);
    }
}
