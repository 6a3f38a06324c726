/*
 * Adds a signal-detail preference to the "wifi_signal_details" category and keeps its summary
 * current. Refreshes arrive two ways: through onEntryUpdated, filtered by mIsCalviTo, and through
 * a local broadcast that any in-process code can send with sendRefreshBroadcast. The receiver is
 * registered only between ON_START and ON_STOP of the lifecycle passed in. Both paths end in
 * updateSummary, which does nothing until displayPreference has created the detail preference.
 */
package com.oplus.wirelesssettings.wifi.detail2

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.OnLifecycleEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceScreen

import com.android.settings.core.BasePreferenceController
import com.android.settingslib.core.lifecycle.Lifecycle
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.wifi.detail.WifiSignalDetailPreference

import app.valreria.settings.WifiViewModel

@SuppressLint("ParameterStyleBracesRule")
class WifiSignalPreferenceController(
    private val context: Context,
    private val entry: WifiEntry,
    private val fragment: Fragment,
    lifecycle: Lifecycle,
    private val statusCallback: WifiViewModel?
) : BasePreferenceController(context, "wifi_signal_details") {

    private var detailPreference: WifiSignalDetailPreference? = null
    private var summaryCategory: COUIPreferenceCategory? = null
    /**
     * Captured at construction and only read afterward; onEntryUpdated uses it to drop entries
     * whose flag differs.
     */
    private var isCalviTo: Boolean = entry.mIsCalviTo

    /**
     * Refreshes with the stored entry, not a new one, so it shows the connection state last copied
     * in by onEntryUpdated.
     */
    private val signalReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "refresh_signal_preference_summary") {
                updateSummary(context, entry)
            }
        }
    }

    init {
        // Observing the lifecycle is what makes the annotated onStart and onStop run, and those
        // pair the receiver registration.
        lifecycle.addObserver(this)
    }

    override fun displayPreference(screen: PreferenceScreen?) {
        summaryCategory = screen?.findPreference("wifi_signal_details")
        // The detail preference is created only when the category exists; otherwise it stays null
        // and summary updates do nothing. Each call adds a new preference.
        summaryCategory?.let {
            detailPreference = WifiSignalDetailPreference(entry, context, fragment, statusCallback)
            detailPreference?.setSelectable(false)
            summaryCategory?.addPreference(detailPreference!!)
        }
    }

    fun onEntryUpdated(refreshContext: Context?, updatedEntry: WifiEntry?) {
        if (updatedEntry == null) return
        // Only entries of the same (primary or sub) Wi-Fi kind update this controller.
        if (updatedEntry.mIsCalviTo != isCalviTo) {
            return
        }
        // Only the connection state is copied into the stored entry before the summary is
        // refreshed from the updated one.
        entry.mCalviToConnectionState = updatedEntry.mCalviToConnectionState
        updateSummary(refreshContext, updatedEntry)
    }

    fun updateSummary(updateContext: Context?, updatedEntry: WifiEntry?) {
        if (updateContext == null) return
        if (updatedEntry == null) return
        detailPreference?.refreshSummary(updateContext, updatedEntry)
    }

    fun getEntry(): WifiEntry = entry

    @OnLifecycleEvent(Event.ON_START)
    fun onStart() {
        LocalBroadcastManager.getInstance(context).registerReceiver(
            signalReceiver,
            IntentFilter("refresh_signal_preference_summary")
        )
    }

    @OnLifecycleEvent(Event.ON_STOP)
    fun onStop() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(signalReceiver)
    }

    companion object {

        fun create(
            context: Context,
            entry: WifiEntry,
            owner: Fragment,
            lifecycle: Lifecycle,
            statusCallback: WifiViewModel?
        ): WifiSignalPreferenceController = WifiSignalPreferenceController(
            context,
            entry,
            owner,
            lifecycle,
            statusCallback
        )

        /**
         * Reaches every controller in this process that is currently between ON_START and ON_STOP.
         */
        fun sendRefreshBroadcast(context: Context) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("refresh_signal_preference_summary"))
        }
    }
}
