/*
 * Tracks whether an FRP challenge is required and drives the related UI. checkFrpStatus asks
 * FrpStatusChecker on a background thread and stores the answer in challengeRequired. On the main
 * thread it then combines that answer with network state via isChallengeRequired, shows a toast
 * when a challenge is required and reports to the Callback. showDialog shows an alert whose title
 * depends on device type, and startWizard launches the boot-wizard intent built once in the
 * constructor.
 */
package app.frp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.TelephonyUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import app.frpstatus.FrpStatusChecker;
import app.valreria.settings.BootWizardIntentProvider;

public class FrpController {

    /**
     * Starts true, so until checkFrpStatus delivers a result, isChallengeRequired depends only on
     * whether a network is available.
     */
    private boolean challengeRequired = true;
    private Intent intent;
    private Context context;
    private Callback callback;

    /**
     * The intent is created here once, flagged with extra_wizard_run, and reused by every
     * startWizard call.
     */
    public FrpController(Context context) {
        this.context = context;
        this.intent = new BootWizardIntentProvider().createBootWizardIntent();
        this.intent.putExtra("extra_wizard_run", true);
    }

    /**
     * Picks one of three titles: tablets with telephony, tablets without telephony, and all other
     * devices. The positive button has no listener attached.
     */
    private void showAlertDialog() {
        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(context);
        Context context;
        int title;
        if (FeatureOption.isTabletDevice()) {
            if (TelephonyUtils.isSupportTelephony()) {
                context = this.context;
                title = StringRes.frp_dialog_title_tablet_telephony;
            } else {
                context = this.context;
                title = StringRes.frp_dialog_title_tablet;
            }
        } else {
            context = this.context;
            title = StringRes.frp_dialog_title;
        }
        builder.setTitle(context.getString(title))
                .setPositiveButton(StringRes.frp_dialog_positive, null)
                .show();
    }

    /**
     * A network connection overrides the stored answer: with any active network this returns false
     * even when challengeRequired is true.
     */
    public boolean isChallengeRequired() {
        return challengeRequired && !NetworkUtils2.isNetworkAvailable(context);
    }

    public void showDialog() {
        showAlertDialog();
    }

    public void checkFrpStatus() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean check;
                try {
                    FrpStatusChecker frpStatusChecker =
                            new FrpStatusChecker(context.getApplicationContext());
                    check = frpStatusChecker.check();
                } catch (Exception e) {
                    WirelessLogUtils.logDebugIfEnabled("WX_FrpControllerExp", "startGetFrpStatus Exception = " + e.toString());
                    // A failed check counts as no challenge required, so challengeRequired becomes
                    // false once onPostExecute runs.
                    check = false;
                }
                WirelessLogUtils.logDebugIfEnabled("WX_FrpControllerExp", "startGetFrpStatus doInBackground isChallengeRequired = " + check);
                return check;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The context must be an Activity here; when it is finishing, the result is
                // dropped, challengeRequired stays unchanged and the callback is not called.
                if (((Activity) context).isFinishing()) {
                    WirelessLogUtils.logDebugIfEnabled("WX_FrpControllerExp", "onPostExecute: the activity is destroyed.");
                    return;
                }

                challengeRequired = result;
                boolean isChallengeRequired = isChallengeRequired();
                WirelessLogUtils.logDebugIfEnabled("WX_FrpControllerExp", "startGetFrpStatus onPostExecute isRequired = " + isChallengeRequired);

                if (isChallengeRequired) {
                    int resId;
                    // getSimCount returns a slot bitmask, so a card in any slot makes it positive
                    // and selects the SIM wording.
                    if (NetworkUtils2.getSimCount(FrpController.this.context) > 0) {
                        resId = FeatureOption.isTabletDevice() ?
                                StringRes.frp_toast_sim_tablet : StringRes.frp_toast_sim;
                    } else {
                        resId = StringRes.frp_toast_no_sim;
                    }
                    Toast.makeText(FrpController.this.context,
                            FrpController.this.context.getString(resId), Toast.LENGTH_SHORT).show();
                }

                // The callback receives the combined result, not the raw checker answer.
                if (callback != null) {
                    callback.onResult(isChallengeRequired);
                }
            }
        }.execute(new Void[0]);
    }

    public void startWizard() {
        WirelessSettingsApp.setConfigFlag(false);
        CommonUtils.startActivitySafely(context, intent);
    }

    public interface Callback {
        void onResult(boolean isRequired);
    }
}
