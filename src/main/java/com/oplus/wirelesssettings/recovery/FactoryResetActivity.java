/*
 * Runs a gated reset flow. It first checks the no_network_reset user restriction and admin status,
 * then shows the device-admin dialog, finishes, or asks for biometric authentication before
 * showing a confirmation dialog. Confirming starts the reset in FactoryResetViewModel, whose
 * observed progress drives a progress dialog and the final success toast and finish. The confirmed
 * flag links the confirmation dialog to the progress phase: once it is set, dismissing the
 * confirmation no longer finishes the activity, so the activity stays alive until progress reaches
 * 100. Every finish call plays the same custom exit transition.
 */
package com.oplus.wirelesssettings.recovery;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.android.settings.enterprise.ActionDisabledByAdminDialogHelper;
import com.android.settingslib.RestrictedLockUtils;
import com.android.settingslib.RestrictedLockUtilsInternal;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.StyleRes;
import com.oplus.wirelesssettings.biometric.BiometricPromptManager;
import com.oplus.wirelesssettings.dependent.BaseResetActivity;
import com.oplus.wirelesssettings.dependent.ViewModelFactory;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.ToastUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import app.factoryreset.FactoryResetViewModel;

public class FactoryResetActivity extends BaseResetActivity {
    private static String LOG_TAG = "WS_FactoryResetActivity";

    private boolean isAdminUser;
    /**
     * Set only by the confirm button, and read when the confirmation dialog is dismissed.
     */
    private boolean confirmed = false;

    private RestrictedLockUtils.EnforcedAdmin enforcedAdmin;

    private AlertDialog adminDialog;
    private AlertDialog progressDialog;
    private Dialog resetDialog;

    private FactoryResetViewModel viewModel;
    private RestrictionsManager restrictionsManager;
    private UserManager userManager;

    private void dismissProgressDialog(int progress) {
        // Nulling the field lets showProgressDialog build a fresh dialog later; the isFinishing
        // check skips the work while the activity is closing.
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void handleResetProgress(Integer resetProgress) {
        if (resetProgress == null) {
            return;
        }

        final int progress = resetProgress.intValue();
        WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "getResetProgress: " + progress);
        // Only 0 and 100 have an effect, and any other value is just logged. For example, the
        // sequence 0, 50, 100 shows the dialog, ignores 50, then dismisses it, shows the success
        // toast and finishes.
        switch (progress) {
            case 0:
                showProgressDialog(progress);
                break;
            case 100:
                dismissProgressDialog(progress);
                ToastUtils.showToast(this, getString(StringRes.resetSuccessMessage));
                finish();
            default:
                break;
        }
    }

    private void onAdminDialogDismissed(DialogInterface dialog) {
        finish();
    }

    private void onResetConfirmed(DialogInterface dialog, int which) {
        // Set before startReset so that the dismissal of the confirmation dialog after the click
        // leaves the activity open for progress updates.
        confirmed = true;
        viewModel.startReset(getApplicationContext());
    }

    private void onResetCancelled(DialogInterface dialog, int which) {
        // Cancel does not finish directly; confirmed is still false, so the dismissal that follows
        // finishes the activity.
        viewModel.reportResetState(2);
    }

    private void onResetDialogDismissed(DialogInterface dialog) {
        if (!confirmed) {
            finish();
        }
    }

    private void showBiometricPrompt() {
        new BiometricPromptManager(this, this, new BiometricPromptManager.Callback() {
            @Override // com.oplus.wirelesssettings.biometric.BiometricPromptManager.Callback
            public void onSuccess() {
                showResetConfirmDialog();
            }

            @Override // com.oplus.wirelesssettings.biometric.BiometricPromptManager.Callback
            public void onError(CharSequence errString) {
                WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "showBiometricPrompt, failed: " + errString);
                // Every authentication error is reported. The activity stays open only when the
                // message is exactly "auth_failed"; an empty message or any other text closes it.
                viewModel.reportResetState(1);
                if (TextUtils.isEmpty(errString)) {
                    finish();
                } else if (!errString.toString().equals("auth_failed")) {
                    finish();
                }
            }
        }).authenticate();
    }

    private void showProgressDialog(int progress) {
        // Checking for a null field keeps a repeated progress value of 0 from stacking a second
        // dialog.
        if (!isFinishing() && progressDialog == null) {
            COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(this, StyleRes.progressDialogStyle);
            progressDialog = builder.setTitle(StringRes.progressTitle).setCancelable(false).show();
            SettingsUtils.bindWindowAnimation(progressDialog, StringRes.progressTitle);
        }
    }

    private void showResetConfirmDialog() {
        if (!isFinishing()) {
            // The dialog is built once and reused, so a later successful authentication only shows
            // it again.
            if (resetDialog == null) {
                resetDialog = new COUIAlertDialogBuilder(this, StyleRes.resetDialogStyle)
                        .setTitle(StringRes.resetDialogTitle)
                        .setMessage(StringRes.resetDialogMessage)
                        .setNeutralButton(StringRes.resetDialogNeutralButton, (dialog, which) -> onResetConfirmed(dialog, which))
                        .setNegativeButton(StringRes.cancel, (dialog, which) -> {
                            onResetCancelled(dialog, which);
                        })
                        .setCancelable(true)
                        .setOnDismissListener(dialog -> onResetDialogDismissed(dialog))
                        .show();
            } else {
                resetDialog.show();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after every finish, including those triggered by dialog dismissals and failed
        // checks.
        overridePendingTransition(SettingsUtils.secondSettingType, SettingsUtils.thirdSettingType);
    }

    public RestrictedLockUtils.EnforcedAdmin getEnforcedAdmin() {
        // The result is stored in enforcedAdmin as well as returned. When an enforcing admin comes
        // back without a user, the current user is filled in so the admin dialog has a user to
        // refer to.
        enforcedAdmin = RestrictedLockUtilsInternal.checkIfRestrictionEnforced(this, "no_network_reset", UserHandle.myUserId());
        if (enforcedAdmin != null && enforcedAdmin.user == null) {
            enforcedAdmin.user = UserHandle.of(UserHandle.myUserId());
        }
        return enforcedAdmin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clearing the dismiss listener first stops this dismissal from reaching
        // onAdminDialogDismissed and finishing the activity.
        if (resultCode == Activity.RESULT_OK) {
            Dialog dialog = adminDialog;
            if (dialog != null && dialog.isShowing()) {
                adminDialog.setOnDismissListener(null);
                adminDialog.dismiss();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        viewModel = new ViewModelProvider(this, ViewModelFactory.getInstance(getApplication())).get(FactoryResetViewModel.class);
        viewModel.getResetState().observe(this, it -> handleResetProgress(it));
        viewModel.reportResetClick();
        // System service names for RestrictionsManager and UserManager; both fields must be set
        // before the restriction checks below run.
        restrictionsManager = (RestrictionsManager) getSystemService("restrictions");
        userManager = (UserManager) getSystemService("user");
        isAdminUser = userManager.isAdminUser();
        // When no admin dialog is needed, the flow goes straight to authentication, unless the reset
        // is blocked, which finishes the activity. Otherwise the admin dialog is shown, and closing
        // it finishes the activity.
        if (!shouldShowAdminDialog() || (adminDialog != null && adminDialog.isShowing())) {
            if (isResetBlocked()) {
                finish();
                return;
            }
            showBiometricPrompt();
            return;
        }

        RestrictedLockUtils.EnforcedAdmin admin = getEnforcedAdmin();
        adminDialog = new ActionDisabledByAdminDialogHelper(this)
                .prepareDialogBuilder("no_network_reset", admin)
                .setOnDismissListener(dialog -> onAdminDialogDismissed(dialog))
                .show();
    }

    protected boolean isNetworkResetRestricted() {
        // Restricted only when the user has no_network_reset and no restrictions provider is
        // registered; with a provider present, the restriction alone does not block.
        return userManager.hasUserRestriction("no_network_reset") && !restrictionsManager.hasRestrictionsProvider();
    }

    protected boolean isResetBlocked() {
        // Example: a non-admin user with no restriction gives false || true, so the reset is
        // blocked and onCreate finishes without prompting.
        return isNetworkResetRestricted() || !isAdminUser;
    }

    protected boolean shouldShowAdminDialog() {
        // The admin dialog appears only for an admin user who is blocked by no_network_reset when
        // it is not a base user restriction. Example: admin user, restriction present, no
        // provider, no base restriction gives true && true && true, so the dialog shows. A
        // non-admin user gets false here and is finished instead.
        return isResetBlocked() && !userManager.hasBaseUserRestriction("no_network_reset", UserHandle.of(UserHandle.myUserId())) && isAdminUser;
    }
}
