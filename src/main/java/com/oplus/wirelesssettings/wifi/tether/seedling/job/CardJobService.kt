/*
 * Runs scheduled jobs by their id. Job 1001 sets the seed whitelist flag to 1 and then adds stage
 * protection with a 5400000L timeout. Job 1002 asks SoftApCardController to send its seeding
 * intent. All of the work runs synchronously inside onStartJob.
 */
package com.oplus.wirelesssettings.wifi.tether.seedling.job

import android.app.job.JobParameters
import android.app.job.JobService
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import cyrato.SoftApCardController

class CardJobService : JobService() {
    companion object {
        private const val TAG = "CardJbService"
    }

    override fun onCreate() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCreate")
        super.onCreate()
    }

    override fun onDestroy() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        // A null params does nothing, and false is still returned.
        params?.let {
            val jobId = it.jobId
            WirelessLogUtils.logDebugIfEnabled(TAG, "onStartJob jobId:$jobId")
            when (jobId) {
                1001 -> {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "begin execute add white list")
                    CommonUtils.setNeedAddWhitelistBySeed(applicationContext, 1)
                    CommonUtils.addStageProtectWithTimeout(applicationContext, 5400000L)
                }
                1002 -> {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "begin execute send seedling intent")
                    SoftApCardController.getInstance().sendSeedingIntent(applicationContext)
                }
                else -> {}
            }
        }
        // Under the JobService contract, false means the job is already finished, so jobFinished
        // is never needed.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onStopJob, id:${params?.jobId}")
        // Returning false tells the scheduler not to reschedule an interrupted job.
        return false
    }
}
