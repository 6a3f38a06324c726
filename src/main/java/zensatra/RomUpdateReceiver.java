package zensatra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

/**
 * A successful ROM config update may carry new time zone data: check for it again.
 */
public class RomUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WirelessLogUtils.debug("ZensaTraApp", "config update: " + intent.getAction());
        new UpdateScheduler(context).scheduleUpdate();
    }
}
