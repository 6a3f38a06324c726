/*
 * Coordinates the WLAN assistant screen's connection-failure dialog, captive-portal prompt and
 * summary text with the activity lifecycle. The constructor registers both itself and a
 * PortalController on the given lifecycle. On create it watches the rom.update.wifi.assistant
 * global setting and finishes the activity on any change; on destroy it dismisses a showing dialog
 * and stops watching. showConnectFailDialog holds at most one dialog and keeps its SSID in
 * lastSsid, so repeated failures for the same network do not stack dialogs. The positive button,
 * the back key and the optional negative button report back to the caller through
 * ResetConnectFailInfo and the click listener passed in.
 */
package com.oplus.wirelesssettings.wifi.assistant

import app.wifi.AlertInfo
import android.app.Activity
import android.content.DialogInterface
import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import android.text.Layout
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.preference.Preference
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.WifiApiCaller
import com.oplus.wirelesssettings.utils.WifiReporter
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.utils.isOplusOs30Plus
import com.oplus.wirelesssettings.utils.setStatusBarAppearance
import com.oplus.wirelesssettings.wifi.controller.PortalController
import wifi.connect.WifiConnectViewModel

internal class WlanAssistantController constructor(
    activity: Activity, lifecycle: Lifecycle, private val mResetConnectFailInfo: ResetConnectFailInfo
) : LifecycleObserver {
    /**
     * Null whenever no dialog is held. The dismiss listener set in showConnectFailDialog clears
     * it, so after a dismissal the next failure builds a new dialog even for the same SSID.
     */
    private var dialog: AlertDialog? = null
    /**
     * Unquoted SSID of the held dialog; it is set only when a new dialog is built.
     */
    private var lastSsid: String? = null
    private var mActivity: Activity = activity
    /**
     * Handler() binds to the looper of the thread that constructs this object, so onChange is
     * delivered on that thread.
     */
    private val wlanAssistantObserver: ContentObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "mWlanAssistantObserverOnChange :${SettingsUtils.isWifiAssistantRomUpdateEnabled(mActivity)}"
            )
            // Any change to the watched setting closes the screen; the logged value is only for
            // diagnostics.
            mActivity.finish()
        }
    }
    private val portalController: PortalController

    init {
        lifecycle.addObserver(this)
        portalController = PortalController(TAG, activity)
        // PortalController gets its own lifecycle callbacks, separate from this observer's.
        lifecycle.addObserver(portalController)
    }

    fun showConnectFailDialog(
        info: AlertInfo,
        wifiEntry: WifiEntry?,
        onClickListener: DialogInterface.OnClickListener?
    ) {
        // A null message id means there is no message for this failure. The method then returns
        // without reporting anything or touching the dialog.
        val errorMessageId = WifiConnectViewModel.failureMessageFor(info.name, info.type)
        if (errorMessageId != null) {
            var ssid: String = info.name
            // The stripped name is used both in the message and in the lastSsid comparison below.
            ssid = WifiApiCaller.stripQuotes(ssid)
            var message = mActivity.getString(errorMessageId, ssid)
            if (!CommonUtils.isRtlLayout()) {
                // Wrap the message in left-to-right embedding marks
                message = "\u202a$message\u202c"
            }
            // The negative button below can be added only when info.type is 6.
            val isNetworkUnavailable: Boolean = 6 == info.type
            // The failure is reported even when a dialog for the same SSID is already held and
            // nothing new is shown.
            WifiReporter.INSTANCE.reportConnectFailure(info.type)

            // A new dialog replaces the current one unless it already shows the same network
            if (dialog == null || lastSsid != ssid) {
                lastSsid = ssid
                if (dialog != null) {
                    // The old dialog's dismiss listener is removed first so it cannot clear
                    // the field after the new dialog is assigned.
                    dialog!!.setOnDismissListener(null)
                    dialog!!.dismiss()
                }
                val builder = COUIAlertDialogBuilder(mActivity)
                if (FeatureOption.isWizardMode()) {
                    builder.setForcePhysicalDimensions(true)
                }
                dialog = builder.create()
                dialog?.apply {
                    setMessage(message)
                    setTitle(StringRes.connectFailDialogTitle)
                    // The positive button calls reset() after a click; the null third argument is
                    // the button icon.
                    setButton(
                        DialogInterface.BUTTON_POSITIVE, mActivity.getString(StringRes.connectFailDialogPositive), null,
                        DialogInterface.OnClickListener { dialog, which -> mResetConnectFailInfo.reset() }
                    )
                    // The negative button appears only when all of these hold: the info can be
                    // saved, an entry was given, its security is not open, connectState is 2 and
                    // the type is 6. Otherwise the dialog has only the positive button.
                    if (info.canSave && wifiEntry != null && !WifiApiCaller.isOpenSecurity(wifiEntry)
                        && info.connectState == 2 && isNetworkUnavailable
                    ) {
                        setButton(
                            DialogInterface.BUTTON_NEGATIVE,
                            mActivity.getString(StringRes.connectFailDialogNegative),
                            onClickListener
                        )
                    }
                    setOnDismissListener { dialog: DialogInterface? -> this@WlanAssistantController.dialog = null }
                    setCanceledOnTouchOutside(false)
                    // Back is consumed here so it dismisses and calls reset(), like the positive
                    // button; other keys return false and keep default handling. Outside touches
                    // do not close the dialog.
                    setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss()
                            mResetConnectFailInfo.reset()
                            return@OnKeyListener true
                        }
                        false
                    })
                }
                // A finishing activity gets no dialog shown.
                if (!mActivity.isFinishing) {
                    dialog?.show()
                    dialog?.window.setStatusBarAppearance()
                    // The message view is looked up after show(), once the dialog's content has
                    // been created.
                    val textView = dialog?.findViewById<TextView>(android.R.id.message)
                    if (textView != null) {
                        textView.breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
                    }
                }
            }
        }
    }

    fun handlePortal(bits: Int): Boolean {
        // Only bits == 1 opens the portal prompt and reports the value as handled; every other
        // value returns false so the caller can handle it.
        if (bits == 1) {
            portalController.popUpPortal()
            return true
        }
        return false
    }

    fun checkPortal() {
        portalController.popUpIfNeeded()
    }

    /**
     * Returns true for bitsValue 1 to 4 even when preference is null; any other value leaves the
     * summary unchanged and returns false. States 2 and 4 use the Os30 string when
     * isOplusOs30Plus() is true.
     */
    fun updateSummary(preference: Preference?, bitsValue: Int): Boolean {
        when (bitsValue) {
            1 -> {
                preference?.setSummary(StringRes.assistantSummaryState1)
            }

            2 -> {
                val summary = if (isOplusOs30Plus()) StringRes.assistantSummaryState2Os30 else StringRes.assistantSummaryState2
                preference?.setSummary(summary)
            }

            3 -> {
                preference?.setSummary(StringRes.assistantSummaryState3)
            }

            4 -> {
                val summary = if (isOplusOs30Plus()) StringRes.assistantSummaryState4Os30 else StringRes.assistantSummaryState4
                preference?.setSummary(summary)
            }

            else -> return false
        }
        return true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // notifyForDescendants is false, so only this exact URI triggers the observer.
        mActivity.contentResolver
            .registerContentObserver(
                Settings.Global.getUriFor("rom.update.wifi.assistant"),
                false,
                wlanAssistantObserver
            )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        mActivity.contentResolver.unregisterContentObserver(wlanAssistantObserver)
    }

    interface ResetConnectFailInfo {
        fun reset()
    }

    companion object {
        private const val TAG = "WS_WLAN_WlanAssistantController"

        /**
         * Skips entries whose level is -1 and entries without a WifiConfiguration, then returns
         * the first remaining entry whose networkId matches. A null or empty list returns null.
         */
        fun findEntryByNetworkId(
            wifiEntries: List<WifiEntry>?, networkId: Int
        ): WifiEntry? {
            if (wifiEntries == null || wifiEntries.isEmpty()) {
                return null
            }
            for (wifiEntry in wifiEntries) {
                if (wifiEntry.level == -1) {
                    continue
                }
                val config = wifiEntry.wifiConfiguration
                if (config != null && config.networkId == networkId) {
                    return wifiEntry
                }
            }
            return null
        }

        /** The entry with this key, or null for a null list or key or when none has it. */
        fun findWifiEntry(wifiEntries: List<WifiEntry>?, key: String?): WifiEntry? {
            key ?: return null
            return wifiEntries?.firstOrNull { it.key == key }
        }
    }
}
