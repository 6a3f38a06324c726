/*
 * Drives the WLAN assistant page and two pages reached from it or by config action, writing global
 * settings before opening and reading them back after clicks. The assistant test checks the two
 * auto-switch switches and the acceleration entry, then turns the better-WLAN switch off, which
 * also removes the mobile-data switch. It follows the acceleration entry to its page, where
 * turning acceleration on marks the one listed app as allowed in the stored app list. The icon
 * test flips the version and band switches and checks the two global settings they write. open
 * stores the hosting activity, so later clicks can read the intent it started.
 */
package app.valreria.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import brand.config.WirelessConfig;

import com.android.settings.SettingsActivity;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.oplus.wirelesssettings.HostLooper;
import com.oplus.wirelesssettings.HostPackageManager;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import sla.SlaSettingsFragment;
import wlan.WlanIconListFragment;

@RunWith(RobolectricTestRunner.class)
public class WlanAssistantSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    /**
     * Set by every open call to the activity of the most recently opened page;
     * getNextStartedActivity reads from it after the acceleration entry is clicked.
     */
    private SettingsActivity activity;

    @Before
    public void setUp() {
        HostProviders.start(SearchProvider.class);
    }

    /**
     * The type parameter lets each call site take the fragment type it expects; a mismatch shows
     * up as a ClassCastException at the caller.
     */
    private <T extends PreferenceFragmentCompat> T open(Intent intent) {
        T page = HostRouter.open(intent);
        activity = (SettingsActivity) page.requireActivity();
        return page;
    }

    @Test
    public void assistantSwitchesAndTheAccelerationPageForItsApps() throws Exception {
        // These settings are written before the page opens, and the later assertions take them as
        // the page's starting state.
        Settings.Global.putLong(resolver, "wifi_vendor_features", 4L);
        Settings.Global.putInt(resolver, "wifi_auto_change_access_point", 1);
        Settings.Global.putInt(resolver, "wifi_auto_change_network", 0);
        Settings.Global.putInt(resolver, "wifi_sla_switch_on", 0);
        // The stored app list pairs a package with a flag after a colon; the game starts at 0, and
        // later the test expects it rewritten as com.example.game:1.
        Settings.Global.putString(resolver, "wifi_sla_apps", "com.example.game:0");
        // Installed so that the acceleration page can list this package under the label Game.
        HostPackageManager.installApp(context, "com.example.game", "Game");

        WlanAssistantSettings assistant = open(new Intent(WirelessConfig.getActionFromConfig(context, 304)));
        TwoStatePreference betterWlan = assistant.findPreference("auto_connect_wifi_switch");
        TwoStatePreference mobileData = assistant.findPreference("auto_connect_network_switch");
        COUIJumpPreference sla = assistant.findPreference("key_sla_speed_up");
        assertTrue(betterWlan.isChecked());
        assertFalse(mobileData.isChecked());
        assertTrue(sla.isVisible());
        // With wifi_sla_switch_on at 0, the entry's assignment text reads Off.
        assertEquals("Off", String.valueOf(sla.getAssignment()));

        betterWlan.performClick();
        assertEquals(0, Settings.Global.getInt(resolver, "wifi_auto_change_access_point"));
        // One click writes two settings: the switch's own value and the user-click record, both 0.
        assertEquals(0, Settings.Global.getInt(resolver, "user_click_wlan_assistant_switch"));
        // Turning the better-WLAN switch off removes the mobile-data switch from the page, so the
        // lookup returns null rather than a hidden preference.
        assertNull(assistant.findPreference("auto_connect_network_switch"));

        sla.performClick();
        // The entry starts an activity; open routes its intent and points activity at the
        // acceleration page's host.
        SlaSettingsFragment slaPage = open(shadowOf(activity).getNextStartedActivity());
        PreferenceGroup apps = slaPage.findPreference("sla_allowed_category");
        HostLooper.runUntil(() -> apps.getPreferenceCount() > 0);
        TwoStatePreference gameRow = (TwoStatePreference) apps.getPreference(0);
        assertEquals("Game", gameRow.getTitle().toString());
        // The category title carries the count of listed apps, which is one here.
        assertEquals("Allowed apps (1)", String.valueOf(apps.getTitle()));
        assertFalse(gameRow.isChecked());
        // While acceleration is off, the app list is hidden and the game row is unchecked,
        // matching its :0 flag.
        assertFalse(apps.isVisible());

        slaPage.findPreference("open_sla").performClick();
        // Turning acceleration on changes the list's visibility and the stored flag after the
        // click returns, so the looper runs until both have changed.
        HostLooper.runUntil(() -> apps.isVisible() && "com.example.game:1".equals(
                Settings.Global.getString(resolver, "wifi_sla_apps")));
        assertEquals(1, Settings.Global.getInt(resolver, "wifi_sla_switch_on"));
        assertEquals("com.example.game:1", Settings.Global.getString(resolver, "wifi_sla_apps"));
        assertTrue(gameRow.isChecked());
        assertTrue(apps.isVisible());
    }

    @Test
    public void iconPageSavesTheVersionAndBandChoices() {
        WlanIconListFragment page = open(new Intent(WirelessConfig.getActionFromConfig(context, 313)));
        TwoStatePreference version = page.findPreference("wlan_version");
        TwoStatePreference band = page.findPreference("wlan_band_label");
        // No settings are written first, so these are the page's defaults: version off and band
        // label on. Each click flips one switch, and the reads below use defaults opposite to the
        // expected values, so a missing write fails.
        assertFalse(version.isChecked());
        assertTrue(band.isChecked());
        version.performClick();
        band.performClick();
        assertEquals(1, Settings.Global.getInt(resolver, "wifi_use_technical_standard_icons_switch_on", 0));
        assertEquals(0, Settings.Global.getInt(resolver, "wlan_band_label_switch_on", 1));
    }
}
