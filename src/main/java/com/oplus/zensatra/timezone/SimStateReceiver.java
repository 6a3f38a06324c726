/*
 * On a carrier config change in the system user, reads both SIM slots and either requests an
 * operator update at once or cancels pending time zone jobs. Other users get a warning log and no
 * action.
 */
package com.oplus.zensatra.timezone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.OplusOSTelephonyManager;

import com.oplus.wirelesssettings.utils.AsyncExecutor;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import bribenex.AutoTimezoneManager;
import tzhelper.StatsLogger;

public class SimStateReceiver extends BroadcastReceiver {
    /**
     * Recomputed on every carrier config broadcast before it is read, so its starting value does
     * not affect behavior.
     */
    private int mSimState = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        WirelessLogUtils.logInfo("ZensaTra SimStateReceiver", "onReceive action = " + intent.getAction());
        if ("android.telephony.action.CARRIER_CONFIG_CHANGED".equals(intent.getAction())) {
            if (!CommonUtils.isSystemUser()) {
                WirelessLogUtils.logWarning("ZensaTra SimStateReceiver", "isRunningInPrimaryUser is false, return ");
                return;
            }
            OplusOSTelephonyManager tm = OplusOSTelephonyManager.getDefault(context);
            int simState = tm.getSimStateGemini(0);
            int simState2 = tm.getSimStateGemini(1);
            if (simState == 5) {
                simState = 5;
            }
            // Either slot reporting 5 makes simState 5; otherwise simState keeps slot 0's value.
            // Example: slot 0 reports 1 and slot 1 reports 5, so simState is 5 and jobs are
            // cancelled.
            if (simState2 == 5) {
                simState = 5;
            }
            if (simState != 5) {
                this.mSimState = 1;
            } else {
                this.mSimState = 0;
            }
            // Neither slot reported 5, so the update is requested directly on the receiver thread.
            if (this.mSimState == 1) {
                WirelessLogUtils.logInfo("ZensaTra SimStateReceiver", "start Service from SimStateReceiver!");
                StatsLogger.log("start_from", "start_from_sim_state_change");
                AutoTimezoneManager.getInstance(context).updateOperatorNum("");
                return;
            }
            // cancelJobs also schedules process exit through the manager, and here it runs on
            // AsyncExecutor rather than in onReceive.
            AsyncExecutor.post(new Runnable() {

                @Override
                public void run() {
                    JobSchedulerService.cancelJobs(context);
                }
            });
        }
    }
}
