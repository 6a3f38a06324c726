/*
 * A Robolectric test that drives the second-station Wi-Fi page from start to finish. It seeds
 * global settings, a saved and connected main network, two scan results and an installed app, then
 * opens the page through the router. It checks that the connected network and a candidate land in
 * separate groups. It then taps the candidate, turns the feature switch off and opens the app list
 * page, checking the state each step leaves.
 */
package app.calvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import brand.config.WirelessConfig;

import com.oplus.wirelesssettings.HostLooper;
import com.oplus.wirelesssettings.HostPackageManager;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.HostWifiManager;
import com.oplus.wirelesssettings.api.WifiManagerNative;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CalviToSettingsFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Flattens a group into title|summary; entries so a whole group is compared with one
     * assertEquals. A null summary prints as the word null.
     */
    private static String titles(PreferenceGroup group) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            out.append(preference.getTitle()).append('|').append(preference.getSummary()).append(';');
        }
        return out.toString();
    }

    @Test
    public void showsBothNetworksJoinsACandidateSwitchesTheSecondOffAndListsTheApps() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // These global settings are written before the page opens. The test later reads
        // dual_sta_switch_on back to see what the switch did.
        Settings.Global.putLong(resolver, "wifi_vendor_features", 8L);
        Settings.Global.putInt(resolver, "dual_sta_switch_on", 1);
        Settings.Global.putString(resolver, "wifi_dual_sta_apps", "com.example.video");
        HostPackageManager.installApp(context, "com.example.video", "Video");

        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"HomeNet\"";
        home.preSharedKey = "\"homepass\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The shadow WifiInfo takes the id that addNetwork returned, which ties the connection to
        // the saved HomeNet config.
        shadowOf(info).setNetworkId(wifiManager.addNetwork(home));
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID("00:11:22:33:44:66");
        shadowOf(wifiManager).setConnectionInfo(info);
        // An active, connected Wi-Fi NetworkInfo is set alongside the connection info, and HomeNet
        // is expected with the summary Connected.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Both results have RSSI -50. HomeNet at 2437 MHz carries the connected BSSID, and the
        // open Cafe5G at 5180 MHz is the one the assertions expect in the second group.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                HostWifiManager.scanResult("HomeNet", "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                HostWifiManager.scanResult("Cafe5G", "00:11:22:33:44:77", "[ESS]", -50, 5180)));
        HostProviders.start(SearchProvider.class);

        CalviToSettingsFragment page = HostRouter.open(new Intent(WirelessConfig.getActionFromConfig(context, 312)));
        TwoStatePreference calviTo = page.findPreference("key_wireless_sub_wifi_switch");
        PreferenceGroup main = page.findPreference("key_wireless_sub_wifi_main_category");
        PreferenceGroup second = page.findPreference("key_wireless_sub_wifi_sub_category");
        // The scan results are not listed right after the page opens, so the looper runs until
        // Cafe5G appears before anything is asserted.
        HostLooper.runUntil(() -> titles(second).contains("Cafe5G"));
        assertTrue(calviTo.isChecked());
        assertEquals("HomeNet|Connected;", titles(main));
        assertEquals("Cafe5G|;", titles(second));

        // A tapped candidate is joined by the second station; the main one stays on its network.
        HostRouter.find(second, "Cafe5G").performClick();
        // The second station's connection is read through WifiManagerNative, apart from
        // WifiManager's connection info, which must still show HomeNet.
        assertEquals("\"Cafe5G\"", WifiManagerNative.getOplusSta2ConnectionInfo().getSSID());
        assertEquals("\"HomeNet\"", wifiManager.getConnectionInfo().getSSID());

        calviTo.performClick();
        // Switching off writes 0 to dual_sta_switch_on and hides both network groups once the
        // looper has run.
        HostLooper.runUntil(() -> !second.isVisible());
        assertEquals(0, Settings.Global.getInt(resolver, "dual_sta_switch_on"));
        assertFalse(second.isVisible());
        assertFalse(main.isVisible());

        page.findPreference("key_wireless_sub_wifi_allowed_app_list").performClick();
        // The app list row starts an activity, and the router opens that intent to reach the app
        // list page.
        Intent appList = shadowOf(page.requireActivity()).getNextStartedActivity();
        PreferenceGroup appRows = HostRouter.<PreferenceFragmentCompat>open(appList)
                .findPreference("key_wireless_sub_wifi_app_list_category");
        HostLooper.runUntil(() -> appRows.getPreferenceCount() > 0);
        // The installed Video app is listed with no summary.
        assertEquals("Video|null;", titles(appRows));
    }
}
