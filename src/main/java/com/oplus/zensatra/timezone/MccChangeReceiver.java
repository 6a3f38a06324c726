/*
 * Reacts only to the MCC_CHANGE broadcast and ignores other actions. It always sets the ZensaTra
 * whitelist flag to 1 and adds the default stage protection. Only when DeviceStateHelper reports
 * enabled does it log the start source and request an operator update with an empty string.
 */
package com.oplus.zensatra.timezone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import bribenex.AutoTimezoneManager;
import tzhelper.DeviceStateHelper;
import tzhelper.StatsLogger;

public class MccChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("oplus.intent.action.MCC_CHANGE".equals(intent.getAction())) {
            CommonUtils.setNeedAddWhitelistByZensaTra(context, 1);
            CommonUtils.addDefaultStageProtect(context);
            WirelessLogUtils.logInfo("ZensaTra MccChangeReceiver", "start Service from PLMN!");
            if (DeviceStateHelper.isEnabled(context)) {
                StatsLogger.log("start_from", "start_from_plmn");
                AutoTimezoneManager.getInstance(context).updateOperatorNum("");
            }
        }
    }
}
