/*
 * Hosts the operate-items row of a Wi-Fi detail page and shows a dialog when connecting to this
 * entry's network fails. displayPreference adds one item preference to the category, a CalviTo or
 * a standard one, chosen by entry.mIsCalviTo. Lifecycle callbacks manage one shared receiver.
 * ON_CREATE registers it locally for the finish action; ON_RESUME registers it with the context
 * for refresh and for one failure source; ON_PAUSE and ON_DESTROY undo these. Both failure paths,
 * the connect-result listener and the disable-alert broadcast, check that the network matches
 * entry and then call showConnectFailDialog.
 */
package com.oplus.wirelesssettings.wifi.detail2

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.text.LineBreaker
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.os.UserHandle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.OnLifecycleEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceScreen
import com.android.settings.core.BasePreferenceController
import com.android.settingslib.core.lifecycle.Lifecycle
import com.android.settingslib.utils.ThreadUtils
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.R
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.IntentUtils
import com.oplus.wirelesssettings.utils.WifiApiCaller
import com.oplus.wirelesssettings.utils.WifiReporter
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.utils.setStatusBarAppearance
import com.oplus.wirelesssettings.wifi.detail.WifiOperateItemsPreference
import com.oplus.wirelesssettings.wifi.sub.CalviToOperateItemsPreference
import app.valreria.settings.WifiViewModel
import wifi.connect.WifiConnectViewModel
import wifi.WifiGlobalManager
import app.wifi.AlertInfo
import app.wifi.WifiConfigPair
import app.wifi.WlanListener

@SuppressLint("MissingPermission")
class WifiOperatorItemsController(context: Context, val entry: WifiEntry, private val fragment: Fragment,
    lifecycle: Lifecycle, private val callback: WifiViewModel?
) : BasePreferenceController(context, "wifi_operate_items"), WlanListener {

    companion object {

        fun create(context: Context, entry: WifiEntry, fragment: Fragment,
                lifecycle: Lifecycle, callback: WifiViewModel?
        ): WifiOperatorItemsController {
            return WifiOperatorItemsController(context, entry, fragment, lifecycle, callback)
        }

        /**
         * Goes through LocalBroadcastManager, so only the local registration made in onCreate can
         * receive it; a null context sends nothing.
         */
        fun sendFinishBroadcast(context: Context?) {
            if (context == null) return
            val intent = Intent("finish_activity_after_forget_passpoint_wifi")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        /**
         * Not sent locally: the refresh action is in the filter passed to
         * mContext.registerReceiver in onResume, so the row refreshes only while the controller is
         * resumed.
         */
        fun sendRefreshBroadcast(context: Context?) {
            CommonUtils.sendBroadcastSafely(
                context, Intent("refresh_operate_items")
            )
        }
    }

    private var categoryPreference: COUIPreferenceCategory? = null
    private var operatePreference: WifiOperateItemsPreference? = null
    private var alertDialog: AlertDialog? = null

    /**
     * Which of the three actions can arrive depends on the registrations that are live at that
     * moment.
     */
    private val wifiReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(ctx: Context, intent: Intent) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiOperatorItemsController", "onReceive, refresh items:${intent.action}")
            when (intent.action) {
                "refresh_operate_items" -> {
                    operatePreference?.refreshConnectItem(entry)
                }

                "finish_activity_after_forget_passpoint_wifi" -> {
                    finishActivity()
                }

                "android.net.wifi.DISABLE_ALERT_NETWORKS" -> {
                    // Removing the sticky copy keeps the same failure from being delivered again
                    // when onResume registers the receiver next time.
                    ctx.removeStickyBroadcastAsUser(intent, UserHandle.ALL)
                    handleSupplicantState(ctx, intent)
                }
            }
        }
    }

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Captured once at construction. onEntryChanged uses it to ignore updates whose CalviTo flag
     * differs from the preference type that was built.
     */
    private val isCalviTo = entry.mIsCalviTo

    /**
     * When failureMessageFor gives no resource for the reason, nothing is reported and no dialog
     * appears.
     */
    private fun showConnectFailDialog(name: String, errorReason: Int) {
        val resId = WifiConnectViewModel.failureMessageFor(name, errorReason)
        if (resId != null) {
            var message = mContext.getString(resId, WifiApiCaller.stripQuotes(name))
            if (!CommonUtils.isRtlLayout()) {
                // For left-to-right layouts the text is wrapped in U+202A and U+202C embedding
                // marks, so an SSID with right-to-left characters doesn't reorder the sentence.
                message = "\u202a$message\u202c"
            }

            WifiReporter.INSTANCE.reportConnectFailure(errorReason)
            // Only one failure dialog exists at a time; a newer failure replaces the older dialog.
            alertDialog?.dismiss()

            val builder = COUIAlertDialogBuilder(mContext)
                .setMessage(message)
                .setTitle(R.string.wifi_connect_fail_title)
                .setPositiveButton(R.string.confirm_button) { _: DialogInterface?, _: Int ->
                    alertDialog = null
                }
            if (FeatureOption.isWizardMode()) {
                builder.setForcePhysicalDimensions(true)
            }

            alertDialog = builder.create()
            // Dismiss listeners run after dismiss() returns. When the older dialog's listener
            // fires, alertDialog may already hold the new dialog, and the identity check keeps
            // that reference from being cleared.
            alertDialog?.setOnDismissListener { dialog -> if (alertDialog === dialog) alertDialog = null }
            alertDialog?.setCanceledOnTouchOutside(false)
            // Touching outside doesn't close the dialog, so the back key and the positive button
            // are the ways to close it.
            alertDialog?.setOnKeyListener { dialog, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }

            // While the fragment is being removed the dialog is created and kept but not shown;
            // the failure has already been reported.
            if (!fragment.isRemoving) {
                alertDialog?.show()
                alertDialog?.window.setStatusBarAppearance()
                builder.updateViewAfterShown()
                // The message view is looked up only after show(), once the dialog's content
                // exists.
                alertDialog?.findViewById<TextView>(android.R.id.message)?.setBreakStrategy(
                    LineBreaker.BREAK_STRATEGY_SIMPLE
                )
            }
        }
    }

    override fun onConnectSuccess(pair: WifiConfigPair?) {

    }

    override fun displayPreference(screen: PreferenceScreen?) {
        categoryPreference = screen?.findPreference("wifi_operate_items")
        // The preference type is fixed here; onEntryChanged never swaps it.
        operatePreference = if (entry.mIsCalviTo) {
            CalviToOperateItemsPreference(entry, mContext, fragment, callback)
        } else {
            WifiOperateItemsPreference(entry, mContext, fragment, callback)
        }
        // The row itself takes no clicks; only the items inside it respond.
        operatePreference?.isSelectable = false
        operatePreference?.let { categoryPreference?.addPreference(it) }
    }

    override fun onConnectFail(alertInfo: AlertInfo?) {
        alertInfo ?: return
        // 判断是否同一个wifi网络
        if (!WifiApiCaller.isSameNetwork(entry.wifiConfiguration, alertInfo.configuration)) {
            return
        }
        // Posting lets the dialog be built on the main thread, whatever thread delivered the
        // result.
        ThreadUtils.postOnMainThread {
            showConnectFailDialog(alertInfo.name, alertInfo.reason)
        }
    }

    /**
     * Returns false only when the intent carries no configuration; otherwise it returns true even
     * when no dialog is shown.
     */
    fun handleSupplicantState(context: Context, intent: Intent): Boolean {
        val config =
            IntentUtils.getParcelableExtra(intent, "wifiConfiguration") as WifiConfiguration?
        if (config == null) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiOperatorItemsController", "received EXTRA_WIFI_CONFIGURATION is null so return")
            return false
        }
        val errorReason = IntentUtils.getIntExtra(intent, "changeReason", 0)
        val newState = IntentUtils.getParcelableExtra(intent, "newState") as SupplicantState
        if (WifiApiCaller.isSameNetwork(entry.wifiConfiguration, config) && newState != SupplicantState.COMPLETED) {
            // For Passpoint the provider's friendly name is used in the message instead of the
            // SSID.
            val ssid = if (config.isPasspoint) {
                config.providerFriendlyName
            } else {
                config.SSID
            }
            showConnectFailDialog(ssid, errorReason)
        }
        return true
    }

    fun finishActivity() {
        if (fragment.isAdded) {
            fragment.activity?.finish()
        }
    }

    /**
     * Returns false only for null. An entry of the other kind is ignored but still returns true.
     * For CalviTo entries the new connection state is copied into the held entry before the row
     * refreshes.
     */
    fun onEntryChanged(entry: WifiEntry?): Boolean {
        if (entry == null) return false
        if (entry.mIsCalviTo == isCalviTo) {
            if (isCalviTo) this.entry.mCalviToConnectionState = entry.mCalviToConnectionState
            operatePreference?.refreshConnectItem(entry)
        }
        return true
    }

    fun updateEntry(context: Context?, entry: WifiEntry?) {
        if (context == null || entry == null) return
        operatePreference?.refreshShareItem(context, entry)
    }

    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        if (mContext != null) {
            LocalBroadcastManager.getInstance(mContext)
                    .registerReceiver(wifiReceiver, IntentFilter("finish_activity_after_forget_passpoint_wifi"))
        }
    }

    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // The dialog is dismissed and the item preference released before the local registration
        // is removed.
        alertDialog?.dismiss()
        operatePreference?.release()
        if (mContext != null) {
            LocalBroadcastManager.getInstance(mContext)
                    .unregisterReceiver(wifiReceiver)
        }
    }

    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Unregistering a receiver that isn't registered throws, for example on a pause with no
        // earlier resume, so the error is caught and logged here.
        try {
            if (WifiGlobalManager.getInstance().isConnectionErrCheckEnable()) {
                WifiGlobalManager.getInstance().removeWifiConnectResultListener(this)
            }
            mContext.unregisterReceiver(wifiReceiver)
        } catch (e: Exception) {
            WirelessLogUtils.logError("WS_WLAN_WifiOperatorItemsController", "unregister exception:$e")
        }
    }

    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_RESUME)
    fun onResume() {
        val filter = IntentFilter()
        filter.addAction("refresh_operate_items")
        // Each resume sets up exactly one failure source: the connect-result listener when error
        // checking is on, otherwise the disable-alert broadcast.
        if (WifiGlobalManager.getInstance().isConnectionErrCheckEnable()) {
            WifiGlobalManager.getInstance().addWifiConnectResultListener(this)
        } else {
            filter.addAction("android.net.wifi.DISABLE_ALERT_NETWORKS")
        }
        mContext.registerReceiver(wifiReceiver, filter)
    }
}
