/*
 * Shows an NFC panel as a dialog whose view holds a switch handed to NfcPanelController, and ties
 * the controller's pause and resume to the activity lifecycle. The activity finishes at once when
 * no NFC adapter is available, so the controller and dialog exist only when an adapter was found.
 * Button clicks and dismissal go through one listener that reaches the activity through a weak
 * reference. Every path out of the dialog finishes the activity, and the negative button also
 * calls the controller's apply.
 */
package com.oplus.wirelesssettings.nfc.panel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;

import com.garberex.appcompat.couiswitch.COUISwitch;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.wirelesssettings.LayoutRes;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.dependent.BaseDialogActivity;
import com.oplus.wirelesssettings.utils.NfcUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.lang.ref.WeakReference;

import t5.NfcPanelController;

public class NfcPanelActivity extends BaseDialogActivity {
    /**
     * Null when onCreate returned early for a missing adapter, which is why the lifecycle
     * callbacks check it before use.
     */
    private NfcPanelController panelController;

    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NfcAdapter nfcAdapter = NfcUtils.getNfcAdapter(this);
        if (nfcAdapter == null) {
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "nfcAdapter == null");
            finish();
            return;
        }

        // One listener object serves both buttons and the dismiss event.
        DialogClickListener listener = new DialogClickListener(this);
        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(this);
        View panel = View.inflate(this, LayoutRes.nfcPanelLayout, null);
        COUISwitch mCouiswitch = panel.findViewById(ResourceIds2.nfcPanelSwitch);
        panelController = new NfcPanelController(this, nfcAdapter, mCouiswitch);

        dialog = builder
                .setTitle(StringRes.nfcPanelTitle)
                .setView(panel)
                .setNegativeButton(StringRes.nfcPanelNegativeButton, listener)
                .setPositiveButton(StringRes.nfcPanelPositiveButton, listener)
                .setOnDismissListener(listener)
                .setCancelable(true)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-showing dialog from outliving the activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (panelController != null) {
            panelController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (panelController != null) {
            panelController.resume();
        }
    }

    private static class DialogClickListener
            implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        /**
         * Held weakly so the dialog's listener does not keep a finished activity reachable; a
         * cleared reference turns every callback into a no-op.
         */
        private WeakReference<NfcPanelActivity> activityRef;

        DialogClickListener(NfcPanelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (activityRef == null) {
                return;
            }
            final NfcPanelActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // The activity is finished before apply runs; the positive button only
                    // finishes, without applying.
                    activity.finish();
                    activity.panelController.apply();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    activity.finish();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (activityRef == null) {
                return;
            }
            final NfcPanelActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The dialog is cancelable, so back presses and outside taps also land here and close
            // the activity.
            activity.finish();
        }
    }

    private static String LOG_TAG = "WS_NFC_NfcPanelActivity";
}
