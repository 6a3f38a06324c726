/*
 * Robolectric tests of the Bluetooth page, each opened by the Bluetooth settings action. The first
 * lists a bonded device, shows the device name from global settings and switches the adapter off.
 * The second checks that in airplane mode, when Bluetooth is not among the toggleable radios, the
 * switch leaves the adapter off. The third feeds discovery broadcasts and checks that the found
 * device is listed and that tapping it bonds.
 */
package app.pencil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSettingsFragmentTest {

    /**
     * Opens the page and idles the main looper once, so work the page posts while starting has run
     * before a test reads its preferences.
     */
    static BluetoothSettingsFragment open() {
        BluetoothSettingsFragment page = HostRouter.open(new Intent("android.settings.BLUETOOTH_SETTINGS"));
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void listsThePairedDevicesAndTheSwitchTurnsBluetoothOff() {
        Context context = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);
        // The rename row is expected to show this global device name as its assignment.
        Settings.Global.putString(context.getContentResolver(), Settings.Global.DEVICE_NAME, "Pocket Phone");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setName("Car Headset");
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        // The bond is set both on the device and in the adapter's bonded set, so the headset
        // counts as bonded from either side.
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));

        BluetoothSettingsFragment fragment = open();

        assertNotNull(HostRouter.find(fragment.getPreferenceScreen(), "Car Headset"));
        assertEquals("Pocket Phone", ((COUIPreference) fragment.findPreference("bluetooth_rename_device"))
                .getAssignment().toString());
        TwoStatePreference bluetoothSwitch = fragment.findPreference("oplus_bluetooth_switch");
        assertTrue(bluetoothSwitch.isChecked());

        // The looper is idled after the click because the adapter's state is checked only after
        // that.
        bluetoothSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void inAirplaneModeTheSwitchLeavesBluetoothOff() {
        Context context = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // Only wifi is toggleable in airplane mode, so the tap must leave the adapter off and the
        // switch back to unchecked.
        Settings.Global.putString(context.getContentResolver(), "airplane_mode_toggleable_radios", "wifi");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        TwoStatePreference bluetoothSwitch = open().findPreference("oplus_bluetooth_switch");

        bluetoothSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adapter.isEnabled());
        assertFalse(bluetoothSwitch.isChecked());
    }

    @Test
    public void listsAFoundDeviceUnderAvailableDevicesAndTappingItPairs() {
        Context context = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothSettingsFragment fragment = open();
        // Opening the page with the adapter on is expected to start discovery.
        assertTrue(adapter.isDiscovering());

        BluetoothDevice speaker = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(speaker).setName("Desk Speaker");
        // DISCOVERY_STARTED goes out before ACTION_FOUND, which carries the device and an RSSI of
        // -50. The looper then runs for a second so the row can be added.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, speaker).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The found device is looked up in the fragment's mDeviceListGroup.
        Preference row = HostRouter.find(fragment.mDeviceListGroup, "Desk Speaker");
        assertNotNull(row);

        // setCreatedBond(true) lets the shadow's createBond succeed, and the tap is expected to
        // leave the speaker bonded.
        shadowOf(speaker).setCreatedBond(true);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothDevice.BOND_BONDED, speaker.getBondState());
    }
}
