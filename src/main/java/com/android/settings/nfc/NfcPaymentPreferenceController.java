/*
 * Builds the NFC payment choice list, with one entry per enabled SIM followed by the payment apps,
 * and applies the user's pick as the default through a shared view model. refresh and
 * onPaymentAppsChanged rebuild the list through refreshReal. refreshReal clears the group found in
 * displayPreference, re-adds the entries, and checks the one the view model marks as current. A
 * click on a payment entry updates the view model's default app or security mode, may show a toast
 * or a one-time dialog, and reports a statistics event when the default changes. It then moves the
 * check mark and notifies the Callback. setViewModel and setCallback must be called before any
 * rebuild or click, and rebuilds do nothing until displayPreference has found the group.
 */
package com.android.settings.nfc;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.android.settings.core.BasePreferenceController;
import com.android.settingslib.core.lifecycle.Lifecycle;
import com.android.settingslib.core.lifecycle.LifecycleObserver;
import com.android.settingslib.core.lifecycle.events.OnDestroy;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.wirelesssettings.DrawableRes;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.nfc.NfcPaymentViewModel;
import com.oplus.wirelesssettings.nfc.PaymentPreference;
import com.oplus.wirelesssettings.utils.NfcUtils;
import com.oplus.wirelesssettings.utils.ToastUtils;
import com.oplus.wirelesssettings.utils.DelayedTaskRunner;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NfcPaymentPreferenceController extends BasePreferenceController implements
        LifecycleObserver, OnDestroy {
    public static final String TAG = "WS_NFC_NfcPaymentPreferenceController";
    private static final int TOAST_MAX_LINE_SIZE = 5;
    public static final String KEY = "nfc_payment_category";
    /**
     * Delay used to merge refresh requests while the list is already shown; passed to postDelayed
     * together with the refresh runnable.
     */
    private static final int REFRESH_DELAY_TIME = 200;
    /**
     * SIM entries get this explicit order, and apps in the embedded-SE package set get the lower
     * one below. Those apps therefore sort first, then the SIMs, then the other apps in the order
     * they are added.
     */
    private static final int SIM_ORDER = -1000;
    private static final int OPLUS_WALLET_ORDER = -1001;
    private final DelayedTaskRunner mWeakHandler = new DelayedTaskRunner();

    /**
     * Kept as one stored instance so that removeCallbacks in refresh can cancel the exact runnable
     * posted earlier.
     */
    private final Runnable mRefreshRunnable = this::refreshReal;
    private AlertDialog mDialog;
    private NfcPaymentViewModel mViewModel;
    private PreferenceGroup mNfcPaymentAppGroup;
    /**
     * Called both from click handling and from dialog dismissal, so it must be set before any
     * payment entry is clicked.
     */
    private Callback mCallback = null;
    /**
     * The entry currently shown checked. Clicks uncheck it before checking the new one, and
     * rebuilds reassign it to whichever entry they check.
     */
    private PaymentPreference mDefaultPreference = null;
    /**
     * True when a click may notify mCallback right away. Showing the one-time dialog clears it, so
     * the callback waits for the dialog to be dismissed.
     */
    private Boolean mNeedFinishActivity = false;

    public NfcPaymentPreferenceController(Context context,
            Lifecycle lifecycle) {
        // Registering with the lifecycle makes it deliver onDestroy to this controller; a null
        // lifecycle skips registration.
        super(context, KEY);
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }

    /**
     * Both SIM entries take their checked state from the same "sim" status. If both SIMs are
     * enabled and that status holds, only the SIM named by the security mode shows checked.
     */
    private boolean addSIMPreference(PreferenceGroup group) {
        String hceList = Settings.Global.getString(mContext.getContentResolver(),
                "nfc_multise_list");
        // The global multi-SE list is parsed here, before the SIM-enabled checks below are made.
        NfcUtils.parseCardEmulationList(hceList);
        boolean hasSim = false;
        if (NfcUtils.isSim1Enabled()) {
            PaymentPreference pref = new PaymentPreference(mContext, "SIM1", null);
            pref.setTitle(StringRes.nfc_payment_sim);
            pref.setIcon(DrawableRes.ic_sim1);
            pref.setOrder(SIM_ORDER);
            pref.setPersistent(false);
            // Example: both SIMs are enabled, the sim status is set, and the security mode is
            // SIM2. Here !isSim2Enabled is false and the mode is not SIM1, so SIM1 stays
            // unchecked.
            pref.setChecked(mViewModel.isNeedSetCheckStatus("sim") && (!NfcUtils.isSim2Enabled()
                    || "SIM1".equals(mViewModel.getSecurityMode())));
            if (pref.isChecked()) {
                mDefaultPreference = pref;
            }
            group.addPreference(pref);
            hasSim = true;
        }
        if (NfcUtils.isSim2Enabled()) {
            PaymentPreference pref = new PaymentPreference(mContext, "SIM2", null);
            pref.setTitle(StringRes.nfc_payment_sim);
            pref.setIcon(DrawableRes.ic_sim2);
            pref.setOrder(SIM_ORDER);
            pref.setPersistent(false);
            // hasSim is already true when SIM1 was added, so SIM2 is checked only if the mode
            // names it. If SIM1 is disabled, SIM2 alone is checked whenever the sim status holds.
            pref.setChecked(mViewModel.isNeedSetCheckStatus("sim")
                    && (!hasSim || "SIM2".equals(mViewModel.getSecurityMode())));
            if (pref.isChecked()) {
                mDefaultPreference = pref;
            }
            group.addPreference(pref);
            hasSim = true;
        }
        // Lets refreshReal know a SIM entry was added; false when neither SIM is enabled.
        return hasSim;
    }

    private void showChangeDefaultPayToast(CharSequence name) {
        String content = mContext.getString(StringRes.nfc_default_payment_changed_toast, name);
        ToastUtils.showToastWithMaxLines(mContext, content, Toast.LENGTH_SHORT, TOAST_MAX_LINE_SIZE);
    }

    /**
     * Shows the informational dialog once per pay-app package. The stored flag is read with a
     * default of false and set to true before the dialog opens, so later clicks on the same app
     * skip it.
     */
    private void showPaymnetDialog(PaymentPreference pref) {
        final PaymentBackend.PaymentAppInfo appInfo = pref.getAppInfo();
        if (NfcUtils.isPayAppPackage(appInfo.packageName)
                && !NfcUtils.getPaymentPreference(mContext, appInfo.packageName, false)) {
            mNeedFinishActivity = false;
            NfcUtils.putPaymentPreference(mContext, appInfo.packageName, true);
            final CharSequence appName = pref.getTitle();
            // Dismisses any dialog already open so only one shows; mDialog then refers to the new
            // one.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = new COUIAlertDialogBuilder(mContext)
                    .setTitle(StringRes.nfc_payment_dialog_title)
                    .setMessage(mContext.getString(StringRes.nfc_payment_dialog_message,
                            appName, appName, appName))
                    .setPositiveButton(StringRes.dialog_confirm, null)
                    .setOnDismissListener(
                            dialog -> {
                                // The click handler skipped its immediate callback when this
                                // dialog opened, so the callback fires on dismissal instead.
                                mNeedFinishActivity = true;
                                mCallback.afterClick();
                            })
                    .show();
        }
    }

    /**
     * Runs from the click handler before the view model is updated, so isDefault and the check
     * statuses still describe the previous choice. Clicking the app that is already default
     * therefore returns without a toast.
     */
    private void toastChangeDefPayApp(PaymentPreference pref) {
        if (mViewModel == null) {
            return;
        }
        if (FeatureOption.isToastChangeNfcDefApp()) {
            CharSequence toastDefPayAppName = null;
            if (pref.getType().equals("APP")) {
                PaymentBackend.PaymentAppInfo appInfo = pref.getAppInfo();
                if (appInfo == null || (mViewModel.isNeedSetCheckStatus("app")
                        && (appInfo.isDefault))) {
                    return;
                }
                // A caption of servicedesc is replaced by the app name when one is known, the same
                // substitution refreshReal makes for the entry title.
                if ("servicedesc".equals(appInfo.caption.toString())) {
                    if (appInfo.mAPPName != null) {
                        toastDefPayAppName = appInfo.mAPPName;
                        showChangeDefaultPayToast(toastDefPayAppName);
                        return;
                    }
                }
                toastDefPayAppName = appInfo.caption;
            } else {
                // A SIM click shows a toast only when the sim status is not already the checked
                // one.
                if (mViewModel.isNeedSetCheckStatus("sim")) {
                    return;
                }
                toastDefPayAppName = mContext.getString(StringRes.nfc_payment_sim);
            }
            showChangeDefaultPayToast(toastDefPayAppName);
        }
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        // Kept for rebuilds; until this runs, refreshReal finds no group and does nothing.
        mNfcPaymentAppGroup = screen.findPreference(KEY);
    }

    @Override
    public boolean handlePreferenceTreeClick(Preference preference) {
        if (preference instanceof PaymentPreference) {
            PaymentPreference pref = (PaymentPreference) preference;
            WirelessLogUtils.logDebugIfEnabled(TAG, pref.getType());
            // Assume the callback fires right after this click; showPaymnetDialog may clear this
            // to defer it.
            mNeedFinishActivity = true;
            // The toast runs first, while the view model still reports the old default.
            toastChangeDefPayApp(pref);
            final HashMap<String, String> map = new HashMap<>();
            switch (pref.getType()) {
                case "APP": {
                    final PaymentBackend.PaymentAppInfo appInfo = pref.getAppInfo();
                    if (appInfo != null && appInfo.componentName != null) {
                        showPaymnetDialog(pref);
                        final PaymentBackend.PaymentInfo defAppInfo = mViewModel.getDefaultPaymentApp();
                        // Statistics fields are filled only when a different app was the default.
                        // For the mode, a package in the embedded-SE set reports Embedded SE, an
                        // on-host service reports HCE, and anything else reports SIM.
                        if (defAppInfo != null
                                && !defAppInfo.componentName.equals(appInfo.componentName)) {
                            WirelessLogUtils.logDebugIfEnabled(TAG,
                                    "mViewModel.getDefaultPaymentApp(): "
                                            + defAppInfo.componentName
                                            + "  appInfo.component: " + appInfo.componentName);
                            String mode = "SIM";
                            if (NfcUtils.embeddedSePackages.contains(appInfo.packageName)) {
                                mode = "Embedded SE";
                            } else if (appInfo.isOnHost) {
                                mode = "HCE";
                            }
                            map.put("nfcpay_def_app_mode", mode);
                            map.put("nfcpay_def_app_name", appInfo.mAPPName);
                        }

                        // The default is rewritten when there is none, its component string is
                        // empty, the component differs, or the user differs. For example, the same
                        // component set for user 0, clicked for user 10, is still written. The
                        // security mode changes only when refreshSecurityMode returns non-null.
                        if (defAppInfo == null || TextUtils.isEmpty(
                                defAppInfo.componentName.toString())
                                || !defAppInfo.componentName.equals(appInfo.componentName)
                                || defAppInfo.userId != appInfo.userHandle.getIdentifier()) {
                            mViewModel.setDefaultPaymentAppForUser(appInfo.componentName,
                                    appInfo.userHandle.getIdentifier());
                            final String securityMode = NfcUtils.refreshSecurityMode(appInfo, null);
                            if (securityMode != null) {
                                mViewModel.setSecurityMode(securityMode);
                            }
                        }
                    }
                    break;
                }
                case "SIM1": {
                    // The SIM event is reported only when an app was the default before. The
                    // default app is then cleared so the chosen SIM takes over.
                    if (mViewModel.getDefaultPaymentApp() != null) {
                        map.put("nfcpay_def_app_name", "SIM");
                        map.put("nfcpay_def_app_mode", "SIM");
                    }
                    mViewModel.setDefaultPaymentApp(null);
                    final String securityMode = NfcUtils.refreshSecurityMode(null, "SIM1");
                    if (securityMode != null) {
                        mViewModel.setSecurityMode(securityMode);
                    }
                    break;
                }
                case "SIM2": {
                    if (mViewModel.getDefaultPaymentApp() != null) {
                        map.put("nfcpay_def_app_name", "SIM");
                        map.put("nfcpay_def_app_mode", "SIM");
                    }
                    mViewModel.setDefaultPaymentApp(null);
                    final String securityMode = NfcUtils.refreshSecurityMode(null, "SIM2");
                    if (securityMode != null) {
                        mViewModel.setSecurityMode(securityMode);
                    }
                    break;
                }
                default:
                    break;
            }
            // Clicks that did not replace a default app add nothing to the map and report nothing.
            if (map.size() > 0) {
                UserActionStatistics.reportCommonEvent(mContext,
                        "2010202",
                        201020302,
                        map);
            }
            // Keeps a single checked entry without rebuilding the list.
            if (mDefaultPreference != null) {
                mDefaultPreference.setChecked(false);
            }
            mDefaultPreference = pref;
            pref.setChecked(true);
            // This is false here only when the one-time dialog was just shown.
            if (mNeedFinishActivity) {
                mCallback.afterClick();
            }
            return true;
        } else {
            return super.handlePreferenceTreeClick(preference);
        }
    }

    @Override
    public void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mWeakHandler.removeCallbacksAndMessages(null);
    }

    public void onPaymentAppsChanged() {
        refresh();
    }

    public void refresh() {
        // An absent or empty group is rebuilt at once, so the first fill is not delayed.
        if (mNfcPaymentAppGroup == null || mNfcPaymentAppGroup.getPreferenceCount()
                == 0) {
            refreshReal();
            return;
        }
        // The list is already shown: coalesce rapid refreshes into one delayed rebuild
        mWeakHandler.removeCallbacks(mRefreshRunnable);
        mWeakHandler.postDelayed(mRefreshRunnable, REFRESH_DELAY_TIME);
    }

    public void refreshReal() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "refresh");
        if (mContext != null && mNfcPaymentAppGroup != null) {
            // Full rebuild: every entry is recreated from current state rather than updated in
            // place.
            mNfcPaymentAppGroup.removeAll();
            boolean addedPref = addSIMPreference(mNfcPaymentAppGroup);
            final List<PaymentBackend.PaymentAppInfo> appInfos =
                    mViewModel.getPaymentAppInfosLiveData().getValue();
            final List<Preference> payApps = new ArrayList<>();
            // Read once for all apps. When it is false no app entry is checked, not even the one
            // marked default.
            boolean appChecked = mViewModel.isNeedSetCheckStatus("app");
            if (appInfos != null && appInfos.size() > 0) {
                addedPref = true;
                for (final PaymentBackend.PaymentAppInfo info : appInfos) {
                    final PaymentPreference pref = new PaymentPreference(mContext,
                            "APP", info);
                    // Apps whose banner did not load are logged and left out of the list.
                    if (info.banner != null) {
                        CharSequence title = info.caption;
                        if ("servicedesc".equals(title.toString()) && info.mAPPName != null) {
                            title = info.mAPPName;
                        }
                        pref.setTitle(title);
                        pref.setIcon(info.banner);
                        // Only embedded-SE packages get an explicit order; the other apps keep the
                        // order in which they are added.
                        if (NfcUtils.embeddedSePackages.contains(info.packageName)) {
                            pref.setOrder(OPLUS_WALLET_ORDER);
                        }
                        pref.setPersistent(false);
                        pref.setChecked(appChecked && info.isDefault);
                        if (pref.isChecked()) {
                            mDefaultPreference = pref;
                        }
                        // Pay-app packages are held back, given a summary, and appended after all
                        // the other apps.
                        if (!NfcUtils.isPayAppPackage(info.packageName)) {
                            mNfcPaymentAppGroup.addPreference(pref);
                        } else {
                            pref.setSummary(mContext.getString(StringRes.nfc_payment_app_summary));
                            payApps.add(pref);
                        }
                    } else {
                        WirelessLogUtils.logDebugIfEnabled(TAG, "Couldn't load banner of "
                                + info.componentName);
                    }
                }
            }
            if (payApps.size() > 0) {
                for (final Preference pref : payApps) {
                    mNfcPaymentAppGroup.addPreference(pref);
                }
            }
            // addedPref is true once a SIM entry exists or the app list is non-empty, so the
            // non-selectable placeholder appears only when both are missing.
            if (!addedPref) {
                final Preference pref = new Preference(mContext);
                pref.setSelectable(false);
                pref.setSummary(StringRes.nfc_no_payment_apps);
                mNfcPaymentAppGroup.addPreference(pref);
            }
        }
    }

    /**
     * Notified after a payment preference click has been handled.
     */
    public interface Callback {
        void afterClick();
    }

    public void setViewModel(NfcPaymentViewModel viewModel) {
        // Must be set before refresh or any click, since both read the view model without a null
        // check.
        mViewModel = viewModel;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
