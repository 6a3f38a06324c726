/*
 * Opens the more-settings page through the host router and checks that its saved-networks,
 * direct-connection and Passpoint entries are visible. It then checks that tapping the Passpoint
 * switch turns Passpoint on in the Wi-Fi service. The nested shadow keeps the Passpoint flag in a
 * field, so the value the switch writes can be read back through
 * WifiManager.isWifiPasspointEnabled.
 */
package app.valreria.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import androidx.preference.TwoStatePreference;

import brand.config.WirelessConfig;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.SoftApHost;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MoreSettingsFragmentTest.PasspointWifiManager.class)
public class MoreSettingsFragmentTest {

    /** The Wi-Fi service keeps the Passpoint switch, which Robolectric's WifiManager has no state for. */
    @Implements(WifiManager.class)
    public static class PasspointWifiManager extends SoftApHost.ShadowSoftApWifiManager {
        /**
         * Starts false, so the page's first read reports Passpoint off and the switch is expected
         * to show unchecked.
         */
        private boolean passpointEnabled;

        @Implementation
        protected boolean isWifiPasspointEnabled() {
            return passpointEnabled;
        }

        @Implementation
        protected void setWifiPasspointEnabled(boolean enabled) {
            passpointEnabled = enabled;
        }
    }

    @Test
    public void showsTheAdvancedEntriesAndThePasspointSwitchTurnsPasspointOn() {
        Context context = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);
        // Written before the page opens, so the value is already in place when the page reads its
        // settings; with this key set to 1 the test expects the Passpoint switch to be visible.
        Settings.Global.putString(context.getContentResolver(), "com.oplus.wirelesssettings.customize_ust_passpoint", "1");
        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        // A saved network is added before the page opens, so the page is checked with at least one
        // saved network present.
        wifiManager.addNetwork(home);
        // HostRouter.open resolves the action that WirelessConfig gives for config 303 and returns
        // the fragment it shows, typed by the assignment.
        MoreSettingsFragment fragment = HostRouter.open(new Intent(WirelessConfig.getActionFromConfig(context, 303)));

        assertTrue(fragment.findPreference("saved_wlan").isVisible());
        assertTrue(fragment.findPreference("wlan_direct_preference").isVisible());
        TwoStatePreference passpoint = fragment.findPreference("passpoint_switch");
        assertTrue(passpoint.isVisible());
        assertFalse(passpoint.isChecked());

        // The click has to reach the shadow's setter, because the next assertion reads the flag
        // back from the same WifiManager.
        passpoint.performClick();
        assertTrue(wifiManager.isWifiPasspointEnabled());
        assertTrue(passpoint.isChecked());
    }
}
