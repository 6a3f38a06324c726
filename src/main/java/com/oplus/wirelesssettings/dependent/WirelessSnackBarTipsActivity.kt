/*
 * Shows a Bluetooth pairing-failed message as a snack bar in a dialog-style window pinned to the
 * bottom of the screen. onCreate reads the message and action text from intent extras and finishes
 * at once if either is empty. Otherwise it builds the snack bar, whose action reports a statistics
 * event and starts the intent from BtUtils.createViewIntent. When the snack bar is dismissed, its
 * status listener finishes the activity, and onPause and onDestroy dismiss a visible snack bar. As
 * a result, leaving the screen also ends the activity. The window fills the width, wraps its
 * height and runs without transition animations.
 */
package com.oplus.wirelesssettings.dependent

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.garberex.appcompat.snackbar.COUISnackBar
import com.oplus.wirelesssettings.LayoutRes
import com.oplus.wirelesssettings.UserActionStatistics
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.BtUtils
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.IntentUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils

class WirelessSnackBarTipsActivity : BaseDialogActivity() {
    private var snackBar: COUISnackBar? = null
    /**
     * Holds this activity once onCreate sets it; it is used for the statistics report and to
     * finish from the dismissal callback.
     */
    private var mActivity: Activity? = null
    private var pairFailedMessage: String? = null
    private var pairFailedActionText: String? = null

    private val actionClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            UserActionStatistics.reportCommonEventWithStringId(
                mActivity,
                "2010202",
                "bluetooth_click_pair_failed_connect_help",
                null
            )
            // Started with the application context, not this activity.
            CommonUtils.startActivitySafely(
                WirelessSettingsApp.getAppContext(),
                BtUtils.createViewIntent()
            )
        }
    }

    private fun showSnackBar() {
        // The snack bar is anchored to this container from the layout.
        val button = findViewById<View>(ResourceIds2.snackBarContainer)
        if (pairFailedMessage != null) {
            snackBar = COUISnackBar.make(button, pairFailedMessage, 5000)
        }
        // A local copy lets the smart cast work on the mutable field.
        val snackBar = snackBar
        if (snackBar != null) {
            snackBar.setOnAction(pairFailedActionText, actionClickListener)
            snackBar.setOnStatusChangeListener(object : COUISnackBar.OnStatusChangeListener {
                override fun onDismissed(couiSnackBar: COUISnackBar) {
                    // Any dismissal ends the activity, whether from a timeout, the action, or
                    // onPause.
                    if (mActivity != null) {
                        WirelessLogUtils.logDebugIfEnabled(TAG, "tips has dismissed.")
                        mActivity?.finish()
                    }
                }

                override fun onShown(couiSnackBar: COUISnackBar) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "tips has shown.")
                }
            })
            // The show is posted to the container rather than made directly. If the container is
            // missing, the call is skipped.
            button?.postDelayed({ snackBar.show() }, 110)
            val parent = snackBar.parent
            // Keeps the start, end and bottom padding, sets the top padding to 90 px, and turns
            // off clipping so drawing outside the parent's bounds or padding stays visible.
            if (parent is ViewGroup) {
                (parent as ViewGroup).setPaddingRelative(
                    parent.paddingStart,
                    90,
                    parent.paddingEnd,
                    (parent as ViewGroup).paddingBottom
                )
                (parent as ViewGroup).setClipChildren(false)
                (parent as ViewGroup).setClipToPadding(false)
                (parent as ViewGroup).setClipToOutline(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCreate.")
        setContentView(LayoutRes.WIRELESS_SNACK_BAR_TIPS)
        mActivity = this
        pairFailedMessage = IntentUtils.getStringExtra(intent, "bluetooth_Pair_failed_message")
        pairFailedActionText =
            IntentUtils.getStringExtra(intent, "bluetooth_Pair_failed_action_text")
        // TextUtils.isEmpty treats both null and "" as empty, so a missing extra also ends here.
        if (TextUtils.isEmpty(pairFailedMessage) || TextUtils.isEmpty(pairFailedActionText)) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "intent extra has nothing so finish."
            )
            finish()
        } else {
            showSnackBar()
            window.setGravity(Gravity.BOTTOM)
            // Toggles how the window's focusability relates to the input method.
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        WirelessLogUtils.logDebugIfEnabled(TAG, "onDestroy.")
        val snackBar = snackBar
        // Only a snack bar still on screen is dismissed.
        if (snackBar != null && snackBar.isShown) {
            snackBar.dismiss()
        }
    }

    override fun onPause() {
        super.onPause()
        WirelessLogUtils.logDebugIfEnabled(TAG, "onPause.")
        // Passing 0 for both animations disables the transition.
        overridePendingTransition(0, 0)
        val snackBar = snackBar
        if (snackBar != null && snackBar.isShown) {
            // Dismissing triggers the status listener, which finishes the activity when leaving
            // the screen.
            snackBar.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        WirelessLogUtils.logDebugIfEnabled(TAG, "onResume.")
        overridePendingTransition(0, 0)
    }

    override fun onStart() {
        super.onStart()
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, content height.
        window.setLayout(-1, -2)
    }

    override fun onStop() {
        super.onStop()
        WirelessLogUtils.logDebugIfEnabled(TAG, "onStop.")
    }

    companion object {
        private const val TAG: String = "WS_BT_BluetoothPairFailedTips"
    }
}
