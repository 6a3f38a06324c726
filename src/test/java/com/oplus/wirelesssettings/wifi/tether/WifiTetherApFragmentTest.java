package com.oplus.wirelesssettings.wifi.tether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import androidx.preference.PreferenceFragmentCompat;

import brand.config.WirelessConfig;

import com.garberex.appcompat.preference.COUISwitchLoadingPreference;
import com.oplus.wirelesssettings.HostLooper;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wifi.DeviceCapability;

@RunWith(RobolectricTestRunner.class)
public class WifiTetherApFragmentTest {
    private WifiManager wifiManager;

    @Before
    public void setUp() {
        HostProviders.start(SearchProvider.class);
        wifiManager = DeviceCapability.getWifiManager(RuntimeEnvironment.getApplication());
        wifiManager.setSoftApConfiguration(new SoftApConfiguration.Builder().setSsid("MyHotspot")
                .setPassphrase("secret123", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build());
    }

    private static PreferenceFragmentCompat open(String action) {
        return HostRouter.open(new Intent(action));
    }

    @Test
    public void hotspotPageShowsTheNameAndItsSwitchStartsTheSoftAp() throws Exception {
        PreferenceFragmentCompat page = open("com.android.settings.WIFI_TETHER_SETTINGS");
        IconWithDividerPreference ssid = page.findPreference("wifi_ap_ssid_and_security");
        // The page reads the configuration and hears the hotspot state on other threads.
        HostLooper.runUntil(() -> String.valueOf(ssid.getAssignment()).contains("MyHotspot"));
        assertTrue(String.valueOf(ssid.getAssignment()), String.valueOf(ssid.getAssignment()).contains("MyHotspot"));
        assertNotNull(page.findPreference("usb_tether_settings"));
        assertNotNull(page.findPreference("enable_bluetooth_tethering"));

        COUISwitchLoadingPreference apSwitch = page.findPreference("open_ap");
        apSwitch.performClick();
        HostLooper.runUntil(apSwitch::isChecked);
        assertEquals(WifiManager.WIFI_AP_STATE_ENABLED, wifiManager.getWifiApState());
        assertTrue(apSwitch.isChecked());
    }

    @Test
    public void tetheringPageShowsTheUsbAndBluetoothSwitchesWithoutTheHotspotAndTurnsUsbTetheringOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(UsbManager.ACTION_USB_STATE).putExtra(UsbManager.USB_CONNECTED, true));
        PreferenceFragmentCompat page = open(WirelessConfig.getActionFromConfig(app, 308));
        assertNotNull(page.findPreference("enable_bluetooth_tethering"));
        assertNull(page.findPreference("open_ap"));

        COUISwitchLoadingPreference usb = page.findPreference("usb_tether_settings");
        HostLooper.runUntil(usb::isEnabled);
        assertTrue(usb.isEnabled());
        usb.performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "oplus_usbtether_enabled", 0));
    }
}
