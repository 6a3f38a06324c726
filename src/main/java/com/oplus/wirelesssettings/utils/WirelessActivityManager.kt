/*
 * Keeps a weak reference to the most recently resumed activity and uses it to decide whether an
 * AP-related page is on screen, reporting the result through SettingsUtils.setSoftApTriggerState.
 * One lazily created instance registers application lifecycle callbacks in its constructor to
 * maintain that reference. scheduleAutoExit posts an immediate message that cancels any pending
 * check and sets state 1, while scheduleCheckPages posts a delayed check that sets state 2 only
 * when no such page is showing. Both messages run on the main looper.
 */
package com.oplus.wirelesssettings.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.android.settings.Settings
import com.android.settings.SettingsActivity
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.wifi.cm.CustomBlackListActivity
import com.oplus.wirelesssettings.wifi.tether.WifiTetherApFragment
import seedling.tool.LocalSeedlingTool
import java.lang.ref.WeakReference

class WirelessActivityManager private constructor() {
    /**
     * Set on resume and cleared only on destroy, so a paused or stopped activity can stay here;
     * this is why isApRelatedPageShowing also checks visibility or the fragment's resumed state.
     */
    private var currentActivity: WeakReference<Activity>? = null

    /**
     * Registration happens only if the app context is an Application; otherwise currentActivity
     * stays null and isApRelatedPageShowing always returns false.
     */
    init {
        (WirelessSettingsApp.getAppContext()?.applicationContext as? Application)
            ?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {
                    currentActivity = WeakReference(activity)
                }
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {
                    // Clears only when the destroyed activity is the tracked one, so destroying an
                    // older activity after a newer one resumed keeps the newer reference.
                    if (currentActivity?.get() === activity) {
                        currentActivity = null
                    }
                }
            })
    }

    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "get msg:${msg?.what}")
            // Cancelling the pending check stops one scheduled just before entering an AP page
            // from setting state 2 afterwards.
            if (msg?.what == MSG_ENTER_PAGES) {
                removeMessages(MSG_CHECK_PAGES)
                SettingsUtils.setSoftApTriggerState(1)
            } else if (msg?.what == MSG_CHECK_PAGES) {
                removeMessages(MSG_CHECK_PAGES)
                WirelessLogUtils.logDebugIfEnabled(
                    TAG, "checkPages:${ isApRelatedPageShowing()}"
                )
                // When an AP page is showing, the trigger state is left unchanged.
                if (!isApRelatedPageShowing()) {
                    SettingsUtils.setSoftApTriggerState(2)
                }
            }
        }
    }

    companion object {
        private const val TAG = "WirelessActivityManager"
        private const val MSG_CHECK_PAGES = 1
        private const val MSG_ENTER_PAGES = 2
        private const val TIME_CHECK = 400L

        /**
         * SYNCHRONIZED makes the constructor, and with it the callback registration, run once even
         * if instance is first read from several threads.
         */
        private val instanceHolder: Lazy<WirelessActivityManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WirelessActivityManager() }

        @JvmStatic
        val instance: WirelessActivityManager
            get() {
                return instanceHolder.value
            }
    }

    /**
     * True for a visible WifiApConnectivityManagerActivity or CustomBlackListActivity, or for a
     * SettingsActivity whose main_content fragment is an added and resumed WifiTetherApFragment;
     * any other case, including no current activity or an empty main_content, gives false.
     */
    fun isApRelatedPageShowing(): Boolean {
        val activity: Activity? = getCurrentActivity()
        if (activity == null) {
            return false
        }
        if ((activity is Settings.WifiApConnectivityManagerActivity ||
                    activity is CustomBlackListActivity) &&
            activity.window.decorView.visibility == View.VISIBLE) {
            WirelessLogUtils.logDebugIfEnabled(TAG , "checkIsApRelatedPages is ap related activity and showing")
            return true
        } else if (activity is SettingsActivity) {
            val fragment =
                activity.supportFragmentManager.findFragmentById(
                    ResourceIds2.main_content
                )
                ?: return false
            WirelessLogUtils.logDebugIfEnabled(TAG ,
                "checkIsApRelatedPages fragment:${fragment.javaClass.canonicalName}, " +
                        "add:${fragment.isAdded}, resume:${fragment.isResumed}")
            if (fragment is WifiTetherApFragment) {
                if (fragment.isAdded && fragment.isResumed) {
                    WirelessLogUtils.logDebugIfEnabled(TAG , "checkIsApRelatedPages is ap fragment and resumed")
                    return true
                } else {
                    return false
                }
            }
        }
        return false
    }

    fun getCurrentActivity(): Activity? {
        val activity: Activity?  = this.currentActivity?.get()
        WirelessLogUtils.logDebugIfEnabled(TAG , "getCurrentActivity:${activity?.javaClass?.getCanonicalName()}")
        return activity
    }

    /**
     * Debounces the check: each call cancels the pending one and restarts the 400 ms delay.
     * Example: calls at 0 ms and 300 ms lead to a single check at 700 ms. Nothing is posted when
     * isSupportSoftAp returns false.
     */
    fun scheduleCheckPages() {
        if (LocalSeedlingTool.isSupportSoftAp(WirelessSettingsApp.getAppContext())) {
            handler.removeMessages(MSG_CHECK_PAGES)
            handler.sendEmptyMessageDelayed(MSG_CHECK_PAGES , TIME_CHECK)
        }
    }

    /**
     * Sends the enter message at once after dropping any queued one, so at most one is pending;
     * its handler also cancels any pending page check.
     */
    fun scheduleAutoExit() {
        if (LocalSeedlingTool.isSupportSoftAp(WirelessSettingsApp.getAppContext())) {
            handler.removeMessages(MSG_ENTER_PAGES)
            handler.sendEmptyMessage(MSG_ENTER_PAGES)
        }
    }
}
