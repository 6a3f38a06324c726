/*
 * Builds JobInfo requests that target CardJobService and hands them to the JobScheduler system
 * service. beginSchedule sets up the periodic job, onSeedlingIntentSent sets up a one-shot delayed
 * job, and cancelSchedule drops both by their ids.
 */
package share

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.tether.seedling.job.CardJobService

/**
 * Schedules the hotspot card's CardJobService jobs: 1001 renews the whitelist and stage protection
 * before its 90 minutes run out, 1002 sends the seedling intent again after one was sent.
 */
object ShareHelper {
    private const val TAG = "WS_ShareHelper"
    private const val JOB_ADD_WHITELIST = 1001
    private const val JOB_SEND_SEEDLING_INTENT = 1002
    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000), used both as the period of job 1001
     * and as the delay of job 1002.
     */
    private const val RENEW_INTERVAL_MS = 60 * 60 * 1000L

    @JvmStatic
    fun beginSchedule(context: Context) {
        // Scheduling again under the same id replaces any pending job 1001, so repeated calls keep
        // a single periodic job.
        val job = JobInfo.Builder(JOB_ADD_WHITELIST, component(context))
            .setPeriodic(RENEW_INTERVAL_MS)
            .build()
        // Without a JobScheduler the result is null and nothing is scheduled; otherwise it is the
        // scheduler's result code.
        val result = scheduler(context)?.schedule(job)
        WirelessLogUtils.logDebugIfEnabled(TAG, "beginSchedule result=$result")
    }

    @JvmStatic
    fun cancelSchedule(context: Context?) {
        // A null context or a missing scheduler ends the call without cancelling anything.
        val scheduler = context?.let { scheduler(it) } ?: return
        scheduler.cancel(JOB_ADD_WHITELIST)
        scheduler.cancel(JOB_SEND_SEEDLING_INTENT)
        WirelessLogUtils.logDebugIfEnabled(TAG, "cancelSchedule")
    }

    @JvmStatic
    fun onSeedlingIntentSent(context: Context) {
        // Runs once, no earlier than an hour from now; a new send replaces a still pending job
        // 1002, so the hour starts over.
        val job = JobInfo.Builder(JOB_SEND_SEEDLING_INTENT, component(context))
            .setMinimumLatency(RENEW_INTERVAL_MS)
            .build()
        val result = scheduler(context)?.schedule(job)
        WirelessLogUtils.logDebugIfEnabled(TAG, "onSeedlingIntentSent result=$result")
    }

    private fun component(context: Context) = ComponentName(context, CardJobService::class.java)

    private fun scheduler(context: Context) = context.getSystemService(JobScheduler::class.java)
}
