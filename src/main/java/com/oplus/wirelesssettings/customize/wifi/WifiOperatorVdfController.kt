/*
 * Asks the user to confirm before connecting to an unsaved Wi-Fi network with open, WEP or OWE
 * security, but only when the carrier feature flag is on. The caller checks shouldShowVdfWarning
 * on a click and, if it is true, calls showVdfDialog with the clicked preference. The positive
 * button sets vdfDialogConfirm and clicks the preference again, so the second check returns false
 * and the connection goes ahead. The controller registers itself with the lifecycle so the dialog
 * is dismissed when the host is destroyed.
 */
package com.oplus.wirelesssettings.customize.wifi

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.preference.Preference
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.StringRes

class WifiOperatorVdfController(private val context: Context, mLifecycle: Lifecycle) : LifecycleObserver {
    private var dialog: AlertDialog? = null

    // Set while the user has accepted the warning, so the following click connects without asking again.
    private var vdfDialogConfirm = false

    init {
        mLifecycle.addObserver(this)
    }

    /**
     * Returns false for a null entry or a saved network. Otherwise it returns true only while no
     * confirmation is pending. For example, an unsaved WEP entry with the flag on gives true, and
     * gives false again during the re-click after confirmation.
     */
    fun shouldShowVdfWarning(entry: WifiEntry?): Boolean {
        return FeatureOption.isNoticeUnSafeWifiConnectForCarrier()
                && entry != null
                && !entry.isSaved
                && isVulnerableSecurity(entry.security)
                && !vdfDialogConfirm
    }

    /**
     * OWE counts as vulnerable here, the same as open and WEP.
     */
    fun isVulnerableSecurity(security: Int): Boolean {
        return security == WifiEntry.SECURITY_NONE
                || security == WifiEntry.SECURITY_WEP
                || security == WifiEntry.SECURITY_OWE
    }

    @SuppressLint("RestrictedApi")
    fun showVdfDialog(apPreference: Preference) {
        // Drops any earlier dialog so only one is shown and the field always points at the current
        // one.
        dialog?.dismiss()

        val builder = COUIAlertDialogBuilder(context).apply {
            setTitle(StringRes.vdfDialogTitle)
            setMessage(StringRes.vdfDialogMessage)
            setNegativeButton(StringRes.vdfDialogNegative, null)
            setPositiveButton(StringRes.vdfDialogPositive) { _, _ ->
                vdfDialogConfirm = true
                // Re-enters the caller's click handling while vdfDialogConfirm is true, so the
                // warning check lets the connection through.
                apPreference.performClick()
            }
            // Clearing the flag on dismissal makes the next click on a weak, unsaved network ask
            // again.
            setOnDismissListener { vdfDialogConfirm = false }
        }
        dialog = builder.create().apply {
            show()
        }
    }

    /**
     * Dismisses an open dialog so it does not outlive the host being destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        dialog?.dismiss()
    }
}
