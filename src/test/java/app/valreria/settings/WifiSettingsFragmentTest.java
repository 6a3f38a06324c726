/*
 * Opens the Wi-Fi list through the router with an open network and a WPA2-secured one in the scan
 * results. It checks the titles, the two toolbar menu entries and that both networks appear, then
 * that the first switch found turns Wi-Fi off. A second test taps the open network and expects an
 * immediate connection. It then taps the secured one, routes the started intent to a configure
 * page, types a password and submits it from the keyboard to get connected. findSwitch walks the
 * preference tree depth-first to locate the Wi-Fi switch.
 */
package app.valreria.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import com.garberex.appcompat.preference.COUIInputPreference;
import com.oplus.wirelesssettings.HostLooper;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.HostWifiManager;
import com.oplus.wirelesssettings.dependent.ViewModelFactory;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import wifi.DeviceCapability;

@RunWith(RobolectricTestRunner.class)
public class WifiSettingsFragmentTest {

    @Before
    public void setUp() {
        // Each test is a new process: no process-wide holder keeps an earlier test's Application.
        ReflectionHelpers.setStaticField(DeviceCapability.class, "wifiManager", null);
        ReflectionHelpers.setStaticField(ViewModelFactory.class, "instance", null);
    }

    /** Opens the Wi-Fi list through the router with an open and a secured network in range. */
    private static WifiSettingsFragment openListWithOpenCafeAndHomeNet() {
        Context context = RuntimeEnvironment.getApplication();
        // The search provider is started inside the helper, because this class's setUp does not
        // start it.
        HostProviders.start(SearchProvider.class);
        // Only HomeNet carries a security capability string, which is what makes one network open
        // and the other secured.
        shadowOf(context.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                HostWifiManager.scanResult("OpenCafe", "00:11:22:33:44:55", "[ESS]", -50, 2437),
                HostWifiManager.scanResult("HomeNet", "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -60, 2437)));
        return HostRouter.open(new Intent("android.settings.WIFI_SETTINGS"));
    }

    @Test
    public void listsTheNetworksInRangeAndSwitchesWifiOff() throws Exception {
        WifiSettingsFragment fragment = openListWithOpenCafeAndHomeNet();
        WifiManager wifiManager = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        assertEquals("Wi-Fi", String.valueOf(fragment.requireActivity().getTitle()));
        // mToolbar is read directly from the fragment, and its title must match the activity's
        // title.
        assertEquals("Wi-Fi", String.valueOf(fragment.mToolbar.getTitle()));
        Menu menu = fragment.mToolbar.getMenu();
        // Exactly two menu items, in this order: the QR scan entry first, then More settings.
        assertEquals(2, menu.size());
        assertEquals("Scan QR code", String.valueOf(menu.getItem(0).getTitle()));
        assertEquals("More settings", String.valueOf(menu.getItem(1).getTitle()));

        // The list fills after the page opens, so the looper runs until HomeNet appears; OpenCafe
        // is then expected without any further wait.
        HostLooper.runUntil(() -> HostRouter.find(fragment.getPreferenceScreen(), "HomeNet") != null);
        assertNotNull(HostRouter.find(fragment.getPreferenceScreen(), "OpenCafe"));
        assertNotNull(HostRouter.find(fragment.getPreferenceScreen(), "HomeNet"));

        // findSwitch returns the first two-state preference in depth-first order, and the test
        // relies on that being the Wi-Fi switch; if there is none, it returns null and the click
        // throws a NullPointerException.
        TwoStatePreference wifiSwitch = findSwitch(fragment.getPreferenceScreen());
        wifiSwitch.performClick();
        // The switch's change reaches WifiManager after the click returns, so the looper runs
        // until Wi-Fi reports off.
        HostLooper.runUntil(() -> !wifiManager.isWifiEnabled());
        assertFalse(wifiManager.isWifiEnabled());
    }

    @Test
    public void tappingAnOpenNetworkConnectsAndASecuredOneAsksForItsPassword() throws Exception {
        WifiSettingsFragment fragment = openListWithOpenCafeAndHomeNet();
        WifiManager wifiManager = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        HostLooper.runUntil(() -> HostRouter.find(fragment.getPreferenceScreen(), "HomeNet") != null);
        Preference open = HostRouter.find(fragment.getPreferenceScreen(), "OpenCafe");
        Preference secured = HostRouter.find(fragment.getPreferenceScreen(), "HomeNet");

        open.performClick();
        // The open network connects straight from the click; idling lets the connection reach
        // WifiManager before the SSID, which comes back wrapped in double quotes, is read.
        ShadowLooper.idleMainLooper();
        assertEquals("\"OpenCafe\"", wifiManager.getConnectionInfo().getSSID());

        secured.performClick();
        // Instead of connecting, the secured network starts another page; the started intent is
        // routed to open that configure page.
        Intent next = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        PreferenceFragmentCompat configure = HostRouter.open(next);
        COUIInputPreference password = configure.findPreference("password");
        password.setContent("secret123");
        // Sending IME_ACTION_DONE to the password field submits the form, the same path as
        // pressing Done on the keyboard.
        password.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        assertEquals("\"HomeNet\"", wifiManager.getConnectionInfo().getSSID());
    }


    /**
     * Searches the preference tree depth-first, in child order, for the first TwoStatePreference
     * and descends into every nested group; it returns null when nothing below group matches.
     */
    private static TwoStatePreference findSwitch(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof TwoStatePreference) {
                return (TwoStatePreference) preference;
            }
            if (preference instanceof PreferenceGroup) {
                TwoStatePreference found = findSwitch((PreferenceGroup) preference);
                // A null from a subgroup is not final, so the search moves on to the next sibling.
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
