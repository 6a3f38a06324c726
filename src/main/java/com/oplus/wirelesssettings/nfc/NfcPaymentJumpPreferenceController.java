/*
 * Controls the payment-access entry of the NFC screen, turning the default payment setup held in
 * an NfcPaymentViewModel into the entry's summary, assignment text and enabled state. setViewModel
 * must be called before the summary code or the NFC state handling does anything, since both do
 * nothing while the view model is null. The summary is refreshed when the screen is displayed and
 * when onPaymentAppsChanged is called. NFC state callbacks from the base class change only the
 * enabled state. A tap opens a payment settings bottom sheet, guarded by the view model's
 * foreground flag, which is set when the sheet opens.
 */
package com.oplus.wirelesssettings.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.android.settingslib.core.lifecycle.Lifecycle;
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment;
import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.utils.NfcUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.List;

/**
 * controller of nfcPaymentJumpPreference Payment access management
 */
public class NfcPaymentJumpPreferenceController extends NfcBasePreferenceController {

    private static final String KEY_NFC_PAYMENT = "nfc_payment";

    private static final String TAG = "WS_NFC_NfcPaymentJumpPreferenceController";

    private final NfcAdapter nfcAdapter;
    /**
     * Null until setViewModel is called; every method here that reads it checks for null first.
     */
    private NfcPaymentViewModel viewModel;

    /**
     * Constructor.
     *
     * @param context  Context used for accessing resources.
     * @param lifecycle Lifecycle used for observing lifecycle events.
     */
    public NfcPaymentJumpPreferenceController(Context context, Lifecycle lifecycle) {
        super(context, KEY_NFC_PAYMENT, lifecycle);
        this.nfcAdapter = NfcUtils.getNfcAdapter(context);
    }

    private void updatePaymentSummary() {

        if (nfcAdapter != null && this.viewModel != null && mPreference != null) {
            // The status string picks the branch. notDefault sets a summary and clears the
            // assignment. app shows the default app name as the assignment. Any other value clears
            // both the summary and the assignment text.
            String status = NfcUtils.getDefaultPaymentType(viewModel.getSecurityMode(),
                    viewModel.getPaymentAppInfo() != null);
            if ("notDefault".equals(status)) {
                // A non-null but empty app list gives the no-app summary. A null list value or a
                // non-empty list gives the not-set summary instead.
                if (viewModel.getPaymentAppInfosLiveData().getValue() != null
                        && ((List) viewModel.getPaymentAppInfosLiveData().getValue()).isEmpty()) {
                    mPreference.setSummary(StringRes.nfc_payment_no_app_summary);
                    // The nfc_multise_list global setting is parsed just before the SIM checks,
                    // the same order used in handleNfcStateChanged and the click handler.
                    NfcUtils.parseCardEmulationList(Settings.Global.getString(mContext.getContentResolver(),
                            "nfc_multise_list"));
                    // With no payment apps, the entry stays usable only if a SIM option is enabled
                    // and NFC is on. For example, SIM1 enabled with NFC off disables it.
                    if ((NfcUtils.isSim1Enabled() || NfcUtils.isSim2Enabled())
                            && nfcAdapter.isEnabled()) {
                        mPreference.setEnabled(true);
                    } else {
                        WirelessLogUtils.logDebugIfEnabled(TAG,
                                "setPaymentPreferenceSummary, not support nfc sim");
                        mPreference.setEnabled(false);
                    }
                } else {
                    mPreference.setSummary(StringRes.nfc_payment_not_set_summary);
                }
                // Assignment text is set only on COUIPreference instances; other preference types
                // get only the summary change.
                if (mPreference instanceof COUIPreference) {
                    ((COUIPreference) mPreference).setAssignment("");
                }
            } else {
                String assign = "";
                if ("app".equals(status)) {
                    assign = viewModel.getDefaultAppName();
                }
                mPreference.setSummary("");
                if (mPreference instanceof COUIPreference) {
                    ((COUIPreference) mPreference).setAssignment(assign);
                }
            }
        }
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        mPreference = screen.findPreference(KEY_NFC_PAYMENT);
        updatePaymentSummary();
    }

    @Override
    public void handleNfcStateChanged(int data) {

        // Unlike the base class, the enabled state here depends on the payment setup as well as on
        // data, the new adapter state.
        if (isAvailable() && (mPreference != null) && nfcAdapter != null && viewModel != null) {
            String securityMode = viewModel.getSecurityMode();
            boolean isNfcDisabled = "notDefault".equals(
                    NfcUtils.getDefaultPaymentType(securityMode,
                            viewModel.getPaymentAppInfo() != null));
            // Only the notDefault case with an empty, non-null app list adds the SIM requirement.
            // Every other case enables the entry exactly when data is STATE_ON, so
            // STATE_TURNING_ON still disables it.
            if (isNfcDisabled) {
                if (viewModel.getPaymentAppInfosLiveData().getValue() != null
                        && ((List) viewModel.getPaymentAppInfosLiveData().getValue()).isEmpty()) {
                    NfcUtils.parseCardEmulationList(Settings.Global.getString(mContext.getContentResolver(),
                            "nfc_multise_list"));
                    if ((NfcUtils.isSim1Enabled() || NfcUtils.isSim2Enabled())
                            && data == NfcAdapter.STATE_ON) {
                        mPreference.setEnabled(true);
                    } else {
                        WirelessLogUtils.logDebugIfEnabled(TAG,
                                "handleNfcStateChanged, not support nfc sim");
                        mPreference.setEnabled(false);
                    }
                } else {
                    mPreference.setEnabled(data == NfcAdapter.STATE_ON);
                }
            } else {
                mPreference.setEnabled(data == NfcAdapter.STATE_ON);
            }
        }
    }

    @Override
    public boolean handlePreferenceTreeClick(Preference preference) {
        if (KEY_NFC_PAYMENT.equals(preference.getKey())) {
            WirelessLogUtils.logDebugIfEnabled(TAG,
                    "handlePreferenceTreeClick: key=" + preference.getKey());
            // While the foreground flag is set, a second tap does not open another sheet.
            if (this.viewModel != null && this.viewModel.getForegroundEnabled()) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "panel is showing");
                return super.handlePreferenceTreeClick(preference);
            }
            if (this.viewModel == null) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "mViewModel is null");
                return super.handlePreferenceTreeClick(preference);
            }
            NfcUtils.parseCardEmulationList(Settings.Global.getString(mContext.getContentResolver(),
                    "nfc_multise_list"));
            // With no SIM option enabled and no payment apps (a null or empty list), no sheet is
            // opened.
            if (!NfcUtils.isSim1Enabled() && !NfcUtils.isSim2Enabled()
                    && (viewModel.getPaymentAppInfosLiveData().getValue() == null
                    || ((List) viewModel.getPaymentAppInfosLiveData().getValue()).isEmpty())) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "list is empty");
                return super.handlePreferenceTreeClick(preference);
            }
            COUIBottomSheetDialogFragment dialog = new COUIBottomSheetDialogFragment();
            PaymentSettingsPanelFragment fragment = new PaymentSettingsPanelFragment();
            dialog.setMainPanelFragment(fragment);
            // The flag is set before show, so a quick second tap sees it and returns early.
            this.viewModel.setForegroundEnabled(true);
            // The cast requires the controller to have been built with a FragmentActivity context;
            // the sheet is shown under the fragment tag PaymentSettingsPanelFragment.
            dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(),
                    "PaymentSettingsPanelFragment");
        }
        // Every path ends in the base result, so the return value does not tell whether a sheet
        // was opened.
        return super.handlePreferenceTreeClick(preference);
    }

    /**
     * Re-runs the summary logic, including its no-app enabled-state rule, but does not call
     * handleNfcStateChanged.
     */
    public void onPaymentAppsChanged() {
        updatePaymentSummary();
    }

    /**
     * Sets the NfcPaymentViewModel.
     *
     * @param viewModel The NfcPaymentViewModel to set.
     */
    public void setViewModel(NfcPaymentViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
