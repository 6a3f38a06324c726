/*
 * Shows a loading dialog while a Wi-Fi configuration connects and reports a user cancel through
 * ConnectCallback. showDialog builds the dialog and wires its button, back key and dismiss
 * listener, then shows it only if the Activity is not finishing. The dismiss listener clears the
 * dialog field, so isDialogShowing turns false. The controller observes its lifecycle from
 * construction and dismisses any open dialog on destroy.
 */
package com.oplus.wirelesssettings.wifi.detail

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.wifi.WifiConfiguration
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.StyleRes
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils.logDebugIfEnabled
import com.oplus.wirelesssettings.utils.setStatusBarAppearance

class ConnectLoadingController(private val context: Context, mLifecycle: Lifecycle) :
    LifecycleObserver {
    private var dialog: AlertDialog? = null
    /**
     * Set to true on either cancel path, and the caller can set it through setCancelConnect.
     */
    private var cancelConnect = false

    init {
        mLifecycle.addObserver(this)
    }

    fun isDialogShowing(): Boolean {
        return if (dialog != null) dialog!!.isShowing else false
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    fun setCancelConnect(cancelConnect: Boolean) {
        this.cancelConnect = cancelConnect
    }

    fun showDialog(config: WifiConfiguration, callback: ConnectCallback) {
        val builder = COUIAlertDialogBuilder(context, StyleRes.loadingDialog)
        // The only button is the positive one, labelled cancel, so tapping it cancels: it records
        // the flag and passes the same config back to the callback.
        dialog = builder
            .setPositiveButton(
                context.getString(android.R.string.cancel)
            ) { dialog: DialogInterface?, which: Int ->
                logDebugIfEnabled(TAG, "set cancel connect true")
                cancelConnect = true
                callback.onCancel(config)
            }
            .create()
        if (dialog != null) {
            // Touching outside does not close the dialog, which leaves the button and the back key
            // as the user's only ways to close it.
            dialog!!.setCanceledOnTouchOutside(false)
        }
        if (dialog != null) {
            dialog!!.setOnKeyListener(
                DialogInterface.OnKeyListener { dialog: DialogInterface,
                                                keyCode: Int, event: KeyEvent? ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        logDebugIfEnabled(TAG, "back key, set cancel connect true")
                        cancelConnect = true
                        callback.onCancel(config)
                        dialog.dismiss()
                        // Consuming the back key keeps the dialog's default back handling from
                        // also running.
                        return@OnKeyListener true
                    }
                    false
                })
        }
        if (dialog != null) {
            dialog!!.setOnDismissListener(DialogInterface.OnDismissListener { dialog: DialogInterface? ->
                this@ConnectLoadingController.dialog =
                    null
            })
        }
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        if (!(context as Activity).isFinishing) {
            if (dialog != null) {
                dialog!!.show()
            }
            (if (dialog != null) dialog!!.getWindow() else null).setStatusBarAppearance()
            builder.updateViewAfterShown()
            SettingsUtils.bindWindowAnimation(dialog, StringRes.connectLoadingText)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    fun interface ConnectCallback {
        fun onCancel(config: WifiConfiguration)
    }

    companion object {
        private val TAG = "WS_WLAN_" + ConnectLoadingController::class.simpleName
    }
}
