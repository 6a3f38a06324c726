/*
 * Launches the device picker as another app would: authentication off, no type filter, and a
 * receiver package and class. It then picks a bonded device from the list. The test checks that
 * the pick goes out as a DEVICE_SELECTED broadcast addressed to the launch class with the device
 * attached. It also checks that the activity finishes with RESULT_OK.
 */
package com.android.settings.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothDevicePicker;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevicePickerActivityTest {

    @Test
    public void pickedBondedDeviceIsSentToTheCaller() {
        HostProviders.start(SearchProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        // Office Printer is the only bonded device the adapter reports, so it is the row looked up
        // by title below.
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(printer).setName("Office Printer");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        Intent launch = new Intent(BluetoothDevicePicker.ACTION_LAUNCH)
                .putExtra(BluetoothDevicePicker.EXTRA_NEED_AUTH, false)
                .putExtra(BluetoothDevicePicker.EXTRA_FILTER_TYPE, BluetoothDevicePicker.FILTER_TYPE_ALL)
                .putExtra(BluetoothDevicePicker.EXTRA_LAUNCH_PACKAGE, "com.example.share")
                .putExtra(BluetoothDevicePicker.EXTRA_LAUNCH_CLASS, "com.example.share.Receiver");
        DevicePickerActivity activity = Robolectric.buildActivity(DevicePickerActivity.class, launch)
                .setup().get();
        // Idling lets the picker fragment load its list before the preference screen is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is the PreferenceFragmentCompat placed in the activity's fragment_container;
        // HostRouter.find searches its screen for a row by title.
        PreferenceFragmentCompat picker = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds2.fragment_container);
        Preference row = HostRouter.find(picker.getPreferenceScreen(), "Office Printer");
        assertNotNull(row);

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is the selection. Its component class must be the EXTRA_LAUNCH_CLASS
        // given at launch, com.example.share.Receiver.
        Intent picked = sent.get(sent.size() - 1);
        assertEquals(BluetoothDevicePicker.ACTION_DEVICE_SELECTED, picked.getAction());
        assertEquals("com.example.share.Receiver", picked.getComponent().getClassName());
        assertEquals(printer, picked.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
