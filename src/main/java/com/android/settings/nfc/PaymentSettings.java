/*
 * Shows the NFC payment app list through a single NfcPaymentPreferenceController, fed by a
 * NfcPaymentViewModel shared across the activity. onAttach gets and initializes the view model
 * before onCreate hands it to the controller, together with this fragment as the click callback.
 * onActivityCreated then observes the payment list to refresh the controller and the satellite
 * state to close the screen. onResume closes the screen when NFC is unusable and otherwise resumes
 * the state enabler, which onPause pauses.
 */
package com.android.settings.nfc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.android.settings.dashboard.DashboardFragment;
import com.android.settingslib.core.AbstractPreferenceController;
import com.android.settingslib.core.lifecycle.Lifecycle;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.wirelesssettings.ApPreferenceRes;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.dependent.ViewModelFactory;
import com.oplus.wirelesssettings.nfc.NfcPaymentViewModel;
import com.oplus.wirelesssettings.nfc.NfcStatePreferenceEnabler;
import com.oplus.wirelesssettings.nfc.PaymentSettingsPanelFragment;
import com.oplus.wirelesssettings.utils.NfcUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentSettings extends DashboardFragment implements NfcPaymentPreferenceController.Callback {
    public static final String TAG = "WS_NFC_PaymentSettings";
    private NfcAdapter mNfcAdapter;
    private NfcStatePreferenceEnabler mOplusPaymentSettingsEnabler;
    private NfcPaymentViewModel mViewModel;

    /**
     * The observed value is not passed on. The controller reads the current list itself.
     */
    private void onPaymentAppsChanged() {
        use(NfcPaymentPreferenceController.class).onPaymentAppsChanged();
    }

    @Override
    protected List<AbstractPreferenceController> createPreferenceControllers(Context context) {
        return buildPreferenceControllers(context, getSettingsLifecycle());
    }

    /**
     * Builds exactly one controller, of the same type that use() looks up in onCreate.
     */
    private static List<AbstractPreferenceController> buildPreferenceControllers(Context context, Lifecycle lifecycle) {
        List<AbstractPreferenceController> controllers = new ArrayList<>();
        controllers.add(new NfcPaymentPreferenceController(context, lifecycle));
        return controllers;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 8 is View.GONE. The cast expects the toolbar's parent to be an AppBarLayout.
        ViewGroup mViewGroup = this.mToolbar;
        if (mViewGroup != null) {
            AppBarLayout appBarLayout = (AppBarLayout) this.mToolbar.getParent();
            appBarLayout.setVisibility(8);
        }
        // The observers are tied to the view lifecycle, so they are removed with the view.
        // mViewModel was set in onAttach, which runs before this.
        this.mViewModel.getPaymentAppInfosLiveData().observe(getViewLifecycleOwner(), paymentAppInfos -> onPaymentAppsChanged());
        this.mViewModel.getSatelliteStateLiveData().observe(getViewLifecycleOwner(), (Boolean shouldFinish) -> {
            if (shouldFinish) {
                finish();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoped to the activity, so other fragments in the same activity get the same view model
        // instance.
        ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity(), ViewModelFactory.getInstance(getActivity().getApplication()));
        this.mViewModel = viewModelProvider.get(NfcPaymentViewModel.class);
        this.mViewModel.initialize(getActivity().getApplicationContext(), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(ApPreferenceRes.PAYMENT_SETTINGS);
        this.mNfcAdapter = NfcUtils.getNfcAdapter(getContext());
        // Resumed in onResume and paused in onPause.
        this.mOplusPaymentSettingsEnabler = new NfcStatePreferenceEnabler(getContext(), this);
        NfcPaymentPreferenceController controller = use(NfcPaymentPreferenceController.class);
        controller.setViewModel(this.mViewModel);
        use(NfcPaymentPreferenceController.class).setCallback(this);
    }

    @Override
    public void afterClick() {
        // When there is a parent fragment, it must be a PaymentSettingsPanelFragment or this cast
        // fails. When there is no parent, nothing is dismissed.
        PaymentSettingsPanelFragment mPanelFragment = (PaymentSettingsPanelFragment) getParentFragment();
        if (mPanelFragment != null) {
            mPanelFragment.dismissParentSheet();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The menu item appears only when this secure setting is non-empty. The flag value 1 is
        // MenuItem.SHOW_AS_ACTION_IF_ROOM.
        String searchUri = Settings.Secure.getString(getContentResolver(), "payment_service_search_uri");
        if (!TextUtils.isEmpty(searchUri)) {
            MenuItem mMenuItem = menu.add(StringRes.PAYMENT_SEARCH_TITLE);
            mMenuItem.setShowAsActionFlags(1);
            mMenuItem.setIntent(new Intent("android.intent.action.VIEW", Uri.parse(searchUri)));
        }
    }

    /**
     * Turns foreground mode off when the panel closes. It does nothing before onAttach has set the
     * view model.
     */
    public void onPanelDismiss() {
        NfcPaymentViewModel nfcPaymentViewModel = this.mViewModel;
        if (nfcPaymentViewModel != null) {
            nfcPaymentViewModel.setForegroundEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen stays open only if an adapter exists and either NFC is enabled or Felica is
        // supported. For example, with an adapter present, NFC off and Felica supported, the
        // enabler resumes.
        if (this.mNfcAdapter == null || (!this.mNfcAdapter.isEnabled() && !SettingsUtils.isFelicaSupported())) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "finish in onResume");
            finish();
        } else {
            this.mOplusPaymentSettingsEnabler.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mOplusPaymentSettingsEnabler.pause();
    }
}
