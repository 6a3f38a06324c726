/*
 * Builds WifiTetherPanelActivity over a stored WPA2 hotspot and edits its name and password inside
 * the nested panel fragments. It checks that Save is disabled for a too-short password and enabled
 * for a valid one, and that saving writes the new configuration through the view model's worker.
 * The activity then finishes.
 */
package com.oplus.wirelesssettings.wifi.tether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.settings.wifi.tether.WifiTetherSettings;
import com.garberex.appcompat.preference.COUIInputPreference;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.search.SearchProvider;
import com.oplus.wirelesssettings.utils.DelayedTaskRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import wifi.DeviceCapability;

@RunWith(RobolectricTestRunner.class)
public class WifiTetherPanelActivityTest {

    @Test
    public void theEditorSavesANewNameAndValidPasswordRefusesAShortOneAndClosesAfterSaving() {
        HostProviders.start(SearchProvider.class);
        WifiManager wifiManager = DeviceCapability.getWifiManager(RuntimeEnvironment.getApplication());
        wifiManager.setSoftApConfiguration(new SoftApConfiguration.Builder()
                .setSsid("OldHotspot")
                .setPassphrase("oldpass123", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK)
                .build());

        FragmentActivity activity = Robolectric.buildActivity(WifiTetherPanelActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The editor is three fragments deep: the tagged bottom sheet, the panel in
        // coui_panel_container, and the settings page in container.
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("bottom sheet");
        WifiTetherPanelFragment panel = (WifiTetherPanelFragment) sheet.getChildFragmentManager()
                .findFragmentById(R.id.coui_panel_container);
        WifiTetherSettings settings = (WifiTetherSettings) panel.getChildFragmentManager()
                .findFragmentById(R.id.container);
        COUIInputPreference ssid = settings.findPreference("ssid");
        COUIInputPreference password = settings.findPreference("password");
        assertEquals("OldHotspot", ssid.getEditText().getText().toString());
        Menu menu = panel.getToolbar().getMenu();

        ssid.getEditText().setText("NewHotspot");
        // A WPA2 passphrase needs 8 to 63 characters. "short1" has 6, so Save stays disabled,
        // while "newpass99" has 9 and enables it.
        password.getEditText().setText("short1");
        assertFalse(menu.findItem(R.id.menu_save).isEnabled());

        password.getEditText().setText("newpass99");
        assertTrue(menu.findItem(R.id.menu_save).isEnabled());
        assertTrue(menu.performIdentifierAction(R.id.menu_save, 0));
        // A ViewModelProvider on the same owner returns the instance the page already uses, so its
        // worker can be read.
        WifiTetherEditViewModel viewModel = new ViewModelProvider(settings).get(WifiTetherEditViewModel.class);
        DelayedTaskRunner worker = ReflectionHelpers.getField(viewModel, "configWorker");
        // The save runs on the worker's looper and then posts back to the main thread, so the two
        // loopers are drained in that order.
        shadowOf(worker.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        SoftApConfiguration saved = wifiManager.getSoftApConfiguration();
        assertEquals("NewHotspot", saved.getSsid());
        assertEquals("newpass99", saved.getPassphrase());
        // The security type is kept as WPA2 while the name and passphrase change.
        assertEquals(SoftApConfiguration.SECURITY_TYPE_WPA2_PSK, saved.getSecurityType());
        assertTrue(activity.isFinishing());
    }
}
