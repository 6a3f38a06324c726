/*
 * Sends action intents to WifiManagerService and checks what they did to the manager that
 * DeviceCapability returns. That manager's HostWifiManager shadow exposes stored configurations.
 * handle() builds one service and delivers each intent as a numbered start command. It then drains
 * the service's own looper and then the main looper, and destroys the service, so each call sees
 * the manager as the previous call left it. One test walks save, connect, forget,
 * save-without-connect and the two switch actions in order. The other sends two saves to one
 * service.
 */
package com.oplus.wirelesssettings.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.oplus.wirelesssettings.HostWifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import brand.config.WirelessConfig;
import wifi.DeviceCapability;

@RunWith(RobolectricTestRunner.class)
public class WifiManagerServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private WifiManager wifiManager;
    private HostWifiManager host;

    @Before
    public void setUp() {
        // Each test is a new process: the process-wide manager is looked up again.
        ReflectionHelpers.setStaticField(DeviceCapability.class, "wifiManager", null);
        wifiManager = DeviceCapability.getWifiManager(context);
        // Shadow.extract returns the HostWifiManager shadow of this manager, which can return a
        // stored configuration by id, key included.
        host = Shadow.extract(wifiManager);
    }

    /**
     * Passing -1 as networkId makes addNetwork treat the config as new; the id it returns is what
     * the tests pass in later intents.
     */
    private static WifiConfiguration config(String ssid, int networkId) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.networkId = networkId;
        return config;
    }

    private List<String> savedSsids() {
        List<String> ssids = new ArrayList<>();
        for (WifiConfiguration saved : wifiManager.getConfiguredNetworks()) {
            ssids.add(saved.SSID);
        }
        return ssids;
    }

    /** Delivers the intents to one service as the platform does and lets the deferred work run. */
    private void handle(Intent... intents) {
        // The service is built with the first intent, yet every intent, the first included, goes
        // through startCommand with start ids 1, 2, … in order.
        ServiceController<WifiManagerService> controller =
                Robolectric.buildService(WifiManagerService.class, intents[0]).create();
        for (int i = 0; i < intents.length; i++) {
            controller.withIntent(intents[i]).startCommand(0, i + 1);
        }
        // Commands are handled on the service's own looper, read from mServiceLooper by
        // reflection. It is drained first, then the main looper is run 100 ms ahead so posts
        // delayed that long also run before the assertions.
        Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
        shadowOf(worker).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Destroying the service ends the round, so the next handle() call gets a new instance.
        controller.destroy();
    }

    @Test
    public void intentsForgetSaveConnectAndSwitchWifi() {
        int home = wifiManager.addNetwork(config("Home", -1));
        int office = wifiManager.addNetwork(config("Office", -1));

        WifiConfiguration edited = config("Office", office);
        edited.preSharedKey = "\"new-secret\"";
        // A save carries the network id and the edited config; afterwards the stored key is the
        // new one and the connection is on that network.
        handle(new Intent("wireless_action_wifi_save").putExtra("networkID", office)
                .putExtra("config", edited));
        assertEquals("\"new-secret\"", host.getWifiConfiguration(office).preSharedKey);
        assertEquals(office, wifiManager.getConnectionInfo().getNetworkId());

        handle(new Intent("wireless_action_wifi_connect").putExtra("config", config("Home", home)));
        assertEquals(home, wifiManager.getConnectionInfo().getNetworkId());

        // Forgetting Home leaves only Office, still in quotes, in the saved list.
        handle(new Intent("wireless_action_wifi_forget").putExtra("networkID", home));
        assertEquals(List.of("\"Office\""), savedSsids());

        // Save-without-connect with a new config (id -1) adds Cafe while the connection stays on
        // Home.
        handle(new Intent("wireless_action_wifi_save_without_connect").putExtra("networkID", 0)
                .putExtra("config", config("Cafe", -1)));
        assertTrue(savedSsids().contains("\"Cafe\""));
        assertEquals(home, wifiManager.getConnectionInfo().getNetworkId());

        wifiManager.setWifiEnabled(true);
        // Both actions are looked up in WirelessConfig by number; as the assertions show, the
        // first turns Wi-Fi off and the second turns it back on.
        handle(new Intent(WirelessConfig.getActionFromConfig(context, 326)));
        assertFalse(wifiManager.isWifiEnabled());
        handle(new Intent(WirelessConfig.getActionFromConfig(context, 325)));
        assertTrue(wifiManager.isWifiEnabled());
    }

    @Test
    public void twoSavesInARowEachSaveTheirOwnConfig() {
        int home = wifiManager.addNetwork(config("Home", -1));
        int office = wifiManager.addNetwork(config("Office", -1));
        WifiConfiguration editedHome = config("Home", home);
        editedHome.preSharedKey = "\"home-secret\"";
        // Both commands are queued before the service looper runs, and the first save must still
        // apply editedHome's key rather than the Office config sent after it.
        handle(new Intent("wireless_action_wifi_save").putExtra("networkID", home).putExtra("config", editedHome),
                new Intent("wireless_action_wifi_save_without_connect").putExtra("networkID", office)
                        .putExtra("config", config("Office", office)));
        assertEquals("\"home-secret\"", host.getWifiConfiguration(home).preSharedKey);
    }
}
