/*
 * Drives the wireless hub page end to end on a device that TvCallingDeviceApp gives TV calling and
 * device sharing. The test waits for each listed entry to become visible, raises the thermal flag
 * and checks that the hotspot row turns disabled with a summary that depends on telephony, follows
 * the VPN row to its screen, and turns airplane mode on through its switch. All steps share one
 * hub fragment in a fixed order, so later checks read the same live rows.
 */
package com.oplus.wirelesssettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import app.vpn.settings.VpnSettingsScreen;

import brand.config.WirelessConfig;

import com.oplus.wirelesssettings.search.SearchProvider;
import com.oplus.wirelesssettings.utils.TelephonyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TvCallingDeviceApp.class)
public class WirelessOtherSettingsFragmentTest {

    @Test
    public void hubShowsItsEntriesTheHotspotSummaryFollowsThermalStateAndAirplaneSwitches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);
        HostNfc.start(true);

        PreferenceFragmentCompat hub = HostRouter.open(new Intent(WirelessConfig.getActionFromConfig(app, 307)));
        for (String key : new String[] {"wifi_tether_settings", "toggle_airplane", "toggle_nfc", "vpn_settings",
                "private_dns_settings", "key_tv"}) {
            // Rows can appear only after background work, so each key is waited for before the
            // assert, which names the key that failed.
            HostLooper.runUntil(() -> hub.findPreference(key) != null && hub.findPreference(key).isVisible());
            Preference entry = hub.findPreference(key);
            assertTrue(key, entry != null && entry.isVisible());
        }

        // The page reacts to this setting asynchronously, so the disabled state is polled for
        // before it is checked.
        Settings.System.putInt(app.getContentResolver(), "settings_thermal_high", 1);
        Preference hotspot = hub.findPreference("wifi_tether_settings");
        HostLooper.runUntil(() -> !hotspot.isEnabled());
        assertFalse(hotspot.isEnabled());
        // Devices with telephony name the hotspot and expect the phone wording; other devices
        // expect the Wi-Fi sharing wording.
        assertEquals(TelephonyUtils.isSupportTelephony()
                ? "The hotspot is not available while the phone is too hot"
                : "Wi-Fi sharing is not available while the device is too hot", String.valueOf(hotspot.getSummary()));

        hub.findPreference("vpn_settings").performClick();
        // follow turns the started intent into the opened activity, and page returns the screen
        // that activity shows.
        assertTrue(HostRouter.page(HostRouter.follow(shadowOf(hub.requireActivity()).getNextStartedActivity()))
                instanceof VpnSettingsScreen);

        TwoStatePreference airplane = hub.findPreference("toggle_airplane");
        airplane.performClick();
        // The switch applies its change asynchronously. Once it shows checked, the global
        // AIRPLANE_MODE_ON must read 1.
        HostLooper.runUntil(airplane::isChecked);
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
        assertTrue(airplane.isChecked());
    }
}
