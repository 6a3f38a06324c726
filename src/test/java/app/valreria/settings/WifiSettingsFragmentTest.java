package app.valreria.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.inputmethod.EditorInfo;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import com.garberex.appcompat.preference.COUIInputPreference;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wifi.DeviceCapability;

@RunWith(RobolectricTestRunner.class)
public class WifiSettingsFragmentTest {

    @Before
    public void setUp() {
        // Each test is a new process: no process-wide holder keeps an earlier test's Application.
        ReflectionHelpers.setStaticField(DeviceCapability.class, "wifiManager", null);
        ReflectionHelpers.setStaticField(ViewModelFactory.class, "instance", null);
    }

    private static void titles(PreferenceGroup group, List<String> out) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            out.add(String.valueOf(preference.getTitle()));
            if (preference instanceof PreferenceGroup) {
                titles((PreferenceGroup) preference, out);
            }
        }
    }

    /** Opens the Wi-Fi list through the router with an open and a secured network in range. */
    private static WifiSettingsFragment openListWithOpenCafeAndHomeNet() {
        Context context = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);
        shadowOf(context.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                HostWifiManager.scanResult("OpenCafe", "00:11:22:33:44:55", "[ESS]", -50, 2437),
                HostWifiManager.scanResult("HomeNet", "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -60, 2437)));
        return HostRouter.open(new Intent("android.settings.WIFI_SETTINGS"));
    }

    @Test
    public void listsTheNetworksInRangeAndSwitchesWifiOff() throws Exception {
        WifiSettingsFragment fragment = openListWithOpenCafeAndHomeNet();
        WifiManager wifiManager = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 50 && !shown.contains("HomeNet"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            shown.clear();
            titles(fragment.getPreferenceScreen(), shown);
        }
        assertTrue(shown.toString(), shown.contains("OpenCafe"));
        assertTrue(shown.toString(), shown.contains("HomeNet"));

        TwoStatePreference wifiSwitch = findSwitch(fragment.getPreferenceScreen());
        wifiSwitch.performClick();
        for (int i = 0; i < 20 && wifiManager.isWifiEnabled(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(wifiManager.isWifiEnabled());
    }

    @Test
    public void tappingAnOpenNetworkConnectsAndASecuredOneAsksForItsPassword() throws Exception {
        WifiSettingsFragment fragment = openListWithOpenCafeAndHomeNet();
        WifiManager wifiManager = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        Preference open = null;
        Preference secured = null;
        for (int i = 0; i < 50 && secured == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            open = find(fragment.getPreferenceScreen(), "OpenCafe");
            secured = find(fragment.getPreferenceScreen(), "HomeNet");
        }

        open.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("\"OpenCafe\"", wifiManager.getConnectionInfo().getSSID());

        secured.performClick();
        Intent next = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        PreferenceFragmentCompat configure = HostRouter.open(next);
        COUIInputPreference password = configure.findPreference("password");
        password.setContent("secret123");
        password.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        assertEquals("\"HomeNet\"", wifiManager.getConnectionInfo().getSSID());
    }

    private static Preference find(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (title.equals(String.valueOf(preference.getTitle()))) {
                return preference;
            }
            if (preference instanceof PreferenceGroup) {
                Preference found = find((PreferenceGroup) preference, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TwoStatePreference findSwitch(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof TwoStatePreference) {
                return (TwoStatePreference) preference;
            }
            if (preference instanceof PreferenceGroup) {
                TwoStatePreference found = findSwitch((PreferenceGroup) preference);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
