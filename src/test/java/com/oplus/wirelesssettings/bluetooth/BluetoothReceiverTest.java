/*
 * Sends a Bluetooth STATE_ON broadcast while the adapter is enabled, discoverable and has
 * auto_turn_off set to "5". It then drains the main looper and checks that the receiver lowered
 * the scan mode to connectable and reset auto_turn_off to "0".
 */
package com.oplus.wirelesssettings.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothReceiverTest {

    @Test
    public void turningOnLeavesThePhoneConnectableAndClearsTheAutoTurnOff() {
        HostProviders.start(SearchProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "auto_turn_off", "5");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled and made discoverable first, so the receiver finds a state it has
        // to change.
        adapter.enable();
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The broadcast is delivered on the main looper, so idling runs the receiver before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // No Bluetooth page is showing, so the phone stops being discoverable.
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE, adapter.getScanMode());
        assertEquals("0", Settings.Secure.getString(app.getContentResolver(), "auto_turn_off"));
    }
}
