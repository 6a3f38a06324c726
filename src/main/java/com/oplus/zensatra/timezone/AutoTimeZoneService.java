/*
 * Handles each start intent on IntentService's worker thread by passing the intent's "mcc" extra,
 * or an empty string for a null intent, to AutoTimezoneManager.updateOperatorNum.
 */
package com.oplus.zensatra.timezone;

import android.app.IntentService;
import android.content.Intent;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import bribenex.AutoTimezoneManager;

public class AutoTimeZoneService extends IntentService {
    public AutoTimeZoneService() {
        super("AutoTimeZoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        WirelessLogUtils.logDebugIfEnabled("ZensaTra AutoTimeZoneService", "onHandleIntent");
        String mnc = intent != null ? intent.getStringExtra("mcc") : "";
        AutoTimezoneManager.getInstance(getApplicationContext()).updateOperatorNum(mnc);
    }
}
