/*
 * Runs the Wi-Fi hotspot settings screen: the on/off switch driven by WifiApEnabler, the
 * SSID/security row with its panel and QR-share actions, the connected-clients count, the auto-off
 * row and optional USB, Bluetooth and Ethernet tethering rows. onCreate inflates the preferences
 * and wires the controllers. onActivityCreated attaches WifiTetherViewModel2, whose LiveData
 * streams push tether state, client count, SSID summary and soft AP configuration into those rows.
 * onResume reloads the configuration and swaps in an empty view when tethering is restricted or
 * the user is not user 0. onStart and onStop pair the foreground flag, the satellite listener and
 * the hotspot-name observer.
 */
package com.oplus.wirelesssettings.wifi.tether;

import wifi.DeviceCapability;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.BidiFormatter;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.android.settings.SettingsActivity;
import com.android.settings.dashboard.DashboardFragment;
import com.android.settings.wifi.tether.WifiTetherAutoOffPreferenceController;
import com.android.settings.wifi.tether.WifiTetherSettings;
import com.android.settingslib.core.AbstractPreferenceController;
import com.android.settingslib.core.lifecycle.Lifecycle;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.garberex.appcompat.preference.COUIListPreference;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchLoadingPreference;
import com.oplus.wirelesssettings.DrawableRes;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.PluralRes;
import com.oplus.wirelesssettings.PreferenceXmlResources;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.utils.ClickThrottle;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.SatelliteManager;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.TelephonyUtils;
import com.oplus.wirelesssettings.utils.VerifyDeviceNameHelper;
import com.oplus.wirelesssettings.utils.WirelessActivityManager;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import app.qrcode.QrCodeIntentHelper;
import app.qrcode.QrCodeParseResult;

import tethering.TetheringEntitlementManager;

import wifi.share.WifiQrCodeSharer;

import java.util.ArrayList;
import java.util.List;

public class WifiTetherApFragment extends DashboardFragment implements Preference.OnPreferenceClickListener, WifiApEnabler.EnablerHost, WifiTetherAutoOffPreferenceController.Callback, SatelliteManager.SatelliteStateChangeListener {
    private static final String TAG = "WS_WLAN_WifiApSettings";
    /**
     * Created only when the "open_ap" preference exists, yet updateTetheringState and the
     * tether-enabled observer use it directly, so both rely on that preference being present.
     */
    private WifiApEnabler mEnabler;
    private IconWithDividerPreference mSsidAndSecurityPreference;
    private PreferenceScreen mPm;
    private SettingsActivity mSettingsActivity;
    /**
     * Holds the latest configuration pushed by the view model. It is null until the first push,
     * and QR sharing returns early while it is null.
     */
    private SoftApConfiguration mSoftApConfig;
    private UserManager mUm;
    private COUIJumpPreference mConectManager = null;
    private WifiQrCodeSharer qrCodeSharer;
    private COUIPreferenceCategory mTetherSettingsSwitchCategory;
    private COUIListPreference mShutdownPreference;
    private WifiTetherAutoOffPreferenceController mWifiTetherAutoOffPreferenceController;

    private boolean mScreenShow = false;
    private WifiTetherViewModel mTetherViewModel;

    /**
     * Set at the first click of the hotspot switch, so list item animation is switched on once and
     * never switched off in this class.
     */
    private boolean listItemAnimEnable = false;

    private COUIPreferenceCategory mTetherSettingsCategory;

    // Reports to the requester whether a hotspot page is currently showing.
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WirelessLogUtils.logDebugIfEnabled(TAG, "mReceiver receive action:" + action);
            if ("action_get_page_state_from_seed".equals(action)) {
                // Writes 1 if any hotspot-related page is showing and 0 otherwise into a global
                // setting the requester can read, then stores trigger state 3.
                int checkPageResultSate = WirelessActivityManager.getInstance().isApRelatedPageShowing() ? 1 : 0;
                Settings.Global.putInt(WirelessSettingsApp.getAppContext().getContentResolver(), "wifi_ap_pages_resume_state", checkPageResultSate);
                SettingsUtils.setSoftApTriggerState(3);
            }
        }
    };

    /**
     * On each change to the watched setting, re-reads the hotspot name check status and shows or
     * hides the error icon on the SSID row. The handler binds to the constructing thread's looper,
     * so onChange runs there. It is registered in onStart and unregistered in onStop.
     */
    private ContentObserver mTetherNameObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mSsidAndSecurityPreference.setErrorIconVisible(VerifyDeviceNameHelper.getHotSpotNameCheckStatus());
        }
    };

        private WifiTetherViewModel2 mViewModel2;

    /**
     * Creates the tether view model. For each of USB, Bluetooth and Ethernet it either binds that
     * controller to the model and observes its state, or removes its row when the model reports
     * that type unavailable. If all three rows are removed, the empty category is dropped from the
     * screen; a device with only USB tethering keeps a one-row category.
     */
    private void addTetherPreferences() {
        mTetherSettingsCategory = findPreference("tether_settings_category");
        mTetherViewModel = createTetherViewModel();
        if (mTetherViewModel.isUsbTethering()) {
            UsbTetherPreferenceController usbController = use(UsbTetherPreferenceController.class);
            usbController.setTetherViewModel(mTetherViewModel);
            observeController(usbController);
        } else {
            mTetherSettingsCategory.removePreferenceRecursively("usb_tether_settings");
        }

        if (mTetherViewModel.isBluetoothTethering()) {
            BluetoothTetherPreferenceController bluetoothController = use(BluetoothTetherPreferenceController.class);
            bluetoothController.setTetherViewModel(mTetherViewModel);
            observeController(bluetoothController);
        } else {
            mTetherSettingsCategory.removePreferenceRecursively("enable_bluetooth_tethering");
        }

        if (mTetherViewModel.isEthernetTethering()) {
            EthernetTetherPreferenceController ethernetController = use(EthernetTetherPreferenceController.class);
            ethernetController.setTetherViewModel(mTetherViewModel);
            observeController(ethernetController);
        } else {
            mTetherSettingsCategory.removePreferenceRecursively("enable_ethernet_tethering");
        }

        if (mTetherSettingsCategory.getPreferenceCount() == 0) {
            getPreferenceScreen().removePreference(mTetherSettingsCategory);
        }
    }

        @Override
    @SuppressLint("RestrictedApi")
    public void onResume() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onResume()");
        // mViewModel2 is null only before onActivityCreated. When it exists, the configuration
        // reload starts before the superclass resume runs.
        if (mViewModel2 != null) {
            mViewModel2.loadConfiguration();
        }
        super.onResume();

        // A user restriction on tethering config, or any user other than id 0, gets an empty
        // screen with a message chosen by telephony support in place of the real preferences. mPm
        // keeps the original screen so a later resume can restore it.
        if (mUm.hasUserRestriction("no_config_tethering")
                || UserHandle.myUserId() != 0) {
            setPreferenceScreen(new PreferenceScreen(mSettingsActivity, null));
            if (TelephonyUtils.isSupportTelephony()) {
                this.mEmptyText.setText(StringRes.emptyTextTablet);
            } else {
                this.mEmptyText.setText(StringRes.emptyTextPhone);
            }
            mEmptyImage.setBackground(getActivity().getDrawable(DrawableRes.emptyState));
            // 0 is View.VISIBLE and 8 is View.GONE.
            this.mEmptyView.setVisibility(0);
        } else {
            this.mEmptyView.setVisibility(8);
            setPreferenceScreen(mPm);
            if (!this.mScreenShow) {
                this.mScreenShow = true;
            }
            // The business-policy check is repeated on every visible resume, so a policy change is
            // picked up when the user returns.
            refreshSwitchCategory();
        }
    }

    /**
     * Wires the SSID row's divider to the tether panel and its icon to QR sharing. It fills the
     * row with the summary format applied to two empty strings until the real SSID arrives, shows
     * a zero client count, and lets TetheringEntitlementManager set up the auto-close row.
     * onCreate must set mTetherSettingsSwitchCategory before calling this.
     */
    private void initSsidPreference() {
        mSsidAndSecurityPreference = findPreference("wifi_ap_ssid_and_security");
        if (mSsidAndSecurityPreference != null) {
            mSsidAndSecurityPreference.setDividerClickListener(this::openTetherPanel);
            mSsidAndSecurityPreference.setIconClickListener(this::openQrCodeShare);
            String format = mSettingsActivity.getString(StringRes.ssidSummaryFormat);
            mSsidAndSecurityPreference.setAssignment(String.format(format, "", ""));
        }

        // Used without a null check, so the preference XML must contain this key.
        mConectManager = findPreference("wifi_ap_connectivity_manager");
        // Picks the plural form for quantity 0 and passes 0 as the format argument.
        String clientCountText = getResources().getQuantityString(PluralRes.connectedClients, 0, 0);
        mConectManager.setAssignment(clientCountText);

        mShutdownPreference = findPreference("oplus_wifi_ap_timeout_auto_close");
        TetheringEntitlementManager.setupShutdownPreference(mTetherSettingsSwitchCategory, mShutdownPreference);
    }

        private void openTetherPanel() {
        // Ignores rapid repeat taps as judged by ClickThrottle.
        if (ClickThrottle.isRapidClick()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "WifiTetherPanelActivity isFastClick, return");
            return;
        }
        WifiTetherPanelActivity.Companion.launch(mSettingsActivity);
        // Passing 0 for both animations removes the activity transition.
        mSettingsActivity.overridePendingTransition(0, 0);
    }

    private void openQrCodeShare() {
        if (ClickThrottle.isRapidClick()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "WifiQrCodeShareActivity isFastClick, return");
            return;
        }
        startQrCodeShare(mSsidAndSecurityPreference);
    }

    /**
     * Chooses the telephony or default preference XML by telephony support. It is static, so it
     * can be called without a fragment instance.
     */
    public static int getPreferencesResId() {
        return TelephonyUtils.isSupportTelephony() ?
                PreferenceXmlResources.tetherPreferencesTelephony : PreferenceXmlResources.tetherPreferencesDefault;
    }

        /**
         * USB observes two streams, its state and the tether-disabled flag that calls
         * resetOnFailure, and then returns early. Bluetooth and Ethernet each pick one state
         * stream for the shared observe call at the end, and any other controller is ignored. The
         * fragment, not its view, is the lifecycle owner here, so these observers last until the
         * fragment is destroyed.
         */
        private void observeController(AbstractPreferenceController controller) {
        LiveData state = null;
        Observer observer = null;
        if (controller instanceof UsbTetherPreferenceController) {

            mTetherViewModel.getUsbTetherState()
                    .observe(this, (Observer<TetherStateContract.TetherState>) ((UsbTetherPreferenceController) controller)::updateState);

            mTetherViewModel.getTetherDisabled()
                    .observe(this, (Observer<Boolean>) ((UsbTetherPreferenceController) controller)::resetOnFailure);
            return;

        } else if (controller instanceof BluetoothTetherPreferenceController) {
            state = mTetherViewModel.getBluetoothTetherState();
            observer = (Observer<TetherStateContract.TetherState>) ((BluetoothTetherPreferenceController) controller)::updateState;

        } else if (controller instanceof EthernetTetherPreferenceController) {
            state = mTetherViewModel.getEthernetTetherState();
            observer = (Observer<TetherStateContract.TetherState>) ((EthernetTetherPreferenceController) controller)::updateState;
        } else {
            return;
        }
        state.observe(this, observer);
    }

        @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver in onCreate. unregisterReceiver throws if the receiver was
        // never registered, so the two calls must stay paired.
        mSettingsActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This needs mEnabler and the preferences already created in onCreate, because the
        // observers below write into them.
        mViewModel2 = getViewModel();
        mViewModel2.checkWifi6Support(mSettingsActivity);
        // Observers bind to the view lifecycle, so each new view gets its own set and old ones are
        // dropped with the view.
        mViewModel2.getTetherStateLiveData().observe(getViewLifecycleOwner(),
                this::updateTetheringState);
        mViewModel2.getApClientCount().observe(getViewLifecycleOwner(), clientCount -> {
            WirelessLogUtils.logDebugIfEnabled(TAG, "set ap counts : " + clientCount);
            if (mConectManager != null) {
                // The count is passed twice, once to choose the plural form and once as the format
                // argument; a count of 3 selects the plural string and formats it with 3.
                String clientCountText = getResources().getQuantityString(PluralRes.connectedClients, clientCount, clientCount);
                mConectManager.setAssignment(clientCountText);
            }
        });
        mViewModel2.getSsidPassphraseLiveData().observe(getViewLifecycleOwner(),
                this::updateSsidSummary);
        mViewModel2.getSoftApConfigLiveData().observe(getViewLifecycleOwner(),
                this::applyApConfig);
        mViewModel2.getTetherEnabledLiveData().observe(getViewLifecycleOwner(),
                mEnabler::setAvailable);
        // Built with the view model and the fragment lifecycle; no reference to it is kept here.
        new SoftApCallbackController(mSettingsActivity, mViewModel2, getLifecycle());
    }

    /**
     * Wraps the SSID and passphrase in BidiFormatter so right-to-left text cannot reorder the
     * summary. An empty or null passphrase is replaced with the unset hint. When hasPlusPrefix is
     * true for the formatted text, the toHtmlText version is shown instead.
     */
    private void updateSsidSummary(Pair<String, String> ssidAndPassphrase) {
        if (mSettingsActivity == null) {
            return;
        }
        String format = mSettingsActivity.getString(StringRes.ssidSummaryFormat);
        String passwordManageHint = mSettingsActivity.getString(StringRes.ssidSummaryUnset);
        BidiFormatter bidiFormatter = BidiFormatter.getInstance();
        String ssid = bidiFormatter.unicodeWrap(ssidAndPassphrase.first);
        String passphrase = TextUtils.isEmpty(ssidAndPassphrase.second)
                ? passwordManageHint : bidiFormatter.unicodeWrap(ssidAndPassphrase.second);
        String summary = String.format(format, ssid, passphrase);
        boolean hasPlusSign = TetheringEntitlementManager.hasPlusPrefix(summary);
        mSsidAndSecurityPreference.setAssignment(hasPlusSign ? TetheringEntitlementManager.toHtmlText(summary) : summary);
    }

    private void applyApConfig(SoftApConfiguration softApConfiguration) {
        // Caches the config for QR sharing and forwards it to the auto-off controller.
        mSoftApConfig = softApConfiguration;
        mWifiTetherAutoOffPreferenceController.updateCurrentApConfig(softApConfiguration);
    }

    @Override
    public void onCreate(Bundle icicle) {
        // The order matters here. Preferences must be inflated before use() and findPreference
        // run, mTetherSettingsSwitchCategory must be set before initSsidPreference, and mEnabler
        // must exist before updateTetheringState.
        super.onCreate(icicle);
        mSettingsActivity = (SettingsActivity) getActivity();
        addPreferencesFromResource(getPreferencesResId());
        mWifiTetherAutoOffPreferenceController = use(WifiTetherAutoOffPreferenceController.class);
        mTetherSettingsSwitchCategory = findPreference("wifi_tether_switch");
        initSsidPreference();

        mUm = (UserManager) getSystemService(Context.USER_SERVICE);
        // Keeps the real screen so onResume can restore it after showing the empty screen.
        mPm = this.getPreferenceScreen();

        final COUISwitchLoadingPreference preference = (COUISwitchLoadingPreference) findPreference("open_ap");
        if (preference != null) {
            mEnabler = new WifiApEnabler(mSettingsActivity, getLifecycle(), preference, this);

            // Seeds the switch from the current AP state before any view model data arrives. Any
            // state other than enabled, including enabling, is treated as STOP.
            boolean wifiApEnabled = DeviceCapability.getWifiManager(mSettingsActivity).getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED;
            updateTetheringState(wifiApEnabled ? WifiTetherViewModel2.TetherState.START : WifiTetherViewModel2.TetherState.STOP);
            // Returns false so the preference's normal click handling still runs after the
            // animation flag is set.
            preference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) p1 -> {
                if (!listItemAnimEnable) {
                    listItemAnimEnable = true;
                    setListViewItemAnim(listItemAnimEnable);
                }
                return false;
            });
        }

        addTetherPreferences();
        // Only senders holding the named permission can deliver this broadcast to the receiver.
        mSettingsActivity.registerReceiver(mReceiver, new IntentFilter("action_get_page_state_from_seed"), "oplus.permission.OPLUS_COMPONENT_SAFE", null);
    }

    @Override
    public void onStart() {
        // Marks the hotspot page as foreground, schedules auto exit, listens for satellite
        // changes, and shows the current name status before watching it. onStop reverses each of
        // these steps.
        super.onStart();
        WirelessLogUtils.logDebugIfEnabled(TAG, "onStart");
        SettingsUtils.setWifiApForeground(getContext(), true);
        WirelessActivityManager.getInstance().scheduleAutoExit();
        SatelliteManager.INSTANCE.addListener(getContext(), this);
        mSsidAndSecurityPreference.setErrorIconVisible(VerifyDeviceNameHelper.getHotSpotNameCheckStatus());
        VerifyDeviceNameHelper.registerNameObserver(getContentResolver(), "tether_name_check_status", mTetherNameObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        WirelessLogUtils.logDebugIfEnabled(TAG, "onStop");
        SettingsUtils.setWifiApForeground(getContext(), false);
        // Cancels a pending entitlement request only when operator tethering is on.
        if (TetheringEntitlementManager.isOperatorTetherEnabled()) {
            TetheringEntitlementManager.cancelRequest();
        }
        WirelessActivityManager.getInstance().scheduleCheckPages();
        SatelliteManager.INSTANCE.removeListener(this);
        VerifyDeviceNameHelper.unregisterNameObserver(getContentResolver(), mTetherNameObserver);
    }

    @Override
    public void onUsingSatelliteNetworkChange(boolean oldState) {
        // Closes the screen when the passed flag is true.
        if (oldState) {
            finish();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals("wifi_ap_ssid_and_security")) {
            Intent intent = new Intent("");
            intent.setClass(mSettingsActivity, SettingsActivity.class);
            intent.putExtra(":settings:show_fragment", WifiTetherSettings.class.getCanonicalName());
            CommonUtils.startActivitySafely(mSettingsActivity, intent);
            mSettingsActivity.overridePendingTransition(SettingsUtils.firstSettingType, SettingsUtils.fourthSettingType);
        }
        return true;
    }

    @Override
    public void autoOffStateChange(boolean newState) {
        if (mViewModel2 != null) {
            mViewModel2.setAutoShutdownAsync(newState);
        }
    }

    @Override
    protected List<AbstractPreferenceController> createPreferenceControllers(Context context) {
        return buildPreferenceControllers(context, getSettingsLifecycle());
    }

    /**
     * use(Class) in onCreate and addTetherPreferences looks controllers up in this list, so every
     * class used there must be added here.
     */
    private List<AbstractPreferenceController> buildPreferenceControllers(
            Context context, Lifecycle lifecycle) {
        final List<AbstractPreferenceController> controllers = new ArrayList<>();
        // The auto-off controller gets this fragment as its callback, which arrives in
        // autoOffStateChange.
        controllers.add(new WifiTetherAutoOffPreferenceController(context, this));
        controllers.add(new UsbTetherPreferenceController(context, lifecycle));
        controllers.add(new BluetoothTetherPreferenceController(context));
        controllers.add(new EthernetTetherPreferenceController(context));

        return controllers;
    }

    @Override
    protected String getTitle() {
        return getString(
                TelephonyUtils.isSupportTelephony() ? StringRes.wifiApTitle : StringRes.tetheringTitle);
    }

    /**
     * Uses the shared factory with this fragment as owner, so repeat calls return the same
     * instance until the fragment is destroyed.
     */
    private WifiTetherViewModel2 getViewModel() {
        final ViewModelProvider provider = new ViewModelProvider(this,
                TetherViewModelFactory.getInstance(mSettingsActivity.getApplication()));
        return provider.get(WifiTetherViewModel2.class);
    }

    /**
     * START checks the switch and shows the SSID row container, and STOP unchecks it and hides the
     * container. FAILED only unchecks, leaving the container as it was. Null and any other state
     * change nothing.
     */
    private void updateTetheringState(WifiTetherViewModel2.TetherState tetherState) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "tethering callback: " + tetherState);
        if (tetherState == null) {
            return;
        }
        switch (tetherState) {
            case START:
                mEnabler.applyCheckedState(true);
                mSsidAndSecurityPreference.setContainerVisible(true);
                break;
            case STOP:
                mEnabler.applyCheckedState(false);
                mSsidAndSecurityPreference.setContainerVisible(false);
                break;
            case FAILED:
                mEnabler.applyCheckedState(false);
                break;
            default:
        }
    }

    private void refreshSwitchCategory() {
        // When business policy disables the hotspot, the whole switch category is disabled, not
        // just the switch.
        boolean disabledByBusiness = TetherUtils.isApDisabledForBusiness();
        if (mTetherSettingsSwitchCategory != null) {
            mTetherSettingsSwitchCategory.setEnabled(!disabledByBusiness);
        }

    }

    /**
     * Uses the same factory and fragment scope as getViewModel, but for WifiTetherViewModel.
     */
    private WifiTetherViewModel createTetherViewModel() {
        TetherViewModelFactory factory =
                TetherViewModelFactory.getInstance(getActivity().getApplication());
        final ViewModelProvider provider = new ViewModelProvider(this, factory);
        return provider.get(WifiTetherViewModel.class);
    }

    /**
     * Creates the sharer once and reuses it, builds a share intent from the cached configuration,
     * and parses it back into a QrCodeParseResult. It returns false and shows nothing if the
     * config, intent or parse result is missing. When FeatureOption.isExpVersion is true it calls
     * showQrCode; otherwise it calls showQrCodeWithoutAuth with true.
     */
    private boolean startQrCodeShare(Preference preference) {
        if (qrCodeSharer == null) {
            qrCodeSharer = new WifiQrCodeSharer(mSettingsActivity, this, 1);
        }
        if (mSoftApConfig == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "soft ap config null!");
            return false;
        }
        WifiManager wifiManager = DeviceCapability.getWifiManager(mSettingsActivity);
        Intent intent = QrCodeIntentHelper.buildShareIntent(mSettingsActivity, wifiManager, mSoftApConfig);
        if (intent == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "intent null!!");
            return false;
        }
        QrCodeParseResult wifiConfig = QrCodeParseResult.fromIntent(intent);
        if (wifiConfig == null) {
            WirelessLogUtils.logError(TAG, "startQrCodeSharePage wifiConfig is null");
            return false;
        }
        if (FeatureOption.isExpVersion()) {
            qrCodeSharer.showQrCode(wifiConfig);
        } else {
            qrCodeSharer.showQrCodeWithoutAuth(wifiConfig, true);
        }
        return true;

    }

}
