/*
 * Drives the add-network form opened by the WIFI_DIALOG action. It fills SSID, password and hidden
 * settings, saves from the toolbar menu, and reads the configuration back from WifiManager.
 * JoiningWifiManager is installed through @Config for the whole class and makes connect store the
 * configuration first, so save can find it among the configured networks. The test also checks
 * that a second form starts empty and that choosing open security drops a typed password. Last, it
 * checks that the activity finishes at once while the global edit-disabled setting is 1.
 */
package com.android.settings.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.android.settings.SettingsActivity;
import com.garberex.appcompat.preference.COUIInputPreference;
import com.garberex.appcompat.preference.COUIMenuPreference;
import com.oplus.wirelesssettings.HostLooper;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.HostWifiManager;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.search.SearchProvider;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddNetworkFragmentTest.JoiningWifiManager.class)
public class AddNetworkFragmentTest {

    /** The platform's connect with a configuration adds or updates it before joining it. */
    @Implements(WifiManager.class)
    public static class JoiningWifiManager extends HostWifiManager {
        @Implementation
        @Override
        protected void connect(WifiConfiguration config, WifiManager.ActionListener listener) {
            // Works on a copy so the caller's configuration keeps its networkId. An id of -1 means
            // a new network, which is added; any other id is updated. The resulting id goes on the
            // copy passed to the host connect.
            WifiConfiguration joined = new WifiConfiguration(config);
            joined.networkId = config.networkId == -1 ? addNetwork(config) : updateNetwork(config);
            super.connect(joined, listener);
        }
    }

    /** Saves the form from its toolbar and gives the configuration saved under this name; null when none is. */
    private static WifiConfiguration save(AddNetworkFragment fragment, WifiManager wifiManager, String ssid)
            throws InterruptedException {
        // Saving may complete after the menu action returns, so the lookup below is retried by
        // runUntil.
        fragment.mToolbar.getMenu().performIdentifierAction(ResourceIds2.menu_save, 0);
        // Configured SSIDs are stored in double quotes, so the name Lab is matched as "Lab" with
        // its quotes.
        Supplier<WifiConfiguration> saved = () -> wifiManager.getConfiguredNetworks().stream()
                .filter(config -> ("\"" + ssid + "\"").equals(config.SSID)).findFirst().orElse(null);
        HostLooper.runUntil(() -> saved.get() != null);
        return saved.get();
    }

    @Test
    public void savingAHiddenSecuredNetworkAddsItsConfigurationAndTheNextFormIsEmpty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);
        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        AddNetworkFragment fragment = HostRouter.open(new Intent("com.android.settings.WIFI_DIALOG"));

        COUIMenuPreference security = fragment.findPreference("security");
        // A fresh form defaults to WPA/WPA2-Personal security and shows the Add network title.
        assertEquals("WPA/WPA2-Personal", security.getValue());
        assertEquals("Add network", String.valueOf(fragment.mToolbar.getTitle()));
        // The form shows only what the chosen security and settings need.
        assertFalse(fragment.findPreference("eap").isVisible() || fragment.findPreference("proxy_hostname").isVisible()
                || fragment.findPreference("ipaddress").isVisible());
        ((COUIInputPreference) fragment.findPreference("ssid")).setContent("Lab");
        ((COUIInputPreference) fragment.findPreference("password")).setContent("secret123");
        COUIMenuPreference hidden = fragment.findPreference("hidden_settings");
        // callChangeListener only invokes the change listener as if Yes had been picked. The form
        // reacts through that listener, so the submit check below depends on it.
        hidden.callChangeListener("Yes");
        assertTrue(fragment.getSubmit().isEnabled());
        WifiConfiguration saved = save(fragment, wifiManager, "Lab");
        assertNotNull(saved);
        // The password is stored quoted, so secret123 comes back as "secret123".
        assertEquals("\"secret123\"", saved.preSharedKey);
        assertTrue(saved.hiddenSSID);

        // A new form opens empty; a password typed before choosing an open network is not saved with it.
        AddNetworkFragment next = HostRouter.open(new Intent("com.android.settings.WIFI_DIALOG"));
        COUIInputPreference password = next.findPreference("password");
        assertEquals("", String.valueOf(((COUIInputPreference) next.findPreference("ssid")).getContent()));
        assertEquals("", String.valueOf(password.getContent()));
        password.setContent("secret123");
        // Choosing None after a password was typed must leave preSharedKey null on the saved Cafe
        // network.
        next.<COUIMenuPreference>findPreference("security").callChangeListener("None");
        ((COUIInputPreference) next.findPreference("ssid")).setContent("Cafe");
        WifiConfiguration open = save(next, wifiManager, "Cafe");
        assertNotNull(open);
        assertNull(open.preSharedKey);

        // While Wi-Fi editing is disabled for business use, the form closes at once and can still be left.
        Settings.Global.putInt(context.getContentResolver(), "customize_wifi_edit_disabled", 1);
        // Naming SettingsActivity as the target starts the activity directly instead of through
        // HostRouter. With the setting at 1, setup must leave it finishing, and pause must still
        // be possible.
        Intent intent = new Intent("com.android.settings.WIFI_DIALOG").setClassName(context, SettingsActivity.class.getName());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        assertTrue(controller.get().isFinishing());
        controller.pause();
    }
}
