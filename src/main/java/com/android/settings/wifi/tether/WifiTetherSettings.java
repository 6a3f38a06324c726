/*
 * Hosts the hotspot edit screen inside a panel. onCreate builds and wires the preference
 * controllers, and onActivityCreated obtains a view model shared through the factory. Each config
 * the view model emits is cached as mCurrentApConfig and pushed into the security, band and
 * hidden-SSID controllers. Every controller edit calls back into onTetherConfigUpdated, which
 * compares the edited values against that cache to enable or disable the parent panel's save item.
 * updateSoftApConfig() hands the collected values to the view model, and a true save result
 * dismisses the parent sheet.
 */
package com.android.settings.wifi.tether;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.COUIPanelPreferenceLinearLayoutManager;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.settings.dashboard.DashboardFragment;
import com.android.settingslib.core.AbstractPreferenceController;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.PreferenceXmlResources;
import com.oplus.wirelesssettings.customize.wifi.tether.CustomizeWifiTetherHiddenSSIDPreferenceController;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.tether.TetherViewModelFactory;
import com.oplus.wirelesssettings.wifi.tether.WifiTetherEditViewModel;
import com.oplus.wirelesssettings.wifi.tether.WifiTetherHiddenSSIDBasePreferenceController;
import com.oplus.wirelesssettings.wifi.tether.WifiTetherHiddenSSIDPreferenceController;
import com.oplus.wirelesssettings.wifi.tether.WifiTetherPanelFragment;
import com.oplus.wirelesssettings.wifi.tether.WifiTetherWifiVersionPreferenceController;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the config-update listener given to every controller and as the wifi version listener.
 * The save-result and validation handlers cast getParentFragment() to WifiTetherPanelFragment, so
 * the fragment is expected to be hosted by one.
 */
public class WifiTetherSettings extends DashboardFragment
        implements WifiTetherBasePreferenceController.OnTetherConfigUpdateListener,
        WifiTetherWifiVersionPreferenceController.OnWifiVersionChangeListener {

    private static final String TAG = "WS_WLAN_WifiTetherSettings";

    private WifiTetherSSIDPreferenceController mSSIDController;
    private WifiTetherSecurityPreferenceController mSecurityController;
    private WifiTetherPasswordPreferenceController mPasswordController;
    private WifiTetherApBandPreferenceController mApBandController;
    private WifiTetherHiddenSSIDBasePreferenceController mHiddenSSIDController;
    private WifiTetherWifiVersionPreferenceController mWifiVersionController;

    private WifiTetherEditViewModel mViewModel;
    /**
     * Last configuration emitted by the view model, used as the baseline for change detection. It
     * is null until the first emission, and onTetherConfigUpdated does nothing while it is null.
     */
    private SoftApConfiguration mCurrentApConfig;
    private Activity mActivity;
    /**
     * Holds the result of the last SSID comparison in onTetherConfigUpdated. It stays false until
     * that method runs with a loaded config.
     */
    private boolean isSSIDChange = false;

    @Override
    protected List<AbstractPreferenceController> createPreferenceControllers(Context context) {
        return buildPreferenceControllers(context, this);
    }

    /**
     * Seven controllers are created here, including both hidden-SSID variants. onCreate later
     * looks up only one of the two by class, chosen by the feature option.
     */
    private static List<AbstractPreferenceController> buildPreferenceControllers(Context context,
            WifiTetherBasePreferenceController.OnTetherConfigUpdateListener listener) {

        List<AbstractPreferenceController> controllers = new ArrayList<>();

        controllers.add(new WifiTetherSSIDPreferenceController(context, listener));
        controllers.add(new WifiTetherSecurityPreferenceController(context, listener));
        controllers.add(new WifiTetherPasswordPreferenceController(context, listener));
        controllers.add(new WifiTetherApBandPreferenceController(context, listener));
        controllers.add(new WifiTetherHiddenSSIDPreferenceController(context, listener));
        controllers.add(new WifiTetherWifiVersionPreferenceController(context, listener));
        controllers.add(new CustomizeWifiTetherHiddenSSIDPreferenceController(context, listener));

        return controllers;
    }

    public WifiTetherSSIDPreferenceController getSSIDController() {
        return mSSIDController;
    }

    public boolean isSSIDChange() {
        return isSSIDChange;
    }

    /**
     * Snapshot of the user's current edits. Every controller field must already have been assigned
     * by onCreate, or a read here would hit null.
     */
    private WifiTetherEditViewModel.TetherConfig getConfig() {
        return new WifiTetherEditViewModel.TetherConfig(
                mSSIDController.getSSID(),
                mPasswordController.getPassword(),
                mApBandController.getBandType(),
                mHiddenSSIDController.isHiddenSsid(),
                mSecurityController.getSecurityTypeIndex(),
                mWifiVersionController.getWifiVersionEnabled());
    }

    /**
     * The provider is scoped to this fragment, so repeated calls within the fragment's lifetime
     * return the same view model instance.
     */
    private WifiTetherEditViewModel getViewModel() {
        TetherViewModelFactory factory =
                TetherViewModelFactory.getInstance(mActivity.getApplication());
        return new ViewModelProvider(this, factory)
                .get(WifiTetherEditViewModel.class);
    }

    private static boolean isCustomizeHiddenSsid(){
        return FeatureOption.isSupportCustomizeHiddenHotspotName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = getViewModel();
        // The panel is dismissed only when the save result is true and a parent fragment exists.
        mViewModel.getSaveResult().observe(getViewLifecycleOwner(), needFinish -> {
            if (needFinish && getParentFragment() != null) {
                ((WifiTetherPanelFragment) getParentFragment()).dismissSheet();
            }
        });

        // The observer is registered first, and the refresh then asks the view model for the
        // current config. That config becomes the baseline that onTetherConfigUpdated compares
        // against.
        mViewModel.getSoftApConfigLiveData().observe(getViewLifecycleOwner(), apConfig -> updateSoftApConfig(apConfig));
        mViewModel.refreshSoftApConfig();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Without an activity, the method returns before preferences are loaded, and every
        // controller field stays null.
        if(mActivity == null){
            return;
        }
        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        addPreferencesFromResource(PreferenceXmlResources.wifi_tether_settings);

        mSSIDController = use(WifiTetherSSIDPreferenceController.class);
        mSecurityController = use(WifiTetherSecurityPreferenceController.class);
        mPasswordController = use(WifiTetherPasswordPreferenceController.class);
        mApBandController = use(WifiTetherApBandPreferenceController.class);
        // Only one hidden-SSID controller is tracked, and getConfig and the change check read only
        // that one.
        mHiddenSSIDController = isCustomizeHiddenSsid() ?
                    use(CustomizeWifiTetherHiddenSSIDPreferenceController.class) :
                    use(WifiTetherHiddenSSIDPreferenceController.class);
        mWifiVersionController = use(WifiTetherWifiVersionPreferenceController.class);
        // Registering here routes version toggles to onWifiVersionChange, which then adjusts the
        // band and security controllers.
        mWifiVersionController.setWifiVersionListener(this);

        // Band and security controllers listen to each other's changes.
        mApBandController.setOnApBandChangeListener(mSecurityController);
        mSecurityController.setChangeListener(mApBandController);
        // Security changes are forwarded to the password and SSID controllers.
        mSecurityController.registerCallback(mPasswordController);
        mSecurityController.registerCallback(mSSIDController);
    }

    @Override
    protected boolean shouldItemHasAnimator() {
        return true;
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        // The cast requires the superclass to create that recycler view type. The panel layout
        // manager is then built with the activity stored in onCreate.
        RecyclerView recyclerView = (COUIRecyclerView) super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        recyclerView.setLayoutManager(new COUIPanelPreferenceLinearLayoutManager(mActivity));
        return recyclerView;
    }

    @Override
    protected void notifyHighLight(int pos,String key,boolean highLight){
        // Only a highlight request for the preference keyed ssid moves input focus. Other keys and
        // unhighlight calls are ignored.
        if("ssid".equals(key)
                && highLight){
            mSSIDController.setFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the save state on return, so edits made before pausing are reflected without
        // waiting for another controller callback.
        onTetherConfigUpdated();
    }

    /**
     * Save entry point. The view model receives the gathered config only after onActivityCreated
     * has created it; before that, the call does nothing.
     */
    public void updateSoftApConfig() {
        if (mViewModel != null) {
            mViewModel.setTetherConfig(getConfig());
        }
    }

    /**
     * Caches the config as the comparison baseline and forwards it to the three controllers that
     * render from it. The SSID, password and wifi version controllers receive nothing here.
     */
    private void updateSoftApConfig(SoftApConfiguration apConfig) {
        mCurrentApConfig = apConfig;
        mSecurityController.updateCurrentApConfig(apConfig);
        mApBandController.updateCurrentApConfig(apConfig);
        mHiddenSSIDController.updateCurrentApConfig(apConfig);
    }

    // Enables saving only when something differs from the current AP config and the input is valid.
    @Override
    public void onTetherConfigUpdated() {
        // While detached from the panel or before the first config arrives, the save item keeps
        // whatever state it had.
        if (getParentFragment() == null || mCurrentApConfig == null) {
            return;
        }
        boolean isSSIDChanged = !TextUtils.equals(mSSIDController.getSSID(),
                mCurrentApConfig.getSsid());
        isSSIDChange = isSSIDChanged;
        // An empty SSID blocks saving no matter what else changed.
        boolean ssidValidate = mSSIDController.getSSID().length() > 0;
        boolean isSecurityChanged =
                mSecurityController.getSecurityTypeIndex()
                        != WifiTetherSecurityPreferenceController.indexOfSecurityType(
                        mCurrentApConfig);
        // A password difference counts only when the selected security type uses a password. A
        // leftover password under an open type is therefore ignored.
        boolean isPasswordChanged = mSecurityController.hasPassword() &&
                !TextUtils.equals(mPasswordController.getPassword(),
                        mCurrentApConfig.getPassphrase());
        boolean isPasswordValidated = mSecurityController.hasPassword()
                && mPasswordController.isPasswordEffective();
        boolean isApBandChanged =
                mApBandController.getBandType() != mCurrentApConfig.getBand();
        boolean isHiddenSSIDChanged =
                mHiddenSSIDController.isHiddenSsid() != mCurrentApConfig.isHiddenSsid();
        // The wifi version baseline comes from the controller's static query rather than from
        // mCurrentApConfig.
        boolean isWifiVersionChanged =
                mWifiVersionController.getWifiVersionEnabled()
                        != WifiTetherWifiVersionPreferenceController.isWifiVersionEnabled();
        WirelessLogUtils.logDebugIfEnabled(TAG,
                "isSSIDChange=" + isSSIDChange
                + " isSecurityChange=" + isSecurityChanged
                + " isPasswordChange=" + isPasswordChanged
                + "isPasswordEffective=" + isPasswordValidated
                + " isApBandChange=" + isApBandChanged
                + " isHiddenSSIDChange=" + isHiddenSSIDChanged
                + " isWifiVersionChange=" + isWifiVersionChanged
                       );
        boolean isChanged = (isSSIDChanged
                || isSecurityChanged
                || isPasswordChanged
                || isApBandChanged
                || isHiddenSSIDChanged
                || isWifiVersionChanged) && ssidValidate;
        // For example, if only the security type changes to one that uses a password, and
        // isPasswordEffective rejects the typed password, isChanged is true but saving stays
        // disabled. Switching to an open type needs only the change and a non-empty SSID.
        boolean isValidated = mSecurityController.hasPassword() ?
                isChanged && isPasswordValidated : isChanged;
        ((WifiTetherPanelFragment)getParentFragment()).setSaveMenuItemEnabled(isValidated);
    }

    // When the wifi version changes, update the band and security controllers accordingly.
    @Override
    public void onWifiVersionChange(boolean isWifiVersionEnabled) {
        // Both branches notify the band controller first. They differ only in which reset methods
        // run on the band and security controllers when the version is turned off.
        if (mApBandController.getConfigBandType() == 4) {

            mApBandController.notifyUserChangeWifiVersion(isWifiVersionEnabled);

            if (!isWifiVersionEnabled) {
                mApBandController.resetToDefaultConfig();
                mSecurityController.resetToDefaultConfig();
            }
        } else {
            mApBandController.notifyUserChangeWifiVersion(isWifiVersionEnabled);
            if (!isWifiVersionEnabled) {
                mApBandController.resetToConfig();
                mSecurityController.resetConfig();
            }
        }
    }
}
