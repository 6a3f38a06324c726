/*
 * Robolectric tests of the page for one bonded device. bondedHeadset() builds a named, bonded
 * headset, and open() starts SettingsActivity with that device in the fragment arguments, then
 * returns the fragment from the container. One test renames the device through the rename
 * activity's dialog and then unpairs it. The other installs shadows that remember each device's
 * connection policy, so the call audio and media audio switches can be checked against the policy
 * they set.
 */
package app.pencil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelUuid;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.TwoStatePreference;

import brand.config.WirelessConfig;

import com.android.settings.SettingsActivity;
import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.bluetooth.A2dpProfilePreference;
import com.oplus.wirelesssettings.bluetooth.DeviceProfilesSettingsRename;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceProfilesFragmentTest {

    /**
     * Starts the search provider and turns the adapter on. It marks the headset bonded both on the
     * device and in the adapter's bonded set, and setCreatedBond(true) lets a later createBond
     * call succeed.
     */
    static BluetoothDevice bondedHeadset() {
        HostProviders.start(SearchProvider.class);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setName("Car Headset");
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(headset).setCreatedBond(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
        return headset;
    }

    static DeviceProfilesFragment open(BluetoothDevice device) {
        Context context = RuntimeEnvironment.getApplication();
        Bundle args = new Bundle();
        // The device goes under the key device inside the :settings:show_fragment_args bundle that
        // the intent carries to the activity.
        args.putParcelable("device", device);
        // The action comes from the wireless config, and the explicit SettingsActivity class name
        // lets buildActivity start that activity with this intent.
        Intent intent = new Intent(WirelessConfig.getActionFromConfig(context, 331))
                .putExtra(":settings:show_fragment_args", args)
                .setClassName(context, SettingsActivity.class.getName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up in the container after the looper idles, so it is attached and
        // its preferences are built.
        return (DeviceProfilesFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds2.fragmentContainer);
    }

    @Test
    public void showsTheBondedDeviceRenamesItAndUnpairRemovesTheBond() {
        BluetoothDevice headset = bondedHeadset();
        DeviceProfilesFragment fragment = open(headset);
        SettingsActivity activity = (SettingsActivity) fragment.requireActivity();

        COUIPreference name = fragment.findPreference("rename_device");
        // The rename row shows the device name as its assignment, and the MAC row shows the
        // address as its summary.
        assertEquals("Car Headset", name.getAssignment().toString());
        assertEquals("00:11:22:33:44:55", fragment.findPreference("bluetooth_device_mac_address").getSummary());

        name.performClick();
        // Tapping the name starts DeviceProfilesSettingsRename. Building it from that intent shows
        // the dialog, whose edit text takes the new name.
        Intent rename = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(DeviceProfilesSettingsRename.class, rename).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceIds2.renameEditText)).setText("Kitchen Speaker");
        // Confirming the dialog and idling the looper is expected to set the headset's alias.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kitchen Speaker", headset.getAlias());

        // Unpairing is expected to clear the bond and finish the activity.
        fragment.findPreference("unpair").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothDevice.BOND_NONE, headset.getBondState());
        assertTrue(activity.isFinishing());
    }

    /** The host's headset service keeps each device's connection policy, which Robolectric's proxy does not. */
    @Implements(BluetoothHeadset.class)
    public static class PolicyHeadset extends ShadowBluetoothHeadset {
        /**
         * Keyed by device. A device with no stored policy reads as CONNECTION_POLICY_UNKNOWN.
         */
        private final Map<BluetoothDevice, Integer> policies = new HashMap<>();

        @Implementation
        protected int getConnectionPolicy(BluetoothDevice device) {
            return policies.getOrDefault(device, BluetoothProfile.CONNECTION_POLICY_UNKNOWN);
        }

        @Implementation
        protected boolean setConnectionPolicy(BluetoothDevice device, int policy) {
            // Every set call is stored and reported as successful.
            policies.put(device, policy);
            return true;
        }
    }

    /** The same for the media audio service. */
    @Implements(BluetoothA2dp.class)
    public static class PolicyA2dp extends ShadowBluetoothA2dp {
        /**
         * A separate store for A2DP, so the two profiles' policies are checked apart.
         */
        private final Map<BluetoothDevice, Integer> policies = new HashMap<>();

        @Implementation
        protected int getConnectionPolicy(BluetoothDevice device) {
            return policies.getOrDefault(device, BluetoothProfile.CONNECTION_POLICY_UNKNOWN);
        }

        @Implementation
        protected boolean setConnectionPolicy(BluetoothDevice device, int policy) {
            policies.put(device, policy);
            return true;
        }
    }

    @Test
    @Config(shadows = {PolicyHeadset.class, PolicyA2dp.class})
    public void theCallAudioSwitchTurnsTheHeadsetProfileOffAndOnAndOneTapTurnsMediaAudioOff() {
        BluetoothDevice headset = bondedHeadset();
        // The device's UUIDs are set before the page opens, along with proxies for both profiles.
        shadowOf(headset).setUuids(new ParcelUuid[] {ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB"),
                ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB")});
        // Shadow.newInstanceOf builds the proxy without a service. With PolicyHeadset installed,
        // its policy calls go to the map, which starts at ALLOWED.
        BluetoothHeadset hfp = Shadow.newInstanceOf(BluetoothHeadset.class);
        hfp.setConnectionPolicy(headset, BluetoothProfile.CONNECTION_POLICY_ALLOWED);
        // Registering both proxies on the adapter gives the page these instances for HEADSET and
        // A2DP.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, hfp);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        a2dp.setConnectionPolicy(headset, BluetoothProfile.CONNECTION_POLICY_ALLOWED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, a2dp);

        DeviceProfilesFragment fragment = open(headset);
        TwoStatePreference callAudio = fragment.findPreference("HEADSET");
        assertTrue(callAudio.isChecked());

        // Each tap flips the headset policy between FORBIDDEN and ALLOWED, and after the looper
        // runs the switch follows the policy.
        callAudio.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothProfile.CONNECTION_POLICY_FORBIDDEN, hfp.getConnectionPolicy(headset));
        assertFalse(callAudio.isChecked());

        callAudio.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothProfile.CONNECTION_POLICY_ALLOWED, hfp.getConnectionPolicy(headset));
        assertTrue(callAudio.isChecked());

        A2dpProfilePreference mediaAudio = fragment.findPreference("A2DP");
        assertTrue(mediaAudio.isChecked());
        // The click goes to the media row's inner switch from getSwitch(), and a single tap sets
        // the A2DP policy to FORBIDDEN.
        mediaAudio.getSwitch().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothProfile.CONNECTION_POLICY_FORBIDDEN, a2dp.getConnectionPolicy(headset));
        assertFalse(mediaAudio.isChecked());
    }
}
