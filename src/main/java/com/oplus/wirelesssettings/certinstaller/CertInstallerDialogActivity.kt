/*
 * An activity that shows one certificate-install dialog, chosen by the "type" extra, and reports
 * the user's choice back through `setResult`. `initData` reads the extras and
 * `showCertInstallerDialog` picks a builder. Every builder stores its dialog in `dialog`, so it
 * can be dismissed on a new intent or on destroy. Every exit goes through `finishWithResult` with
 * RESULT_OK. Success returns the launching intent, sometimes with a name, password or usage extra
 * added, and cancellation returns an intent whose type is -1. For the two text-input types, the
 * confirm button is enabled only while the trimmed input is non-empty, checked on each text change
 * and on resume.
 */
package com.oplus.wirelesssettings.certinstaller

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.dialog.adapter.ChoiceListAdapter
import com.garberex.appcompat.edittext.COUIInputView
import com.oplus.wirelesssettings.AnimResources
import com.oplus.wirelesssettings.DrawableRes
import com.oplus.wirelesssettings.LayoutRes
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.StyleRes
import com.oplus.wirelesssettings.dependent.BaseDialogActivity
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.ToastUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils

class CertInstallerDialogActivity : BaseDialogActivity() {
    private var certNotSavedText: String? = null

    private var dialog: Dialog? = null

    private var editText: EditText? = null

    private var positiveButtonText: String? = null

    private var title: String? = null

    private var message: String? = null

    /**
     * -1 means no type has been read. Values 1 to 8 select a dialog in `showCertInstallerDialog`,
     * and any other value cancels at once.
     */
    private var type: Int = -1

    /**
     * Labels for the certificate-usage choice list used by type 5.
     */
    private var certUsages: Array<String?>? = null

    /**
     * The result code is RESULT_OK on every path, so a caller can tell a cancel from a success
     * only through the extras, such as type -1.
     */
    private fun finishWithResult(intent: Intent?) {
        // A null intent is replaced by one carrying type -1, so the caller always receives an
        // Intent.
        setResult(RESULT_OK, if (intent == null) createCancelResult() else intent)
        finish()
    }

    /**
     * Mirrors the trim done in the confirm handler, so the button is enabled exactly when
     * confirming would yield a non-empty value. For example, "  ab " gives startIndex 2 and
     * endIndex 3, the substring "ab" is non-empty, and the button is enabled. For "  ", startIndex
     * reaches 2 and passes endIndex 1, subSequence(2, 2) is empty, and the button is disabled.
     */
    private fun refreshButtonState() {
        var tempDialog = dialog
        if (tempDialog == null) {
            return
        }
        val text: CharSequence = editText?.text.toString()
        var startFound: Boolean = false
        var startIndex: Int = 0;
        var endIndex: Int = text.length - 1;
        // Trim whitespace from both ends
        while (startIndex <= endIndex) {
            // Once the first non-blank char is found, startFound flips and the scan moves to the
            // end of the string.
            val isBlank = text.get(if (startFound) endIndex else startIndex) <= ' '
            // Any character at or below ' ' counts as blank, which covers control characters as
            // well as the space.
            if (!startFound) {
                if (!isBlank) {
                    startFound = true;
                } else {
                    ++startIndex;
                }
            } else if (isBlank) {
                --endIndex;
            } else {
                break;
            }
        }
        val enabled = !TextUtils.isEmpty(text.subSequence(startIndex, endIndex + 1).toString())
        if (tempDialog is AlertDialog && (type == 1 || type == 2)) {
            // The type 3 ProgressDialog is not an AlertDialog, so it is left untouched.
            tempDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = enabled
        }
    }

    private fun createCancelResult(): Intent {
        val intent = Intent()
        intent.putExtra("type", -1)
        return intent
    }

    /**
     * The toast and the cancel result always go together; the info, confirm and error dialogs skip
     * the toast by calling `finishWithResult(null)` directly.
     */
    private fun cancelAndFinish() {
        ToastUtils.showToast(this, certNotSavedText, 0)
        finishWithResult(null)
    }

    /**
     * The confirm step for type 5. Index 0 or 1 returns the launching intent with
     * "cert_usage_selected" set to that index, while any other index, or dismissing the dialog,
     * counts as a cancel.
     */
    private fun showCertUsageDialog() {
        val adapter =
            ChoiceListAdapter(this, LayoutRes.cert_usage_item, certUsages, null, booleanArrayOf(true, false), false)
        dialog = COUIAlertDialogBuilder(
            this,
            StyleRes.cert_dialog_style
        ).setTitle(title)
            .setAdapter(adapter) { dialogInterface: DialogInterface?, which: Int ->
                val intent = getIntent()
                intent.putExtra("cert_usage_selected", which)
                if (which == 0 || which == 1) {
                    finishWithResult(intent)
                } else {
                    this.cancelAndFinish()
                }
            }.setOnCancelListener({ dialogInterface: DialogInterface? -> this.cancelAndFinish() })
            .show()
    }

    /**
     * The parameter shadows the field. Type field 1 arrives here as 0 and stores "name", while
     * type field 2 arrives as 1, shows the message and stores "password".
     */
    private fun showEditDialog(type: Int) {
        WirelessLogUtils.logDebugIfEnabled("WS_CertInstallerDialogActivity", "createEditDialog type=" + type)
        val inflate = getLayoutInflater().inflate(LayoutRes.cert_input_dialog, null)
        this.editText = (inflate.findViewById<View>(ResourceIds2.input_view) as COUIInputView).editText
        dialog = COUIAlertDialogBuilder(
            this,
            StyleRes.cert_dialog_style
        )
            .setTitle(title).setMessage(if (type == 1) message else null)
            .setView(inflate).setPositiveButton(StringRes.cert_input_confirm) { dialog: DialogInterface?, which: Int ->
                WirelessLogUtils.logDebugIfEnabled(
                    "WS_CertInstallerDialogActivity",
                    "setPositiveButton, type: " + type
                )
                val text = this.editText?.text.toString()
                var startIndex = 0
                var endIndex = text.length - 1
                var startFound = false

                // Trim whitespace from both ends
                while (startIndex <= endIndex) {
                    val isBlank = text.get(if (!startFound) startIndex else endIndex) <= ' '
                    if (!startFound) {
                        if (!isBlank) {
                            startFound = true
                        } else {
                            startIndex++
                        }
                    } else if (isBlank) {
                        endIndex--
                    } else {
                        break
                    }
                }

                // For example, " secret " becomes "secret" before it is stored in the extras.
                val trimmed = text.subSequence(startIndex, endIndex + 1).toString()

                val intent = this.getIntent()
                if (type == 1) {
                    intent.putExtra("password", trimmed)
                } else {
                    intent.putExtra("name", trimmed)
                }
                // `getIntent()` returns the same intent that received the extra above, so the
                // trimmed value goes back to the caller.
                this.finishWithResult(this.getIntent())
            }
            .setNegativeButton(
                StringRes.cert_input_cancel,
                DialogInterface.OnClickListener({ dialogInterface: DialogInterface?, which: Int -> this.cancelAndFinish() })
            )
            .setOnCancelListener { dialogInterface: DialogInterface? -> this.cancelAndFinish() }
            .create()
        val editText = this.editText
        if (editText != null) {
            // Each edit re-runs `refreshButtonState`, which reads the field `type` (1 or 2) to
            // decide whether the positive button is gated.
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    refreshButtonState()
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }
            })
        }
        val dialog = this.dialog
        if (dialog != null) {
            dialog.show()
        }
        // Focus is requested 100 ms after `show()`, not straight away.
        getMainThreadHandler().postDelayed({ CommonUtils.requestEditFocus(this.editText) }, 100L)
    }

    /**
     * Has no buttons and cannot be cancelled by the user, so the activity stays on it until a new
     * intent replaces the dialog.
     */
    private fun showProgressDialog() {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage(message)
        progressDialog.setIndeterminate(true)
        progressDialog.setCancelable(false)
        progressDialog.show()
        dialog = progressDialog
    }

    /**
     * The button and cancelling both end with the not-saved toast and the cancel result.
     */
    private fun showAlertDialog() {
        dialog = COUIAlertDialogBuilder(this).setTitle(title).setMessage(message)
            .setPositiveButton(
                positiveButtonText,
                { dialog1: DialogInterface?, which: Int -> this.cancelAndFinish() }).setOnCancelListener(
                DialogInterface.OnCancelListener { dialog1: DialogInterface? ->
                    this.cancelAndFinish()
                }).show()
    }

    /**
     * The button shows the not-saved toast, while cancelling returns the cancel result without a
     * toast.
     */
    private fun showInfoDialog() {
        dialog = COUIAlertDialogBuilder(
            this
        ).setTitle(title).setMessage(message)
            .setPositiveButton(positiveButtonText) { dialogInterface: DialogInterface?, which: Int ->
                this.cancelAndFinish()
            }.setOnCancelListener({ dialogInterface: DialogInterface? ->
                this.finishWithResult(
                    null
                )
            }).show()
    }

    /**
     * With a title, this adds the icon and a cancel button. Without one, the message is used as
     * both title and body. The positive button returns the launching intent unchanged as success.
     */
    private fun showConfirmDialog() {
        val sb = COUIAlertDialogBuilder(
            this
        )
        if (!TextUtils.isEmpty(title)) {
            sb.setTitle(title)
            sb.setIcon(getResources().getDrawable(DrawableRes.cert_dialog_icon))
            sb.setNegativeButton(StringRes.cert_install_cancel,
                { dialogInterface: DialogInterface?, which: Int ->
                    this.finishWithResult(
                        null
                    )
                })
        } else {
            sb.setTitle(message)
        }
        val compatAlertDialog = sb.setMessage(message)
            .setPositiveButton(positiveButtonText,
                { dialogInterface: DialogInterface?, which: Int ->
                    this.finishWithResult(
                        this.getIntent()
                    )
                })
            .setOnCancelListener({ dialogInterface: DialogInterface? ->
                this.finishWithResult(
                    null
                )
            })
            .create()
        compatAlertDialog.show()
        dialog = compatAlertDialog
    }

    /**
     * Both the button and cancelling return the cancel result without a toast.
     */
    private fun showErrorDialog() {
        dialog = COUIAlertDialogBuilder(
            this
        )
            .setTitle(title).setMessage(message)
            .setPositiveButton(positiveButtonText) { dialogInterface: DialogInterface?, which: Int ->
                this.finishWithResult(
                    null
                )
            }.setOnCancelListener(
                {
                    this.finishWithResult(
                        null
                    )
                })
            .show()
    }

    private fun showCertInstallerDialog() {
        WirelessLogUtils.logDebugIfEnabled(
            "WS_CertInstallerDialogActivity",
            "showCertInstallerDialog mDialog=" + this.dialog
        )
        // Dismissing the previous dialog first means a new intent replaces the old dialog rather
        // than stacking on it.
        this.dialog?.dismiss()

        when (type) {
            // Types 1 and 2 leave the `when` without a return and fall through to the end of the
            // method; every other branch returns straight away.
            1 -> showEditDialog(0)
            2 -> showEditDialog(1)
            3 -> {
                showProgressDialog()
                return
            }

            4 -> {
                showAlertDialog()
                return
            }

            5 -> {
                showCertUsageDialog()
                return
            }

            6 -> {
                showInfoDialog()
                return
            }

            7 -> {
                showConfirmDialog()
                return
            }

            8 -> {
                showErrorDialog()
                return
            }

            else -> {
                finishWithResult(null)
                return
            }
        }
    }

    /**
     * Without extras the activity cancels at once. A missing "type" key reads as 0, which falls to
     * the `else` branch and also cancels.
     */
    private fun initData() {
        val extras = getIntent().getExtras()
        if (extras == null) {
            finishWithResult(null)
            return
        }
        type = extras.getInt("type")
        title = extras.getString("title")
        message = extras.getString("message")
        certNotSavedText = extras.getString("cert_not_saved")
        positiveButtonText = extras.getString("positive_button")
        certUsages = extras.getStringArray("certificate_usage")
        WirelessLogUtils.logDebugIfEnabled("WS_CertInstallerDialogActivity", "initData mType=" + type)
        showCertInstallerDialog()
    }

    /**
     * Every finish, including the one from `finishWithResult`, plays the dialog exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, AnimResources.dialog_exit)
    }

    override fun onBackPressed() {
        // For types 7 and 8 (and the unset -1), back skips the toast and cancel result and only
        // runs the default handling.
        if (type != -1 && type != 7 && type != 8) {
            cancelAndFinish()
        }
        super.onBackPressed()
    }

    @SuppressLint("ScreencaptureDetector")
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        overridePendingTransition(0, AnimResources.dialog_exit)
        getWindow().addSystemFlags(524288)
        WirelessLogUtils.logDebugIfEnabled(
            "WS_CertInstallerDialogActivity",
            "onCreate savedStates=" + bundle
        )
        // A restored instance has no dialog to rebuild, so it finishes without showing anything or
        // setting a result.
        if (bundle != null) {
            finish()
        } else {
            initData()
        }
    }

    protected override fun onDestroy() {
        WirelessLogUtils.logDebugIfEnabled("WS_CertInstallerDialogActivity", "onDestroy")
        // Dismissing here keeps the dialog window from outliving the activity, and clearing the
        // fields drops the view references.
        val dialog = this.dialog
        if (dialog != null) {
            dialog.dismiss()
        }
        this.dialog = null
        this.editText = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        WirelessLogUtils.logDebugIfEnabled("WS_CertInstallerDialogActivity", "onNewIntent")
        // The intent is replaced first, so `initData` and the later `getIntent()` calls in the
        // button handlers read the new extras.
        setIntent(intent)
        this.initData()
    }

    protected override fun onResume() {
        super.onResume()
        // Re-checks the confirm button when the activity returns to the foreground, in case the
        // text changed while it was paused.
        this.refreshButtonState()
    }

    companion object {

    }
}
