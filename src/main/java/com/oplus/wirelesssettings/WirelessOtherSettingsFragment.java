/*
 * Builds a settings screen that groups airplane mode, tethering, connectivity entries (NFC, VPN,
 * private DNS) and wireless screen sharing. onCreate inflates the preference XML and then runs the
 * init methods, which look up categories and preferences by key. The tether init feeds a view
 * model's tether-enabled LiveData into the tether controller. onResume re-adds or removes the
 * tether, airplane and VPN entries on every resume, so their visibility follows changes made while
 * the screen was paused. Clicks on private DNS and screen sharing are handled in
 * onPreferenceClick, and a status-bar tap scrolls the list back with a ListScroller.
 */
package com.oplus.wirelesssettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;

import com.android.settings.SettingsActivity;
import com.android.settings.dashboard.DashboardFragment;
import com.android.settings.vpn2.VpnUtils;
import com.android.settingslib.core.AbstractPreferenceController;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.oplus.wirelesssettings.network.airplane.AirplanePreferenceController;
import com.oplus.wirelesssettings.nfc.NfcJumpPreferenceController;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.controller.AndroidAutoController;
import com.oplus.wirelesssettings.wifi.tether.SoftApCallbackController;
import com.oplus.wirelesssettings.wifi.tether.TetherUtils;
import com.oplus.wirelesssettings.wifi.tether.TetherViewModelFactory;
import com.oplus.wirelesssettings.wifi.tether.WifiTetherPreferenceController;
import com.oplus.wirelesssettings.wifi.tether.WifiTetherViewModel2;
import com.oplus.wirelesssettings.wifi.wfd.tv.TVSettingsPreferenceController;

import dns.DnsSettingsFragment;

import java.util.ArrayList;
import java.util.List;

public class WirelessOtherSettingsFragment extends DashboardFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, com.garberex.appcompat.statusbar.COUIStatusBarResponseUtil.StatusBarClickListener {
    private com.garberex.appcompat.preference.COUIPreferenceCategory airplaneCategory;
    private AirplanePreferenceController airplaneController;
    private Context context;
    private com.garberex.appcompat.preference.COUIPreferenceCategory connectivityCategory;
    private IntentFilter intentFilter;
    private ListScroller listScroller;
    private com.garberex.appcompat.preference.COUIJumpPreference shareScreenPreference;
    private com.garberex.appcompat.statusbar.COUIStatusBarResponseUtil statusBarResponseUtil;
    private com.garberex.appcompat.preference.COUIPreferenceCategory tetherCategory;
    private UserManager userManager;
    private com.garberex.appcompat.preference.COUIJumpPreference vpnPreference;
    private COUIPreferenceCategory placeholderCategory = null;
    private COUIPreferenceCategory wirelessTransportCategory = null;

    /**
     * Builds the six controllers that DashboardFragment manages. The init methods later fetch the
     * tether and airplane controllers from this list by class through use(). If the tether
     * controller were missing, the method reference in initTetherPreferences would be taken on
     * null and throw a NullPointerException.
     */
    private List<AbstractPreferenceController> createControllers(Context context) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new AirplanePreferenceController(context, getLifecycle()));
        arrayList.add(new TVSettingsPreferenceController(context));
        arrayList.add(new AndroidAutoController(context));
        arrayList.add(new NfcJumpPreferenceController(context));
        arrayList.add(new WifiTetherPreferenceController(context, "wifi_tether_settings"));
        arrayList.add(new PhoneLinkPreferenceController(context, getLifecycle()));
        return arrayList;
    }

    private WifiTetherViewModel2 obtainTetherViewModel() {
        // The provider is scoped to this fragment and uses an application-wide factory.
        // getActivity() must be non-null here, which holds because onCreate returns early when
        // there is no activity.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this, TetherViewModelFactory.getInstance(getActivity().getApplication()));
        return viewModelProvider.get(WifiTetherViewModel2.class);
    }

    /**
     * Runs on every resume. It adds or removes the VPN entry under the connectivity category
     * according to shouldHideVpn. Nothing here sets the entry back to enabled, so once VpnUtils
     * asks for it to be disabled it stays disabled for the life of this fragment.
     */
    private void updateVpnPreference(Context context) {
        if (this.vpnPreference == null) {
            return;
        }
        boolean shouldHideVpn = shouldHideVpn();
        WirelessLogUtils.logDebugIfEnabled("WS_OtherWirelessSettings", "isHideVpnPref:" + shouldHideVpn);
        if (shouldHideVpn) {
            this.connectivityCategory.removePreference(this.vpnPreference);
        } else {
            this.connectivityCategory.addPreference(this.vpnPreference);
        }
        if (VpnUtils.isNeedDisableVpnSwitch() && this.vpnPreference != null) {
            this.vpnPreference.setEnabled(false);
        }
    }

    private void initConnectivityPreferences() {
        this.connectivityCategory = (com.garberex.appcompat.preference.COUIPreferenceCategory) findPreference("connectivity_settings_category");
        com.garberex.appcompat.preference.COUIJumpPreference cOUIJumpPreference = (com.garberex.appcompat.preference.COUIJumpPreference) findPreference("toggle_nfc");
        // The plain NFC title is the default. When FeliCa is supported, the remote-lock flag picks
        // between two variants; for example, FeliCa support with remote lock off gives
        // toggleNfcFelicaTitle.
        int i = StringRes.toggleNfcTitle;
        if (SettingsUtils.isFelicaSupported()) {
            i = FeatureOption.isNfcRemoteLock() ? StringRes.toggleNfcRemoteLockTitle : StringRes.toggleNfcFelicaTitle;
        }
        cOUIJumpPreference.setTitle(i);
        this.vpnPreference = (com.garberex.appcompat.preference.COUIJumpPreference) findPreference("vpn_settings");
    }

    private void initPrivateDnsPreference() {
        Preference findPreference = (com.garberex.appcompat.preference.COUIJumpPreference) findPreference("private_dns_settings");
        if (findPreference == null) {
            return;
        }
        findPreference.setOnPreferenceClickListener(this);
        // Guest users, the basic-switch feature and a private DNS restriction each disable the
        // entry. A disabled androidx Preference does not deliver clicks, so the listener set above
        // never fires in those cases.
        if (this.context.getSystemService(UserManager.class).isGuestUser() || FeatureOption.isSupportBasicSwitch() || SettingsUtils.isPrivateDnsRestricted()) {
            findPreference.setEnabled(false);
        }
    }

    private void initShareScreenPreference() {
        this.shareScreenPreference = (com.garberex.appcompat.preference.COUIJumpPreference) findPreference("wireless_screen_sharing");
        if (this.context == null || this.shareScreenPreference == null) {
            return;
        }
        // Relies on wirelessTransportCategory already being set, which is why
        // initTransportPreferences assigns it before calling this method. Whether a screen-sharing
        // target can be resolved decides if the entry is shown and given a click listener.
        if (new StartUpLauncher().canResolve(this.context)) {
            this.wirelessTransportCategory.addPreference(this.shareScreenPreference);
            this.shareScreenPreference.setOnPreferenceClickListener(this);
        } else {
            WirelessLogUtils.logDebugIfEnabled("WS_OtherWirelessSettings", "initShareScreen, not support Share Screen");
            this.wirelessTransportCategory.removePreference(this.shareScreenPreference);
        }
    }

    private void initTetherPreferences() {
        this.tetherCategory = (com.garberex.appcompat.preference.COUIPreferenceCategory) findPreference("tether_settings_category");
        final WifiTetherViewModel2 obtainTetherViewModel = obtainTetherViewModel();
        final WifiTetherPreferenceController wifiTetherPreferenceController = (WifiTetherPreferenceController) use(WifiTetherPreferenceController.class);
        // The LiveData is observed with this fragment as its lifecycle owner, so the controller
        // stops getting tether-state updates once the fragment is destroyed.
        obtainTetherViewModel.getTetherEnabledLiveData().observe(this, wifiTetherPreferenceController::updateTetherEnabled);
        new SoftApCallbackController(this.context, obtainTetherViewModel, getLifecycle());
    }

    private void initTransportPreferences() {
        this.wirelessTransportCategory = (COUIPreferenceCategory) findPreference("wireless_transport_category");
        initShareScreenPreference();
        // Drops the whole category when nothing is left in it, so no empty header is shown. For
        // example, if screen sharing cannot be resolved and it was the category's only entry, the
        // count is 0 and the category is removed.
        if (this.wirelessTransportCategory.getPreferenceCount() == 0) {
            getPreferenceScreen().removePreference(this.wirelessTransportCategory);
        }
    }

    private boolean shouldHideVpn() {
        // User id 0 is the system user, so any secondary user, or a user with the "no_config_vpn"
        // restriction, always gets the VPN entry hidden. Otherwise the entry is hidden only when
        // both the feature flag and the system property are true. For example, the property true
        // with the flag false keeps the entry visible.
        if (UserHandle.myUserId() != 0 || this.userManager.hasUserRestriction("no_config_vpn")) {
            WirelessLogUtils.logDebugIfEnabled("WS_OtherWirelessSettings", "isDisableVpnPref: true");
            return true;
        }
        boolean hideVpnProperty = SystemProperties.getBoolean("persist.sys.custom.hide.vpn", false);
        WirelessLogUtils.logDebugIfEnabled("WS_OtherWirelessSettings", "isHideVpn:" + hideVpnProperty);
        return FeatureOption.isVpnHideAllowed() && hideVpnProperty;
    }

    // tetherHidden is true when the tether category has been removed from the screen
    private void updateLayoutForVisibility(boolean tetherHidden) {
        // The layout is swapped only when tethering is visible and a placeholder category exists.
        // Otherwise the category keeps its current layout.
        if (tetherHidden || this.placeholderCategory == null) {
            return;
        }
        this.placeholderCategory.setLayoutResource(LayoutRes.categoryLayout);
    }

    @Override
    protected List<AbstractPreferenceController> createPreferenceControllers(Context context) {
        return createControllers(context);
    }

    @Override
    protected String getTitle() {
        return getString(StringRes.otherWirelessSettingsTitle);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Runs after super.onActivityCreated so the toolbar from the superclass exists before the
        // menu is inflated into it.
        this.mToolbar.inflateMenu(MenuRes.otherWirelessSettingsMenu);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The preferences are added before the activity check, so the screen has its entries even
        // when the rest of setup is skipped. Every findPreference call in the init methods depends
        // on this step happening first.
        addPreferencesFromResource(PreferenceXmlResources.otherWirelessSettings);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        this.context = getContext();
        // shouldHideVpn reads this later during onResume, so it must be set here.
        this.userManager = (UserManager) getSystemService("user");
        this.statusBarResponseUtil = new com.garberex.appcompat.statusbar.COUIStatusBarResponseUtil(activity);
        this.statusBarResponseUtil.setStatusBarClickListener(this);
        // Order matters: initTransportPreferences must come after the XML is loaded, and it sets
        // the transport category that initShareScreenPreference then uses.
        initTetherPreferences();
        initPrivateDnsPreference();
        initConnectivityPreferences();
        initTransportPreferences();
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        this.intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        this.airplaneController = (AirplanePreferenceController) use(AirplanePreferenceController.class);
        AirplanePreferenceController airplanePreferenceController = this.airplaneController;
        // When the airplane controller is present, it gets this fragment as its host and is bound
        // to the screen right away.
        if (airplanePreferenceController != null) {
            airplanePreferenceController.setHostFragment(this);
            this.airplaneController.displayPreference(getPreferenceScreen());
        }
        // onResume adds or removes this category on every resume.
        this.airplaneCategory = (com.garberex.appcompat.preference.COUIPreferenceCategory) findPreference("airplane_mode_category");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onResume call so status-bar taps are only forwarded while the fragment is
        // in the foreground.
        this.statusBarResponseUtil.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false tells androidx not to store the new value, so any change routed here is
        // rejected.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only keyed preferences are handled. Returning false lets androidx continue with its
        // default click handling after the custom action runs.
        if (preference.hasKey()) {
            String key = preference.getKey();
            if (key.equals("private_dns_settings")) {
                Intent intent = new Intent();
                intent.setClass(this.context, SettingsActivity.class);
                // SettingsActivity reads this extra to choose which fragment to show, so the DNS
                // screen opens inside the standard settings host.
                intent.putExtra(":settings:show_fragment", DnsSettingsFragment.class.getName());
                CommonUtils.startActivitySafely(this.context, intent);
            } else if (key.equals("wireless_screen_sharing")) {
                new StartUpLauncher().launch(this.context);
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.statusBarResponseUtil.onResume();
        // Tethering support is checked again on every resume, and the tether category is added or
        // removed to match. The result also decides whether the placeholder layout is updated.
        boolean isTetheringSupportedForUser = TetherUtils.isTetheringSupportedForUser(this.context);
        if (!isTetheringSupportedForUser) {
            getPreferenceScreen().removePreference(this.tetherCategory);
        } else {
            getPreferenceScreen().addPreference(this.tetherCategory);
        }
        updateLayoutForVisibility(!isTetheringSupportedForUser);
        // When the feature check passes, the airplane category is removed; otherwise it is put
        // back.
        if (FeatureOption.isSupportAirplaneModeSettings(this.context)) {
            getPreferenceScreen().removePreference(this.airplaneCategory);
        } else {
            getPreferenceScreen().addPreference(this.airplaneCategory);
        }
        updateVpnPreference(getActivity());
    }

    @Override
    public void onStatusBarClicked() {
        Activity activity = getActivity();
        // Taps are ignored unless the activity is showing and has window focus. The scroller is
        // built on the first tap and reused, and a tap during a running scroll does nothing.
        if (activity != null && activity.hasWindowFocus()) {
            if (this.listScroller == null) {
                this.listScroller = new ListScroller(getListView(), 10, 600);
            }
            if (this.listScroller.isRunning()) {
                return;
            }
            this.listScroller.startScroll();
        }
    }
}
