package app.pencil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import brand.config.WirelessConfig;

import com.android.settings.SettingsActivity;
import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.bluetooth.DeviceProfilesSettingsRename;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceProfilesFragmentTest {

    @Test
    public void showsTheBondedDeviceRenamesItAndUnpairRemovesTheBond() {
        Context context = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setName("Car Headset");
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(headset).setCreatedBond(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));

        Bundle args = new Bundle();
        args.putParcelable("device", headset);
        Intent intent = new Intent(WirelessConfig.getActionFromConfig(context, 331))
                .putExtra(":settings:show_fragment_args", args)
                .setClassName(context, SettingsActivity.class.getName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceProfilesFragment fragment = (DeviceProfilesFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds2.fragmentContainer);

        COUIPreference name = fragment.findPreference("rename_device");
        assertEquals("Car Headset", name.getAssignment().toString());
        assertEquals("00:11:22:33:44:55", fragment.findPreference("bluetooth_device_mac_address").getSummary());

        name.performClick();
        Intent rename = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(DeviceProfilesSettingsRename.class, rename).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceIds2.renameEditText)).setText("Kitchen Speaker");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kitchen Speaker", headset.getAlias());

        fragment.findPreference("unpair").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothDevice.BOND_NONE, headset.getBondState());
        assertTrue(activity.isFinishing());
    }
}
