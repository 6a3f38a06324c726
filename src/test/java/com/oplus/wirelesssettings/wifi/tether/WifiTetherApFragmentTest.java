/*
 * Opens wireless-settings pages by intent action through HostRouter and checks their rows and
 * switches. setUp starts the search provider, clears FeatureOption's cached auto-shutdown flag so
 * each test reads the setting afresh, and stores a WPA2 hotspot configuration named MyHotspot. The
 * tests cover the hotspot page, the custom auto-off time list, and the tethering page without the
 * hotspot switch.
 */
package com.oplus.wirelesssettings.wifi.tether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import brand.config.WirelessConfig;

import com.garberex.appcompat.preference.COUISwitchLoadingPreference;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.HostLooper;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.search.SearchProvider;
import com.oplus.wirelesssettings.wifi.cm.WifiApConnectivityFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import wifi.DeviceCapability;

@RunWith(RobolectricTestRunner.class)
public class WifiTetherApFragmentTest {
    /**
     * The auto-off row is found by its title, because it is a switch in one configuration and a
     * list in the other.
     */
    private static final String AUTO_OFF = "Turn off hotspot automatically";
    private WifiManager wifiManager;

    @Before
    public void setUp() {
        HostProviders.start(SearchProvider.class);
        // Without this reset, a flag cached by an earlier read would hide the Settings.Global
        // value written in the second test.
        ReflectionHelpers.setStaticField(FeatureOption.class, "customizeAutoShutdownTime", null);
        wifiManager = DeviceCapability.getWifiManager(RuntimeEnvironment.getApplication());
        wifiManager.setSoftApConfiguration(new SoftApConfiguration.Builder().setSsid("MyHotspot")
                .setPassphrase("secret123", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build());
    }

    private static PreferenceFragmentCompat open(String action) {
        // HostRouter resolves the intent to the PreferenceFragmentCompat it shows.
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
        // Without custom auto-off times, auto-off is the switch alone.
        assertTrue(HostRouter.find(page.getPreferenceScreen(), AUTO_OFF) instanceof COUISwitchPreference);

        page.findPreference("wifi_ap_connectivity_manager").performClick();
        // The click starts an activity; follow resolves that intent, and page returns its
        // fragment.
        assertTrue(HostRouter.page(HostRouter.follow(shadowOf(page.requireActivity()).getNextStartedActivity()))
                instanceof WifiApConnectivityFragment);

        COUISwitchLoadingPreference apSwitch = page.findPreference("open_ap");
        // Starting the AP finishes off the main thread, so the test waits for the switch to show
        // checked before reading the AP state.
        apSwitch.performClick();
        HostLooper.runUntil(apSwitch::isChecked);
        assertEquals(WifiManager.WIFI_AP_STATE_ENABLED, wifiManager.getWifiApState());
        assertTrue(apSwitch.isChecked());
    }

    @Test
    public void withCustomAutoOffTimesTheOneAutoOffRowIsTheTimeList() {
        // The key is written exactly as the page reads it; the value 1 turns on the custom time
        // list.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "com.oplus.wirelesssettings.cutomize_auto_shutdown_time", 1);
        PreferenceFragmentCompat page = open("com.android.settings.WIFI_TETHER_SETTINGS");
        ListPreference autoOff = (ListPreference) HostRouter.find(page.getPreferenceScreen(), AUTO_OFF);
        // The separate timeout row is hidden while the list stands in its place.
        assertFalse(page.findPreference("wifi_ap_timeout_auto_close").isVisible());

        autoOff.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1800000", autoOff.getValue());
        assertEquals("After 30 minutes", String.valueOf(autoOff.getSummary()));
    }

    @Test
    public void tetheringPageShowsTheUsbAndBluetoothSwitchesWithoutTheHotspotAndTurnsUsbTetheringOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A sticky broadcast stays delivered, so the page sees USB as connected when it registers
        // later.
        app.sendStickyBroadcast(new Intent(UsbManager.ACTION_USB_STATE).putExtra(UsbManager.USB_CONNECTED, true));
        // The tethering page's action is read from WirelessConfig rather than written here.
        PreferenceFragmentCompat page = open(WirelessConfig.getActionFromConfig(app, 308));
        assertNotNull(page.findPreference("enable_bluetooth_tethering"));
        assertNull(page.findPreference("open_ap"));

        COUISwitchLoadingPreference usb = page.findPreference("usb_tether_settings");
        // The USB switch is expected to become enabled only once the page has seen the connected
        // state.
        HostLooper.runUntil(usb::isEnabled);
        assertTrue(usb.isEnabled());
        usb.performClick();
        // Turning the switch on writes 1 to this System setting.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "oplus_usbtether_enabled", 0));
    }
}
