/*
 * Round-trips the backup plugin. Two switch values are written, the service backs them up into a
 * temporary folder, and the XML is checked for one "KEY:value\r\n" line per switch. The settings
 * are then changed and restored from the same folder, which must bring back the original values. A
 * Bluetooth codec value of "off" is written as false and restored as "off".
 */
package com.oplus.wirelesssettings.br;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.oplus.backup.sdk.host.listener.ProgressHelper;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.search.SearchProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WirelessSettingsBRPluginServiceTest {
    /**
     * Each test gets a fresh root that JUnit deletes afterwards, so no backup file outlives the
     * run.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void switchesAreWrittenToTheFolderAndRestoredFromIt() throws Exception {
        HostProviders.start(SearchProvider.class);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Global.putInt(resolver, "wifi_auto_change_network", 0);
        Settings.Global.putString(resolver, "bluetooth_display_codec_on", "off");
        WirelessSettingsBRPluginService service =
                Robolectric.buildService(WirelessSettingsBRPluginService.class).create().get();

        File root = folder.getRoot();
        // The test expects KEY_BR_RESULT to be 1 for both backup and restore.
        assertEquals(1, service.backup(root).getInt(ProgressHelper.KEY_BR_RESULT));
        // The backup lands in this fixed relative path under the given root.
        String xml = new String(Files.readAllBytes(
                new File(root, "Setting/WirelessSettings/wireless_settings_backup.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("WIFI_AUTO_CHANGE_NETWORK_STATUS:0\r\n"));
        assertTrue(xml, xml.contains("BT_DISPLAY_CODEC:false\r\n"));

        // Both values are flipped away from their backed-up state so the restore has a visible
        // effect.
        Settings.Global.putInt(resolver, "wifi_auto_change_network", 1);
        Settings.Global.putString(resolver, "bluetooth_display_codec_on", "on");
        assertEquals(1, service.restore(root).getInt(ProgressHelper.KEY_BR_RESULT));
        assertEquals(0, Settings.Global.getInt(resolver, "wifi_auto_change_network"));
        assertEquals("off", Settings.Global.getString(resolver, "bluetooth_display_codec_on"));
    }
}
