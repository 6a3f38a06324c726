/*
 * Shows one of several VPN prompts picked by the integer "type" extra: a confirm dialog, a
 * security dialog with a checkbox, or a manage dialog with session, duration and traffic rows. The
 * pressed button goes back to the caller through the activity result. readExtras copies the extras
 * into fields and then dispatchByType picks the dialog. onNewIntent repeats that pass, so a new
 * type 3 intent refreshes the open manage dialog instead of building a second one. While the
 * activity is started, a broadcast receiver keeps the duration and traffic values current.
 */
package com.oplus.wirelesssettings.vpndialogs

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TableRow
import android.widget.TextView
import brand.config.WirelessConfig
import com.android.internal.net.VpnConfig
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.dialog.COUISecurityAlertDialogBuilder
import com.oplus.wirelesssettings.AnimResources
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.LayoutRes
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.dependent.BaseDialogActivity
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils

class VpnDialogsActivity : BaseDialogActivity() {
    companion object;

    /**
     * Manage-dialog views stay null until buildCertInstallerDialog inflates the layout, so until
     * then the safe calls in updateViews do nothing.
     */
    private var dataTransmittedRow: TableRow? = null
    private var dataTransmittedLabel: TextView? = null
    private var dataTransmittedValueView: TextView? = null
    private var dataReceivedRow: TableRow? = null
    private var dataReceivedLabel: TextView? = null
    private var dataReceivedValueView: TextView? = null
    /**
     * This field holds only the manage dialog. When it is non-null, type 3 refreshes instead of
     * rebuilding, and the receiver redraws.
     */
    private var dialog: Dialog? = null
    /**
     * This field holds the confirm or security dialog so that onDestroy can dismiss it.
     */
    private var promptDialog: Dialog? = null
    private var newVersion = false
    private var title: String? = null
    private var message: String? = null
    private var checkboxText: String? = null
    private var positiveButtonText: String? = null
    private var neutralButtonText: String? = null
    private var negativeButtonText: String? = null
    private var vpnConfig: VpnConfig? = null
    private var session: String? = null
    private var duration: String? = null
    private var durationValue: String? = null
    private var dataTransmittedLabelText: String? = null
    private var dataTransmittedValue: String? = null
    private var dataReceivedLabelText: String? = null
    private var dataReceivedValue: String? = null
    private var contentView: View? = null
    /**
     * null means no manage dialog has been built yet. true means the data rows are waiting for a
     * first transmitted value. false means they are already shown.
     */
    private var showRowsPending: Boolean? = null
    private var sessionLabel: TextView? = null
    private var sessionValue: TextView? = null
    private var durationLabel: TextView? = null
    private var durationValueView: TextView? = null
    /**
     * This stays -1 only until readExtras runs. getInt returns 0 for a missing key, and 0 falls to
     * the finish branch.
     */
    private var type = -1
    /**
     * The action is resolved once, when the activity is constructed, and onStart registers the
     * receiver with it.
     */
    private val intentFilter: IntentFilter = IntentFilter(
        WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 327)
    )
    private val dataUsageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val bundle = intent.extras
            // A broadcast without extras closes the activity instead of clearing the shown values.
            if (bundle == null) {
                this@VpnDialogsActivity.finish()
                return
            }
            // Only the three value fields change here; labels and session come from the launch
            // intent. A missing key stores null and blanks its text.
            durationValue = bundle.getString("duration_value")
            dataTransmittedValue = bundle.getString("data_transmitted_value")
            dataReceivedValue = bundle.getString("data_received_value")
            WirelessLogUtils.logDebugComWsIfEnabled("WS_VpnDialogsActivity", "onReceive mDataTransmittedValue=$dataTransmittedValue")
            // Before the manage dialog exists, the values are only stored.
            // buildCertInstallerDialog shows them when it builds the dialog.
            if (dialog != null) {
                updateViews()
            }
        }
    }

    /**
     * Both buttons store the button constant (-1 positive, -2 negative) under "position" and
     * return it with RESULT_OK (-1). So the caller tells the two answers apart only by "position".
     */
    private fun showConfirmDialog() {
        promptDialog = COUIAlertDialogBuilder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButtonText) { _, wichch ->
                intent.putExtra("position", wichch)
                setResult(-1, intent)
                finish()
            }
            .setNegativeButton(negativeButtonText) { _, wichch ->
                intent.putExtra("position", wichch)
                setResult(-1, intent)
                finish()
            }.setCancelable(false).create().also { it.show() }
    }

    /**
     * This is like the confirm dialog but also returns the checkbox state under "check_state". The
     * checkbox starts unchecked.
     */
    private fun showSecurityDialog() {
        val builder = COUISecurityAlertDialogBuilder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setChecked(false)
        builder.setHasCheckBox(true)
        builder.setCheckBoxString(checkboxText)
        builder.setPositiveString(positiveButtonText)
        builder.setNegativeString(negativeButtonText)
        // Only the positive (-1) and negative (-2) choices close the activity. Any other value is
        // ignored and the dialog stays open.
        builder.setOnSelectedListener { wichch, isChecked ->
            when (wichch) {
                -1,
                -2 -> {
                    intent.putExtra("position", wichch)
                    intent.putExtra("check_state", isChecked)
                    setResult(-1, intent)
                    finish()
                }

                else -> {}
            }
        }
        builder.setCancelable(false)
        val alertDialog = builder.show()
        promptDialog = alertDialog
        // The message view lookup uses safe calls because show() may return null.
        val messageText = alertDialog?.findViewById<View>(ResourceIds2.securityMessage)
        messageText?.background = null
    }

    /**
     * Any earlier manage dialog is dismissed first, so a rebuild never leaves two windows on
     * screen.
     */
    private fun buildCertInstallerDialog() {
        dialog?.dismiss()
        contentView =
            layoutInflater.inflate(LayoutRes.vpnManageDialog, null as ViewGroup?)
        // Each cast is to a non-null type, so the inflated layout must contain every one of these
        // ids.
        sessionLabel = contentView?.findViewById<View>(ResourceIds2.sessionLabel) as TextView
        sessionLabel?.text = session
        sessionValue = contentView?.findViewById<View>(ResourceIds2.sessionValue) as TextView
        durationLabel = contentView?.findViewById<View>(ResourceIds2.durationLabel) as TextView
        durationLabel?.text = duration
        durationValueView = contentView?.findViewById<View>(ResourceIds2.durationValue) as TextView
        dataTransmittedRow = contentView?.findViewById<View>(ResourceIds2.dataTransmittedRow) as TableRow
        dataTransmittedLabel = contentView?.findViewById<View>(ResourceIds2.dataTransmittedLabel) as TextView
        dataTransmittedLabel?.text = dataTransmittedLabelText
        dataTransmittedValueView = contentView?.findViewById<View>(ResourceIds2.dataTransmittedValue) as TextView
        dataReceivedRow = contentView?.findViewById<View>(ResourceIds2.dataReceivedRow) as TableRow
        dataReceivedLabel = contentView?.findViewById<View>(ResourceIds2.dataReceivedLabel) as TextView
        dataReceivedLabel?.text = dataReceivedLabelText
        dataReceivedValueView = contentView?.findViewById<View>(ResourceIds2.dataReceivedValue) as TextView
        // The flag is set before updateViews so the rows appear at once if the launch intent
        // already carried a transmitted value. Otherwise the receiver reveals them later.
        showRowsPending = true
        updateViews()
        val builder = COUIAlertDialogBuilder(this)
        val config = vpnConfig
        when {
            // A legacy config gets a generic info icon. Any other config gets the icon of the app
            // named by config.user.
            config != null && config.legacy -> {
                builder.setIcon(android.R.drawable.ic_dialog_info)
            }

            else -> {
                try {
                    val info = packageManager.getApplicationInfo(vpnConfig?.user ?: "", 0)
                    builder.setIcon(info?.loadIcon(packageManager))
                } catch (e: PackageManager.NameNotFoundException) {
                    // A failed package lookup is only logged, and the dialog is then shown without
                    // an icon.
                    WirelessLogUtils.logErrorComWs("WS_VpnDialogsActivity", "createManageDialog: catch the exception: $e")
                }
            }
        }
        // Positive and neutral report their button with RESULT_OK. Negative only finishes and sets
        // no result.
        dialog =
            builder.setTitle(title).setView(contentView).setPositiveButton(positiveButtonText, { _, wichch ->
                intent.putExtra("position", wichch)
                setResult(-1, intent)
                finish()
            }).setNeutralButton(neutralButtonText) { _, wichch ->
                intent.putExtra("position", wichch)
                setResult(-1, intent)
                finish()
            }.setNegativeButton(negativeButtonText) { _, _ -> finish() }.setCancelable(false)
                .create()
        dialog?.show()
        CommonUtils.configureDialogWindow(dialog)
    }

    /**
     * Without extras the activity finishes and shows nothing. Every field is overwritten on each
     * call, so keys missing from a new intent reset their fields to null, 0 or false.
     */
    private fun readExtras() {
        val extras = intent.extras ?: run {
            finish()
            return
        }
        type = extras.getInt("type")
        newVersion = extras.getBoolean("new_version")
        title = extras.getString("title")
        message = extras.getString("message")
        checkboxText = extras.getString("checkbox")
        positiveButtonText = extras.getString("positive_button")
        neutralButtonText = extras.getString("neutral_button")
        negativeButtonText = extras.getString("negative_button")
        vpnConfig = extras.getParcelable("vpn_config")
        session = extras.getString("session")
        duration = extras.getString("duration")
        durationValue = extras.getString("duration_value")
        dataTransmittedLabelText = extras.getString("data_transmitted")
        dataTransmittedValue = extras.getString("data_transmitted_value")
        dataReceivedLabelText = extras.getString("data_received")
        dataReceivedValue = extras.getString("data_received_value")
        WirelessLogUtils.logDebugComWsIfEnabled("WS_VpnDialogsActivity", "initData mType=$type")
        dispatchByType()
    }

    private fun dispatchByType() {
        // For example, a second type 3 intent while the manage dialog is open only runs
        // updateViews. Type 4 shows nothing and leaves the activity open until it stops.
        when (type) {
            1 -> showConfirmDialog()

            2 -> showSecurityDialog()

            3 -> {
                WirelessLogUtils.logDebugComWsIfEnabled("WS_VpnDialogsActivity", "showCertInstallerDialog, mDialog=$dialog")
                if (dialog != null) {
                    updateViews()
                } else {
                    buildCertInstallerDialog()
                }
            }

            4 -> {}
            else -> finish()
        }
    }

    private fun updateViews() {
        // The data rows are revealed once, when the first transmitted value arrives
        if ((showRowsPending == true) && !TextUtils.isEmpty(
                dataTransmittedValue
            )
        ) {
            dataTransmittedRow?.visibility = View.VISIBLE
            dataReceivedRow?.visibility = View.VISIBLE
            showRowsPending = false
        }
        // The session value comes from vpnConfig. The "session" extra supplies only the label next
        // to it.
        sessionValue?.text = vpnConfig?.session
        durationValueView?.text = durationValue
        dataTransmittedValueView?.text = dataTransmittedValue
        dataReceivedValueView?.text = dataReceivedValue
    }

    override fun finish() {
        super.finish()
        // Every close, from buttons, receiver or lifecycle, goes through here, so each one uses
        // the same exit animation.
        overridePendingTransition(0, AnimResources.exitAnim)
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        WirelessLogUtils.logDebugComWsIfEnabled(
            "WS_VpnDialogsActivity",
            "onConfigurationChanged " + this.type + "  , mIsNewVersion = " + this.newVersion
        )
        // Only an old-version type 3 manage dialog closes on a configuration change. All other
        // prompts keep running.
        if ((this.type != 3) || this.newVersion) {
            return
        }
        finish()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // This suppresses the enter animation, matching the plain exit set in finish.
        overridePendingTransition(0, 0)
        // Hide non-system overlay windows above this dialog
        window.addSystemFlags(0x80000)
        WirelessLogUtils.logDebugComWsIfEnabled(
            "WS_VpnDialogsActivity",
            "onCreate savedStates=$bundle"
        )
        // Saved state means the system recreated the activity. Because no field is saved, it
        // closes instead of restoring an empty prompt.
        if (bundle != null) {
            finish()
        } else {
            readExtras()
        }
    }

    override fun onDestroy() {
        WirelessLogUtils.logDebugComWsIfEnabled(
            "WS_VpnDialogsActivity",
            "onDestroy mDialog=" + this.dialog
        )
        // Dismissing here keeps the dialog windows from leaking past the activity.
        dialog?.dismiss()
        promptDialog?.dismiss()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        WirelessLogUtils.logDebugComWsIfEnabled("WS_VpnDialogsActivity", "onNewIntent")
        // setIntent comes first so that readExtras, and the button callbacks that write "position"
        // into intent, use the new intent.
        setIntent(intent)
        readExtras()
    }

    override fun onStart() {
        super.onStart()
        WirelessLogUtils.logDebugComWsIfEnabled("WS_VpnDialogsActivity", "onStart")
        // The receiver is registered on every start and paired with unregister in onStop.
        registerReceiver(dataUsageReceiver, intentFilter)
    }

    override fun onStop() {
        super.onStop()
        WirelessLogUtils.logDebugComWsIfEnabled("WS_VpnDialogsActivity", "onStop")
        unregisterReceiver(dataUsageReceiver)
        // Finishing on stop means a prompt never survives going into the background. onDestroy
        // then dismisses any open dialog.
        finish()
    }
}
