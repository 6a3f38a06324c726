/*
 * Robolectric tests of the Wi-Fi details page, reached the way a user gets there. A saved,
 * in-range, connected "Home" PSK network is set up through the shadow WifiManager and
 * ConnectivityManager, the Wi-Fi list is opened, its row is tapped, and the started intent is
 * opened as WifiNetworkDetailsFragment2Ext. The tests check the shown frequency and MAC,
 * forgetting, sharing, disconnecting and reconnecting, and the cancelling of a biometric share
 * prompt on a multi-window change. They also check saving device MAC, a manual proxy and a static
 * IP through the service the page starts on back. DisconnectingWifiManager makes disconnect clear
 * the connection and broadcast it.
 */
package wifi.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.IpConfiguration;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.garberex.appcompat.preference.COUIInputPreference;
import com.garberex.appcompat.preference.COUIMenuPreference;
import com.oplus.wirelesssettings.CommonAppHolder;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.HostLooper;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.HostWifiManager;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.dependent.ViewModelFactory;
import com.oplus.wirelesssettings.search.SearchProvider;
import com.oplus.wirelesssettings.wifi.WifiManagerService;
import com.oplus.wirelesssettings.wifi.WifiQrCodeShareActivity;
import com.oplus.wirelesssettings.wifi.detail.WifiOperateItemsPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import wifi.DeviceCapability;

/**
 * This shadow is installed for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiNetworkDetailsFragment2ExtTest.DisconnectingWifiManager.class)
public class WifiNetworkDetailsFragment2ExtTest {

    /** The platform's disconnect leaves the station with no network and announces it. */
    @Implements(WifiManager.class)
    public static class DisconnectingWifiManager extends HostWifiManager {
        @Implementation
        protected boolean disconnect() {
            // A fresh WifiInfo replaces Home's, so the disconnect test reads network id -1.
            setConnectionInfo(ShadowWifiInfo.newInstance());
            NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
            // The broadcast lets the open page learn of the disconnect; the reconnect test waits
            // for it to re-enable the connect row.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NETWORK_INFO, none));
            return true;
        }
    }

    @Before
    public void setUp() {
        // Each test is a new process: no process-wide holder keeps an earlier test's Application.
        ReflectionHelpers.setStaticField(DeviceCapability.class, "wifiManager", null);
        ReflectionHelpers.setStaticField(ViewModelFactory.class, "instance", null);
    }

    /**
     * Searches depth-first and returns the first preference of the given type. At each position a
     * direct match is tested before descending into that position's nested group. A null title
     * matches any title, and String.valueOf turns a null title into "null" instead of throwing.
     * Returns null when nothing matches.
     */
    private static Preference find(PreferenceGroup group, Class<?> type, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (type.isInstance(preference) && (title == null || title.equals(String.valueOf(preference.getTitle())))) {
                return preference;
            }
            if (preference instanceof PreferenceGroup) {
                Preference found = find((PreferenceGroup) preference, type, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static PreferenceFragmentCompat open(Intent intent) {
        return HostRouter.open(intent);
    }

    private static Preference await(PreferenceFragmentCompat fragment, Class<?> type, String title)
            throws InterruptedException {
        // The screen fills in asynchronously, so the looper runs until a match exists; the search
        // is then repeated to return it.
        HostLooper.runUntil(() -> find(fragment.getPreferenceScreen(), type, title) != null);
        return find(fragment.getPreferenceScreen(), type, title);
    }

    /** Saves "Home", puts it in range and connected, taps it in the list and opens its details page. */
    private static PreferenceFragmentCompat openDetailsOfConnectedHome(WifiManager wifiManager) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);
        WifiConfiguration home = new WifiConfiguration();
        // SSID and passphrase are quoted, as WifiConfiguration expects for text values.
        home.SSID = "\"Home\"";
        home.setSecurityParams(WifiConfiguration.SECURITY_TYPE_PSK);
        home.preSharedKey = "\"secret123\"";
        int netId = wifiManager.addNetwork(home);
        // The scan shares the SSID, BSSID, -55 RSSI and 5180 frequency with the WifiInfo below, so
        // the list shows Home both as in range and as connected.
        ScanResult scan = HostWifiManager.scanResult("Home", "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -55, 5180);
        shadowOf(wifiManager).setScanResults(List.of(scan));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID(scan.BSSID);
        // The id from addNetwork ties the connection to the saved configuration.
        shadowOf(info).setNetworkId(netId);
        shadowOf(info).setRssi(-55);
        shadowOf(info).setLinkSpeed(433);
        shadowOf(info).setFrequency(5180);
        // The details test expects this MAC address and the 5180 frequency on the page.
        shadowOf(info).setMacAddress("02:1a:2b:3c:4d:5e");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiManager).setConnectionInfo(info);
        // A connected legacy TYPE_WIFI state is also set, for code that reads ConnectivityManager
        // rather than WifiManager.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));

        PreferenceFragmentCompat list = open(new Intent("android.settings.WIFI_SETTINGS"));
        Preference connected = await(list, Preference.class, "Home");
        // Tapping the row starts an activity, and that intent is opened as the details page.
        connected.performClick();
        Intent next = shadowOf(list.requireActivity()).getNextStartedActivity();
        PreferenceFragmentCompat details = open(next);
        assertTrue(details instanceof WifiNetworkDetailsFragment2Ext);
        // Lets posted updates reach the page before tests read it.
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    @Test
    public void connectedNetworkShowsItsLinkAndForgetRemovesIt() throws Exception {
        WifiManager wifiManager = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        PreferenceFragmentCompat details = openDetailsOfConnectedHome(wifiManager);
        // The summary is the frequency followed by " MHz".
        assertEquals("5180 MHz", String.valueOf(details.findPreference("frequency").getSummary()));
        assertEquals("02:1a:2b:3c:4d:5e", String.valueOf(details.findPreference("mac_address").getSummary()));

        WifiOperateItemsPreference items = (WifiOperateItemsPreference) await(details, WifiOperateItemsPreference.class, null);
        // The item is clicked through the view found under ResourceIds2.save_item. The positive
        // button confirms, and once the looper idles no saved network remains.
        items.onClick(details.getListView().findViewById(ResourceIds2.save_item));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void detailsPageSharesDisconnectsAndConnectsTheNetwork() throws Exception {
        WifiManager wifiManager = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        PreferenceFragmentCompat details = openDetailsOfConnectedHome(wifiManager);
        // Kept so the reconnect can be checked against the same saved id.
        int netId = wifiManager.getConnectionInfo().getNetworkId();
        await(details, WifiOperateItemsPreference.class, null);
        // Sharing starts WifiQrCodeShareActivity with the SSID, without quotes, in the "ssid"
        // extra.
        details.getListView().findViewById(ResourceIds2.share_item).performClick();
        Intent share = shadowOf(details.requireActivity()).getNextStartedActivity();
        assertEquals(WifiQrCodeShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Home", share.getStringExtra("ssid"));

        // While connected, this item disconnects through the shadow, which leaves network id -1.
        details.getListView().findViewById(ResourceIds2.connect_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, wifiManager.getConnectionInfo().getNetworkId());

        View connect = details.getListView().findViewById(ResourceIds2.connect_item);
        // The row becomes enabled only once the page has handled the disconnect broadcast; the
        // next click then reconnects to the saved id.
        HostLooper.runUntil(connect::isEnabled);
        assertTrue(connect.isEnabled());
        connect.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(netId, wifiManager.getConnectionInfo().getNetworkId());
    }

    @Test
    public void afterAFailedLockScreenAttemptAMultiWindowChangeStillCancelsTheSharePrompt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A secure keyguard puts the lock-screen prompt in front of sharing.
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // An export build shares behind the lock screen's prompt.
        CommonAppHolder.setLogType("export");
        // Reset here and again in finally, next to the log type, so neither value stays in static
        // state after this test.
        ReflectionHelpers.setStaticField(FeatureOption.class, "expVersion", null);
        try {
            PreferenceFragmentCompat details = openDetailsOfConnectedHome(context.getSystemService(WifiManager.class));
            await(details, WifiOperateItemsPreference.class, null);
            details.getListView().findViewById(ResourceIds2.share_item).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // One failed authentication attempt; the prompt must stay open afterwards.
            ShadowBiometricPrompt.failCurrentSessionOnce();
            shadowOf(Looper.getMainLooper()).idle();

            assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());

            // A multi-window change must dismiss the prompt and start no share activity.
            details.onMultiWindowModeChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowBiometricPrompt.getCurrentPrompt());
            assertNull(shadowOf(details.requireActivity()).getNextStartedActivity());
        } finally {
            CommonAppHolder.setLogType(null);
            ReflectionHelpers.setStaticField(FeatureOption.class, "expVersion", null);
        }
    }

    @Test
    public void detailsPageSavesTheDeviceMacAManualProxyAndAStaticIp() throws Exception {
        WifiManager wifiManager = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        PreferenceFragmentCompat details = openDetailsOfConnectedHome(wifiManager);
        // Choosing device MAC opens a confirmation dialog; confirming it saves RANDOMIZATION_NONE
        // on the only saved network.
        details.<COUIMenuPreference>findPreference("privacy").callChangeListener("Use device MAC");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WifiConfiguration.RANDOMIZATION_NONE, wifiManager.getConfiguredNetworks().get(0).macRandomizationSetting);

        COUIInputPreference host = details.findPreference("proxy_hostname");
        COUIInputPreference address = details.findPreference("ipaddress");
        // The proxy and IP inputs stay hidden until "Manual" and "Static" are chosen.
        assertFalse(host.isVisible() || address.isVisible());
        details.<COUIMenuPreference>findPreference("proxy_settings").callChangeListener("Manual");
        details.<COUIMenuPreference>findPreference("wifi_ip_settings").callChangeListener("Static");
        assertTrue(host.isVisible() && address.isVisible());
        host.setContent("proxy.example.lan");
        details.<COUIInputPreference>findPreference("proxy_port").setContent("3128");
        address.setContent("192.168.50.20");
        details.<COUIInputPreference>findPreference("network_prefix_length").setContent("24");
        details.<COUIInputPreference>findPreference("gateway").setContent("192.168.50.1");
        details.<COUIInputPreference>findPreference("dns1").setContent("192.168.50.1");
        // Pressing back makes the page start WifiManagerService with the save intent. Robolectric
        // only records started services, so the test builds and starts that service itself.
        details.requireActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent save = shadowOf(details.requireActivity()).getNextStartedService();
        Robolectric.buildService(WifiManagerService.class, save).create().startCommand(0, 1);
        // The configuration is updated asynchronously, so the looper runs until the proxy appears.
        HostLooper.runUntil(() -> wifiManager.getConfiguredNetworks().get(0).getHttpProxy() != null);

        WifiConfiguration saved = wifiManager.getConfiguredNetworks().get(0);
        assertEquals("proxy.example.lan:3128", saved.getHttpProxy().getHost() + ":" + saved.getHttpProxy().getPort());
        assertEquals(IpConfiguration.IpAssignment.STATIC, saved.getIpAssignment());
        assertEquals("192.168.50.20/24", saved.getStaticIpConfiguration().getIpAddress().toString());
    }
}
