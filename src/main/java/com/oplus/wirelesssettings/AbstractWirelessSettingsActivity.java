/*
 * Base activity that decides which settings fragment to show and hosts it in one container.
 * getIntent rewrites the launching intent: when no fragment name extra is present, it maps the
 * action through ActionType to a fragment class plus extras such as title, primary-page and wizard
 * flags. onCreate reads the resolved intent to pick a theme and the initial fragment, and
 * switchToFragmentExt instantiates that fragment only if the subclass's isValidFragment accepts
 * the class name. Key presses and new intents are forwarded to the fragment in the container, and
 * the intent's extras are copied into saved state.
 */
package com.oplus.wirelesssettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import bluetooth.BluetoothAdvancedFragment;
import app.pencil.BluetoothSettingsFragment;
import app.pencil.DeviceProfilesFragment;
import com.android.settings.SettingsPreferenceFragment;
import com.android.settings.TetherSettings;
import com.android.settings.core.SettingsBaseActivity;
import com.android.settings.nfc.AndroidBeam;
import com.android.settings.wifi.AddNetworkFragment;
import com.android.settings.wifi.ConfigureWifiEntryFragment;
import com.android.settings.wifi.p2p.WifiP2pSettings;
import com.oplus.wirelesssettings.nfc.NfcSettingsFragment;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.NavBarUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.detail.WifiEditor;
import com.oplus.wirelesssettings.wifi.tether.WifiTetherApFragment;
import brand.config.WirelessConfig;
import dns.DnsSettingsFragment;
import app.calvito.CalviToSettingsFragment;
import app.nfc.OsaifuNfcSettingsFragment;
import app.wireless.mobiledata.NetworkRequestDialogFragment;
import app.wireless.mobiledata.WifiPanelSettings;
import sla.SlaSettingsFragment;
import wirelesssettings.tvcalling.TvVideoCallingFragment;
import app.vpn.settings.VpnSettingsScreen;
import app.valreria.settings.MoreSettingsFragment;
import app.valreria.settings.ValreriaShareSettingsFragment;
import app.valreria.settings.WifiSetUpWizardSettings;
import app.valreria.settings.WifiSettingsFragment;
import app.valreria.settings.WlanAssistantSettings;
import wlan.WlanIconListFragment;

public abstract class AbstractWirelessSettingsActivity extends SettingsBaseActivity {
    /**
     * Extra read only for ACTION_DEVICE_PROFILES_SETTINGS to decide whether to forward "LE_AUDIO".
     */
    private static final String EXTRA_HIGHLIGHT_ARG_KEY = "highlight_args_key";
    /**
     * Passed as the fragment args key when an NFC sharing action opens NfcSettingsFragment.
     */
    private static final String KEY_NOTIFICATION_DONTDISTURB_NFC = "nfc_notification_dontdisturb";
    protected static final String LOG_TAG = "WS_AbstractSettingsActivity";
    /**
     * Written by getIntent for ACTION_WIFI_SETTINGS and again by onCreate from extra_wizard_run,
     * so the value read in onCreate is the one that holds afterwards.
     */
    public boolean mIsSetupWizardMode;

    // Intent actions this activity can resolve to a settings fragment.
    enum ActionType {
        ACTION_BLUETOOTH_SETTINGS("android.settings.BLUETOOTH_SETTINGS"),
        ACTION_WIFI_SETTINGS("android.settings.WIFI_SETTINGS"),
        ACTION_WIFI_TETHER_SETTINGS("com.android.settings.WIFI_TETHER_SETTINGS"),
        ACTION_WIFI_IP_SETTINGS("android.settings.WIFI_IP_SETTINGS"),
        ACTION_WIFI_P2P_SETTINGS("android.settings.WIFI_P2P_SETTINGS"),
        ACTION_NFCSHARING_SETTINGS("android.settings.NFCSHARING_SETTINGS"),
        ACTION_NFC_SETTINGS("android.settings.NFC_SETTINGS"),
        ACTION_VPN_SETTINGS("android.settings.VPN_SETTINGS"),
        ACTION_NET_VPN_SETTINGS("android.net.vpn.SETTINGS"),
        ACTION_WIFI_DIALOG("com.android.settings.WIFI_DIALOG"),
        ACTION_WIFI_NETWORK_REQUEST("com.android.settings.wifi.action.NETWORK_REQUEST"),
        /**
         * From here on, each action string is looked up in WirelessConfig by number when the enum
         * class is first initialised, which reads the app context at that moment. If two constants
         * resolve to the same string, fromAction returns whichever is declared first.
         */
        ACTION_WLAN_CONNECT(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 301)),
        ACTION_WLAN_AP_SETTINGS(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 302)),
        ACTION_WLAN_ADVANCED_SETTINGS(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 303)),
        ACTION_WLAN_ASSISTANT_SETTINGS(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 304)),
        ACTION_PRIVATE_DNS_SETTINGS(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 305)),
        ACTION_ANDROID_BEAM(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 306)),
        ACTION_OTHER_WIRELESS_SETTINGS(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 307)),
        ACTION_TETHER_SETTINGS(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 308)),
        ACTION_SLA_SETTINGS(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 309)),
        ACTION_PANEL_WIFI(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 310)),
        ACTION_PANEL_INTERNET_CONNECTIVITY(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 311)),
        ACTION_DUAL_SETTINGS(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 312)),
        ACTION_WLAN_ICON_AND_LIST_DISPLAY(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 313)),
        ACTION_WLAN_ENTERPRISE_CONNECTIVITY(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 314)),
        ACTION_BLUETOOTH_ADVANCED_SETTINGS(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 315)),
        ACTION_TV_SETTINGS(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 316)),
        ACTION_VALRERIA_SHARE_SETTINGS(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 317)),
        ACTION_SEED_TO_AP(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 330)),
        ACTION_DEVICE_PROFILES_SETTINGS(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 331));
        
        String actionName;

        /**
         * Linear scan over all constants with exact string equality; an unknown action returns
         * null rather than throwing.
         */
        public static ActionType fromAction(String action) {
            for (ActionType actionType : values()) {
                if (actionType.actionName.equals(action)) {
                    return actionType;
                }
            }
            return null;
        }

        private ActionType(String actionName) {
            this.actionName = actionName;
        }
    }

    /**
     * Subclasses decide which class names switchToFragmentExt may instantiate; a rejected name
     * closes the activity.
     */
    protected abstract boolean isValidFragment(String fragmentName);

    @Override
    public Intent getIntent() {
        Class<?> fragmentClass;
        Intent superIntent = super.getIntent();
        String modIntentFragmentName = IntentUtils.getStringExtra(superIntent, ":settings:show_fragment");
        if (modIntentFragmentName == null) {
            // No explicit fragment requested: derive it from the intent action.
            String modIntentAction = superIntent.getAction();
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "getIntent() " + modIntentAction);
            // A null action skips the mapping, and the caller gets an unmodified copy.
            if (modIntentAction != null) {
                ActionType actionType = ActionType.fromAction(modIntentAction);
                if (actionType == null) {
                    WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "ACTION_TYPE is null");
                    // Unknown actions get a copy with no fragment name, so onCreate shows nothing
                    // unless the device supports FeliCa.
                    return new Intent(superIntent);
                }
                switch (actionType) {
                    case ACTION_WIFI_SETTINGS:
                        // With extra_wizard_run true, the wizard fragment is chosen and
                        // extra_primary_page is left unset. Otherwise the normal Wi-Fi fragment is
                        // marked as a primary page.
                        this.mIsSetupWizardMode = IntentUtils.getBooleanExtra(superIntent, "extra_wizard_run", false);
                        if (this.mIsSetupWizardMode) {
                            fragmentClass = WifiSetUpWizardSettings.class;
                        } else {
                            superIntent.putExtra("extra_primary_page", true);
                            fragmentClass = WifiSettingsFragment.class;
                        }
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        superIntent.putExtra(":settings:show_fragment_title", StringRes.settingsTitle);
                        break;
                    case ACTION_BLUETOOTH_SETTINGS:
                        superIntent.putExtra(":settings:show_fragment", BluetoothSettingsFragment.class.getName());
                        superIntent.putExtra("extra_primary_page", true);
                        break;
                    case ACTION_WIFI_TETHER_SETTINGS:
                    // Three different actions all open the same hotspot fragment.
                    case ACTION_WLAN_AP_SETTINGS:
                    case ACTION_SEED_TO_AP:
                        fragmentClass = WifiTetherApFragment.class;
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        break;
                    case ACTION_TETHER_SETTINGS:
                        fragmentClass = TetherSettings.class;
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        break;
                    case ACTION_SLA_SETTINGS:
                        fragmentClass = SlaSettingsFragment.class;
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        break;
                    case ACTION_WIFI_IP_SETTINGS:
                        // Only builds where isExpVersion is true get a fragment here. Other builds
                        // fall through with no fragment name, and onCreate then leaves the
                        // container empty (or uses the FeliCa fallback).
                        if (FeatureOption.isExpVersion()) {
                            fragmentClass = MoreSettingsFragment.class;
                            superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                            break;
                        }
                        break;
                    case ACTION_WIFI_DIALOG:
                        // Prefers an explicit entry key and falls back to one derived from the
                        // intent's AP bundle. If both are empty, the add-network screen is shown
                        // instead of the editor for an existing entry.
                        String stringExtra = IntentUtils.getStringExtra(superIntent, "key_chosen_wifientry_key");
                        if (TextUtils.isEmpty(stringExtra)) {
                            stringExtra = WifiEditor.convertApBundleToWifiEntryKey(superIntent);
                        }
                        if (TextUtils.isEmpty(stringExtra)) {
                            fragmentClass = AddNetworkFragment.class;
                        } else {
                            Bundle fragmentArguments = IntentUtils.getBundleExtra(superIntent, ":settings:show_fragment_args");
                            // Existing fragment args are copied into a new Bundle before the key
                            // is added, so the Bundle object already stored in the intent is not
                            // modified. The key is then stored both in the args and as a top-level
                            // extra.
                            Bundle args = fragmentArguments != null ? new Bundle(fragmentArguments) : new Bundle();
                            args.putString("key_chosen_wifientry_key", stringExtra);
                            superIntent.putExtra(":settings:show_fragment_args", args);
                            superIntent.putExtra("key_chosen_wifientry_key", stringExtra);
                            fragmentClass = ConfigureWifiEntryFragment.class;
                        }
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        break;
                    case ACTION_WIFI_P2P_SETTINGS:
                        fragmentClass = WifiP2pSettings.class;
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        break;
                    case ACTION_WIFI_NETWORK_REQUEST:
                        fragmentClass = NetworkRequestDialogFragment.class;
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        break;
                    case ACTION_WLAN_ASSISTANT_SETTINGS:
                        fragmentClass = WlanAssistantSettings.class;
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        break;
                    case ACTION_WLAN_ADVANCED_SETTINGS:
                        fragmentClass = MoreSettingsFragment.class;
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        break;
                    case ACTION_PRIVATE_DNS_SETTINGS:
                        fragmentClass = DnsSettingsFragment.class;
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        break;
                    case ACTION_NFC_SETTINGS:
                        // FeliCa-capable devices get the Osaifu NFC screen; all others get the
                        // standard NFC fragment.
                        if (SettingsUtils.isFelicaSupported()) {
                            fragmentClass = OsaifuNfcSettingsFragment.class;
                        } else {
                            fragmentClass = NfcSettingsFragment.class;
                        }
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        break;
                    case ACTION_NFCSHARING_SETTINGS:
                        // Only builds where isExpVersion is false open the NFC screen with the
                        // extra args key; on other builds this action sets no fragment.
                        if (!FeatureOption.isExpVersion()) {
                            superIntent.putExtra(":settings:show_fragment", NfcSettingsFragment.class.getName());
                            superIntent.putExtra(":settings:fragment_args_key", KEY_NOTIFICATION_DONTDISTURB_NFC);
                            break;
                        }
                        break;
                    case ACTION_ANDROID_BEAM:
                        fragmentClass = AndroidBeam.class;
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        break;
                    case ACTION_OTHER_WIRELESS_SETTINGS:
                        superIntent.putExtra(":settings:show_fragment", WirelessOtherSettingsFragment.class.getName());
                        superIntent.putExtra("extra_primary_page", true);
                        break;
                    case ACTION_WLAN_ICON_AND_LIST_DISPLAY:
                        fragmentClass = WlanIconListFragment.class;
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        break;
                    case ACTION_PANEL_WIFI:
                    case ACTION_PANEL_INTERNET_CONNECTIVITY:
                        fragmentClass = WifiPanelSettings.class;
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        break;
                    case ACTION_DUAL_SETTINGS:
                        fragmentClass = CalviToSettingsFragment.class;
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        break;
                    case ACTION_WLAN_ENTERPRISE_CONNECTIVITY:
                        // The enterprise flow reuses the wizard fragment and forces
                        // extra_wizard_run to true. As a result, onCreate applies the wizard theme
                        // and sets the app config flag, just as a real wizard launch does.
                        superIntent.putExtra(":settings:show_fragment", WifiSetUpWizardSettings.class.getName());
                        superIntent.putExtra(":settings:show_fragment_title", StringRes.settingsTitle);
                        superIntent.putExtra("extra_wizard_run", true);
                        superIntent.putExtra("EnterpriseMode", true);
                        break;
                    case ACTION_BLUETOOTH_ADVANCED_SETTINGS:
                        fragmentClass = BluetoothAdvancedFragment.class;
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        break;
                    case ACTION_DEVICE_PROFILES_SETTINGS:
                        superIntent.putExtra(":settings:show_fragment", DeviceProfilesFragment.class.getName());
                        // addFlags ORs these bits into the flags already on the intent rather than
                        // replacing them.
                        superIntent.addFlags(335544320);
                        String deviceAddress = IntentUtils.getStringExtra(superIntent, EXTRA_HIGHLIGHT_ARG_KEY);
                        // The highlight value is forwarded as the fragment args key only when it
                        // is exactly "LE_AUDIO"; any other value is dropped.
                        if (!TextUtils.isEmpty(deviceAddress) && TextUtils.equals(deviceAddress, "LE_AUDIO")) {
                            superIntent.putExtra(":settings:fragment_args_key", "LE_AUDIO");
                            break;
                        }
                        break;
                    case ACTION_WLAN_CONNECT:
                        // Opens the same fragment as ACTION_WIFI_SETTINGS outside the wizard, but
                        // without the extra_primary_page flag.
                        superIntent.putExtra(":settings:show_fragment", WifiSettingsFragment.class.getName());
                        superIntent.putExtra(":settings:show_fragment_title", StringRes.settingsTitle);
                        break;
                    case ACTION_VPN_SETTINGS:
                    case ACTION_NET_VPN_SETTINGS:
                        superIntent.putExtra(":settings:show_fragment", VpnSettingsScreen.class.getName());
                        break;
                    case ACTION_TV_SETTINGS:
                        fragmentClass = TvVideoCallingFragment.class;
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        break;
                    case ACTION_VALRERIA_SHARE_SETTINGS:
                        fragmentClass = ValreriaShareSettingsFragment.class;
                        superIntent.putExtra(":settings:show_fragment", fragmentClass.getName());
                        break;
                }
            }
            // The copy carries every extra added above, because they were written onto super's
            // intent before copying.
            return new Intent(superIntent);
        }
        // A fragment name supplied by the caller is honoured as is: no action lookup is done and
        // super's intent is returned itself, not a copy.
        if (superIntent != null) {
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "superIntent= " + superIntent.getAction() + ",EXTRA_SHOW_FRAGMENT= " + modIntentFragmentName);
        }
        return superIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme;
        WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "Starting onCreate");
        // Elapsed time is logged only when a fragment is actually switched in on a fresh start.
        long startTime = System.currentTimeMillis();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // Read from the already-resolved intent, so a wizard flag added by getIntent (for example,
        // by the enterprise action) is seen here.
        this.mIsSetupWizardMode = IntentUtils.getBooleanExtra(intent, "extra_wizard_run", false);
        if (this.mIsSetupWizardMode) {
            // The config flag is set to true in wizard mode only; nothing here ever resets it to
            // false.
            WirelessSettingsApp.setConfigFlag(true);
            theme = StyleRes.themeWizard;
        } else {
            theme = StyleRes.themeDefault;
        }
        // The theme must be applied before super.onCreate and setContentView, so that the layout
        // is inflated with it.
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.mainLayout);
        NavBarUtils.applyNavBarStyle(this);
        String initialFragmentName = IntentUtils.getStringExtra(intent, ":settings:show_fragment");
        // When no fragment name is present, only FeliCa devices fall back to the Osaifu NFC
        // screen. Everything else returns with the layout shown and an empty container.
        if (TextUtils.isEmpty(initialFragmentName)) {
            if (!SettingsUtils.isFelicaSupported()) {
                return;
            }
            initialFragmentName = OsaifuNfcSettingsFragment.class.getName();
        }
        // After recreation, the fragment manager restores the container's fragment itself, so
        // replacing it again would discard that restored state.
        if (savedInstanceState == null) {
            switchToFragmentExt(initialFragmentName, IntentUtils.getBundleExtra(intent, ":settings:show_fragment_args"));
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "onCreate took " + (System.currentTimeMillis() - startTime) + " ms");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(ResourceIds2.fragmentContainer);
        WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "onKey KeyCode:" + keyCode);
        // The highlightable fragment sees the key first, but its result is ignored and the
        // activity's default handling still runs.
        if (fragment != null && fragment instanceof HighlightableFragment) {
            ((HighlightableFragment) fragment).onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Fragment fragment = getSupportFragmentManager().findFragmentById(ResourceIds2.fragmentContainer);
        // Only SettingsPreferenceFragment receives the new intent. The activity never stores it,
        // so getIntent keeps resolving the original launch intent.
        if (fragment instanceof SettingsPreferenceFragment) {
            ((SettingsPreferenceFragment) fragment).onNewIntent(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Each getIntent call re-runs the action mapping; the extras copied here include any
        // fragment name and flags it added.
        if (getIntent() != null) {
            Bundle intentExtras = getIntent().getExtras();
            if (intentExtras != null) {
                bundle.putAll(intentExtras);
            }
        }
        super.onSaveInstanceState(bundle);
    }

    /**
     * Replaces whatever is in the container with a new instance of className, built with args. A
     * name that fails isValidFragment finishes the activity instead.
     */
    public void switchToFragmentExt(String className, Bundle args) {
        WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "switchToFragment fragment:" + className);
        if (!isValidFragment(className)) {
            finish();
            return;
        }
        // The fragment is created reflectively from its class name, with args set as its
        // arguments.
        Fragment fragment = Fragment.instantiate(this, className, args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ResourceIds2.fragmentContainer, fragment);
        transaction.commit();
        // Running pending transactions makes the replace take effect before this method returns,
        // rather than later on the main loop.
        getSupportFragmentManager().executePendingTransactions();
        WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "Executed frag manager pendingTransactions");
    }
}
