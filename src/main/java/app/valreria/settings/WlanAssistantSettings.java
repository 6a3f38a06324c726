/*
 * Runs a settings page with a main assistant switch and a dependent auto-change-network switch
 * that is shown only while the main one is on and the platform supports it. onCreate inflates the
 * preferences, wires each switch to write its setting when toggled, and registers content
 * observers on three global settings keys. onResume and the observers re-sync the page through
 * refreshPreferences, which loads checked states before deciding visibility. The page closes
 * itself when the assistant's global flag reads other than 1, or when a satellite network comes
 * into use; satellite changes are heard only between onStart and onStop.
 */
package app.valreria.settings;

import wifi.DeviceCapability;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.preference.Preference;

import com.android.settings.dashboard.DashboardFragment;
import com.android.settingslib.core.AbstractPreferenceController;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.wirelesssettings.ApPreferenceRes;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.api.WifiManagerNative;
import com.oplus.wirelesssettings.utils.SatelliteManager;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.controller.CustomizeWlanAssistantController;
import com.oplus.wirelesssettings.wifi.controller.SlaPreferenceController;
import com.oplus.wirelesssettings.wifi.controller.CalviToSettingsPreferenceController;

import java.util.ArrayList;
import java.util.List;

public class WlanAssistantSettings extends DashboardFragment implements SatelliteManager.SatelliteStateChangeListener {
    /**
     * Group holding both switches; the network switch is hidden or shown by removing it from and
     * adding it back to this group.
     */
    private COUIPreferenceCategory assistantGroupCategory;
    private COUISwitchPreference autoConnectWifiSwitch;
    private COUISwitchPreference autoConnectNetworkSwitch;
    private SlaPreferenceController slaController;
    /**
     * Null when the inflated XML lacks its key; initPreferences can drop it from the screen on
     * tablets.
     */
    private COUIPreferenceCategory mAssistantSlaGroupCategory;
    /**
     * Receives both switches in onCreate and is told to update its enabled state whenever a
     * watched user-click or auto-change key changes.
     */
    private CustomizeWlanAssistantController mCustomizeAssistantController;

    // Leaves the page once the assistant is turned off.
    private ContentObserver wlanAssistantObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            // A missing key falls back to 1, so the page closes only when the flag is explicitly
            // set to something else, such as 0.
            boolean isEnabled = Settings.Global.getInt(getContentResolver(), "rom.update.wifi.assistant", 1) == 1;
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WlanAssistantSettings", "mWlanAssistantObserveronChange :" + isEnabled);
            if (!isEnabled) {
                WlanAssistantSettings.this.finish();
            }
        }
    };

    /**
     * Registered for two keys, user_click_wlan_assistant_switch and wifi_auto_change_network, so a
     * write to either re-syncs both switches.
     */
    private ContentObserver wlanAssistantStrObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WlanAssistantSettings", "mWlanAssistantStrObserver");
            refreshPreferences();
            if (mCustomizeAssistantController != null) {
                mCustomizeAssistantController.updateEnabledState();
            }
        }
    };

    private void updateAutoChangePref() {
        boolean autoConnectWifiState = SettingsUtils.isWifiAssistantRomUpdateEnabled(getContext());
        boolean autoConnectNetworkState = false;
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WlanAssistantSettings", "hideOrShowPref autoConnectWifiState=" + autoConnectWifiState);
        // With the ROM-update flag off, autoConnectNetworkState keeps its false default, so the
        // main switch is removed and the network switch stays hidden too.
        if (!autoConnectWifiState) {
            assistantGroupCategory.removePreference(autoConnectWifiSwitch);
        } else {
            autoConnectNetworkState = SettingsUtils.isWlanAssistantOn();
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WlanAssistantSettings", "hideOrShowPref autoChangeAPState=" + autoConnectNetworkState);
        }
        setAutoChangeVisible(autoConnectNetworkState);
    }

    private void setAutoChangeVisible(boolean visible) {
        // Removing first means a repeated call with visible true still adds the switch only once;
        // removing a switch that is not in the group changes nothing.
        assistantGroupCategory.removePreference(autoConnectNetworkSwitch);
        if (visible && !WifiManagerNative.isAutoChangeNetworkNotSupport()) {
            assistantGroupCategory.addPreference(autoConnectNetworkSwitch);
        }
    }

    private void initPreferences() {
        // Only copies stored values into the checked states; visibility is left to
        // updateAutoChangePref.
        boolean autoConnectWifiState = SettingsUtils.isWlanAssistantOn();
        boolean autoConnectNetworkState = SettingsUtils.isWifiAutoChangeNetworkOn();
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WlanAssistantSettings", "initPreferences autoConnectWifiState=" + autoConnectWifiState + ", autoConnectNetworkState=" + autoConnectNetworkState);
        autoConnectWifiSwitch.setChecked(autoConnectWifiState);
        autoConnectNetworkSwitch.setChecked(autoConnectNetworkState);
        // The SLA group is removed only when all of these hold: tablet, no SLA support, no CalviTo
        // support, and the group exists; a phone, for example, returns here and keeps it.
        if (!FeatureOption.isTabletDevice() || DeviceCapability.isSlaSupported() || DeviceCapability.isCalviToSupported(getContext()) || mAssistantSlaGroupCategory == null) {
            return;
        }
        getPreferenceScreen().removePreference(mAssistantSlaGroupCategory);
    }

    private boolean onAutoConnectWifiChange(Preference preference, Object newValue) {
        // Writes the assistant setting and a 1 or 0 user-click record, then shows or hides the
        // network switch to match; returning true lets the switch keep the new value.
        boolean isCheck = (Boolean) newValue;
        SettingsUtils.setWifiAutoChangeAccessPointEnabled(isCheck);
        SettingsUtils.setUserClickWlanAssistant(isCheck ? 1 : 0);
        setAutoChangeVisible(isCheck);
        return true;
    }

    /**
     * Static because it touches no page state; it stores 1 or 0 and accepts the change.
     */
    private static boolean onAutoConnectNetworkChange(Preference preference, Object newValue) {
        boolean isCheck = (Boolean) newValue;
        SettingsUtils.setWifiAutoChangeNetwork(isCheck ? 1 : 0);
        return true;
    }

    private void refreshPreferences() {
        // Order matters: checked states are set before updateAutoChangePref decides visibility.
        initPreferences();
        updateAutoChangePref();
    }

    @Override
    protected List<AbstractPreferenceController> createPreferenceControllers(Context context) {
        // onCreate later fetches the SLA and customize controllers by class through use(), and
        // both are created here.
        List<AbstractPreferenceController> arrayList = new ArrayList();
        arrayList.add(new SlaPreferenceController(context));
        arrayList.add(new CalviToSettingsPreferenceController(context));
        arrayList.add(new CustomizeWlanAssistantController(context));
        return arrayList;
    }

    @Override
    protected String getTitle() {
        return getString(StringRes.wlanAssistantTitle);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(ApPreferenceRes.wlanAssistantSettings);
        assistantGroupCategory = findPreference("key_assistant_group_list");
        mAssistantSlaGroupCategory = findPreference("key_assistant_sla_group");
        COUISwitchPreference preference = findPreference("auto_connect_wifi_switch");
        autoConnectWifiSwitch = preference;
        // Listeners are attached only to switches that the inflated XML provides.
        if (preference != null) {
            preference.setOnPreferenceChangeListener((changedPreference, newValue) -> onAutoConnectWifiChange(changedPreference, newValue));
        }
        COUISwitchPreference networkPreference = findPreference("auto_connect_network_switch");
        autoConnectNetworkSwitch = networkPreference;
        if (networkPreference != null) {
            networkPreference.setOnPreferenceChangeListener((changedPreference, newValue) -> onAutoConnectNetworkChange(changedPreference, newValue));
        }
        // Registered here and removed in onDestroy, so the observers keep firing while the page is
        // paused or stopped.
        getContentResolver().registerContentObserver(Settings.Global.getUriFor("rom.update.wifi.assistant"), false, wlanAssistantObserver);
        getContentResolver().registerContentObserver(Settings.Global.getUriFor("user_click_wlan_assistant_switch"), false, wlanAssistantStrObserver);
        getContentResolver().registerContentObserver(Settings.Global.getUriFor("wifi_auto_change_network"), false, wlanAssistantStrObserver);
        slaController = use(SlaPreferenceController.class);
        if (slaController != null) {
            // Lets the SLA controller bind its preference on the screen that was just inflated.
            slaController.displayPreference(getPreferenceScreen());
        }
        mCustomizeAssistantController = use(CustomizeWlanAssistantController.class);
        if (mCustomizeAssistantController != null) {
            mCustomizeAssistantController.setPreferences(autoConnectWifiSwitch, autoConnectNetworkSwitch);
        }
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(wlanAssistantObserver);
        getContentResolver().unregisterContentObserver(this.wlanAssistantStrObserver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up settings that may have changed while the page was in the background.
        refreshPreferences();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removeListener in onStop, so satellite changes reach this page only while it
        // is started.
        SatelliteManager.INSTANCE.addListener(this.getContext(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SatelliteManager.INSTANCE.removeListener(this);
    }

    @Override
    public void onUsingSatelliteNetworkChange(boolean isUsingSatelliteNetwork) {
        // Only a switch onto a satellite network closes the page; leaving one does nothing.
        if (isUsingSatelliteNetwork) {
            this.finish();
        }
    }
}
