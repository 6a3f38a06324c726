/*
 * Schedules and runs persisted jobs that retry the automatic time zone update. scheduleNextRepeat
 * queues a retry delayed by the next entry of retryDelays. scheduleJobWhenHaveNetwork queues a job
 * that waits for network type 2 (unmetered). Both first cancel every pending job through
 * cancelJobs. sRepeatCount is written only in onStartJob from the job extras, so the position in
 * the retry sequence travels with the persisted job, not process memory.
 */
package com.oplus.zensatra.timezone;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import bribenex.AutoTimezoneManager;
import tzhelper.StatsLogger;

public final class JobSchedulerService extends JobService {
    private static final int JOB_IDLE_WHEN_PLUG_ID = 1200;
    private static final int JOB_WAIT_WIFI_STATE_AVAILABLE_ID = 1201;
    private static final String TAG = "ZensaTra JobSchedulerService";
    /**
     * Retry waits in milliseconds: 5, 15, 30 and 60 minutes, so at most four repeat jobs follow
     * one another.
     */
    private static final long[] retryDelays = {300000, 900000, 1800000, 3600000};
    private static int sRepeatCount = 0;

    /**
     * Cancels both job ids, then asks the manager to schedule process exit; each scheduling method
     * calls this first, so only the newly scheduled job stays pending.
     */
    public static void cancelJobs(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
        jobScheduler.cancel(JOB_IDLE_WHEN_PLUG_ID);
        jobScheduler.cancel(JOB_WAIT_WIFI_STATE_AVAILABLE_ID);
        AutoTimezoneManager.getInstance(context).scheduleProcessExit();
    }

    /**
     * Example: sRepeatCount 0 schedules index 0 with 1 in the extras; when that job runs
     * sRepeatCount becomes 1 and the next call uses 15 minutes; once sRepeatCount reaches 4
     * nothing is scheduled.
     */
    public static void scheduleNextRepeat(Context context) {
        int i = sRepeatCount;
        long[] delays = retryDelays;
        if (i < delays.length) {
            scheduleJobRepeat(context, i);
        }
    }

    private static void scheduleJobRepeat(Context context, int index) {
        WirelessLogUtils.logInfo(TAG, "start scheduleJobRepeat!");
        cancelJobs(context);
        ComponentName serviceName = new ComponentName(context, JobSchedulerService.class);
        PersistableBundle extras = new PersistableBundle();
        // Example: index 0 stores 1 in the extras and waits retryDelays[0], 300000 ms, 300 s in
        // the log.
        int to_schedule_index = index + 1;
        extras.putInt("schedule_repeat_time", to_schedule_index);
        WirelessLogUtils.logInfo(TAG, "SCHEDULE_TIME =" + (retryDelays[index] / 1000) + "s");
        // Minimum latency equals the override deadline, so the job runs at about that delay;
        // setPersisted keeps it across reboot.
        JobInfo.Builder builder = new JobInfo.Builder(JOB_IDLE_WHEN_PLUG_ID, serviceName).setOverrideDeadline(retryDelays[index]).setMinimumLatency(retryDelays[index]).setExtras(extras).setPersisted(true);
        ((JobScheduler) context.getSystemService("jobscheduler")).schedule(builder.build());
    }

    public static void scheduleJobWhenHaveNetwork(Context context) {
        WirelessLogUtils.logInfo(TAG, "start scheduleJobWhenHaveNetwork!");
        cancelJobs(context);
        ComponentName serviceName = new ComponentName(context, JobSchedulerService.class);
        PersistableBundle extras = new PersistableBundle();
        // The current count is stored unchanged, so waiting for network does not advance the retry
        // sequence.
        extras.putInt("schedule_repeat_time", sRepeatCount);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_WAIT_WIFI_STATE_AVAILABLE_ID, serviceName).setRequiredNetworkType(2).setPersisted(true).setExtras(extras);
        ((JobScheduler) context.getSystemService("jobscheduler")).schedule(builder.build());
    }

    @Override
    public void onCreate() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Both known jobs restore sRepeatCount from the extras and request an update with an empty
     * operator string. They stay running until the update ends them through cancelJobs.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        String error_msg;
        WirelessLogUtils.logDebugIfEnabled(TAG, "onStartJob");
        if (params != null) {
            int jobid = params.getJobId();
            WirelessLogUtils.logDebugIfEnabled(TAG, "onStartJob jobid = " + jobid);
            if (jobid == JOB_IDLE_WHEN_PLUG_ID) {
                WirelessLogUtils.logInfo(TAG, "start Service from scheduleJobAgain!");
                sRepeatCount = params.getExtras().getInt("schedule_repeat_time", 0);
                StatsLogger.log("start_from_schedule", "start_from_schedule_repeat");
                // The extras value plus one is logged, for example 2 for a job scheduled from
                // index 0.
                StatsLogger.log("start_from_schedule_repeat_time", "" + (sRepeatCount + 1));
                AutoTimezoneManager.getInstance(getApplicationContext()).updateOperatorNum("");
                return true;
            } else if (jobid == JOB_WAIT_WIFI_STATE_AVAILABLE_ID) {
                WirelessLogUtils.logInfo(TAG, "start Service from scheduleJobWhenHaveNetwork!");
                sRepeatCount = params.getExtras().getInt("schedule_repeat_time", 0);
                StatsLogger.log("start_from_schedule", "start_from_schedule_wait_wifi_state_available");
                AutoTimezoneManager.getInstance(getApplicationContext()).updateOperatorNum("");
                return true;
            } else {
                error_msg = "onStartJob jobid = " + jobid;
            }
        } else {
            error_msg = "onStartJob params = null";
        }
        // Returning false for an unknown id or null params tells JobScheduler that no work is
        // still running.
        WirelessLogUtils.logError(TAG, error_msg);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onStopJob");
        // Returning false asks JobScheduler not to reschedule a stopped job.
        return false;
    }
}
