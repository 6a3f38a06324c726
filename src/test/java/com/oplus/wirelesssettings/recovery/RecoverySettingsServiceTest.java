/*
 * Checks that RecoverySettingsService puts the wireless settings back to their defaults. The test
 * sets each value to the opposite of the expected default: Wi-Fi off, Bluetooth on, the global
 * setting flags flipped, and a hidden soft AP named "old". It then starts the service and waits
 * for it to stop itself. After that it checks every value, including the soft AP's band, client
 * limit and security, and two system settings tied to the hotspot.
 */
package com.oplus.wirelesssettings.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.search.SearchProvider;

import wifi.DeviceCapability;

@RunWith(RobolectricTestRunner.class)
public class RecoverySettingsServiceTest {

    @Test
    public void recoveryRestoresTheWirelessDefaults() throws Exception {
        HostProviders.start(SearchProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // The manager comes from DeviceCapability, the same helper other code in this app uses for
        // it.
        WifiManager wifi = DeviceCapability.getWifiManager(app);
        wifi.setWifiEnabled(false);
        BluetoothAdapter.getDefaultAdapter().enable();
        Settings.Global.putInt(resolver, "wifi_networks_available_notification_on", 1);
        Settings.Global.putInt(resolver, "wifi_display_on", 1);
        Settings.Global.putInt(resolver, "wlan_band_label_switch_on", 0);
        Settings.Global.putString(resolver, "bluetooth_display_codec_on", "off");
        Settings.Global.putInt(resolver, "VALRERIA_SHARE_GPS", 0);
        wifi.setSoftApConfiguration(new SoftApConfiguration.Builder().setSsid("old").setHiddenSsid(true).build());

        ServiceController<RecoverySettingsService> controller =
                Robolectric.buildService(RecoverySettingsService.class).create().startCommand(0, 1);
        // Polls at most 100 times with 50 ms sleeps, about 5 seconds, idling the main looper each
        // round so that work the service posts there can run. The sleep gives time to work on
        // other threads.
        for (int i = 0; i < 100 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs anything posted after the service stopped itself, before the checks
        // read the state.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(0, Settings.Global.getInt(resolver, "wifi_networks_available_notification_on"));
        assertEquals(0, Settings.Global.getInt(resolver, "wifi_display_on"));
        assertEquals(1, Settings.Global.getInt(resolver, "wlan_band_label_switch_on"));
        assertEquals("on", Settings.Global.getString(resolver, "bluetooth_display_codec_on"));
        assertEquals(1, Settings.Global.getInt(resolver, "VALRERIA_SHARE_GPS"));
        SoftApConfiguration ap = wifi.getSoftApConfiguration();
        assertFalse(ap.isHiddenSsid());
        // The defaults expected after recovery are a visible 2.4 GHz WPA2-PSK hotspot with room
        // for 10 clients.
        assertEquals(SoftApConfiguration.BAND_2GHZ, ap.getBand());
        assertEquals(10, ap.getMaxNumberOfClients());
        assertEquals(SoftApConfiguration.SECURITY_TYPE_WPA2_PSK, ap.getSecurityType());
        // The system settings for maximum connected devices and traffic limit are reset too, to 10
        // and 9.
        assertEquals(10, Settings.System.getInt(resolver, "wifi_ap_max_devices_connect"));
        assertEquals(9, Settings.System.getInt(resolver, "wifi_ap_traffic_limit"));
    }
}
