/*
 * Exercises the Bluetooth connection-access flow with Robolectric. A request broadcast for a
 * bonding device must start BluetoothPermissionActivity. Its dialog must name the device, and each
 * button must finish the activity and broadcast a reply carrying the request type, the device and
 * the chosen result. A second test checks that a cancel broadcast finishes an open dialog activity
 * without any reply being sent.
 */
package com.android.settings.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPermissionRequestTest {

    @Test
    public void accessRequestOpensTheDialogAndEachAnswerIsBroadcast() {
        HostProviders.start(SearchProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The device is pairing, so the request may come up as a dialog at once.
        shadowOf(device).setName("Car Kit");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDING);

        // The request type is profile connection; answer later asserts that the reply echoes this
        // same type.
        Intent request = new Intent(BluetoothDevice.ACTION_CONNECTION_ACCESS_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_ACCESS_REQUEST_TYPE,
                        BluetoothDevice.REQUEST_TYPE_PROFILE_CONNECTION);
        app.sendBroadcast(request);
        shadowOf(Looper.getMainLooper()).idle();
        // The next started activity intent is the dialog's launch intent, and it is reused below
        // to open the dialog once per answer.
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertNotNull(dialogIntent);
        assertEquals(BluetoothPermissionActivity.class.getName(), dialogIntent.getComponent().getClassName());

        // Each call builds a separate activity from a copy of the same intent. The positive button
        // must yield CONNECTION_ACCESS_YES and the negative button CONNECTION_ACCESS_NO.
        assertEquals(BluetoothDevice.CONNECTION_ACCESS_YES, answer(app, dialogIntent, DialogInterface.BUTTON_POSITIVE));
        assertEquals(BluetoothDevice.CONNECTION_ACCESS_NO, answer(app, dialogIntent, DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void aCancelFromTheStackClosesTheDialogWithoutAReply() {
        HostProviders.start(SearchProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The activity is set up directly with only the device extra. The cancel broadcast for the
        // same address must then finish it.
        BluetoothPermissionActivity activity = Robolectric.buildActivity(BluetoothPermissionActivity.class,
                new Intent(BluetoothDevice.ACTION_CONNECTION_ACCESS_REQUEST)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device)).setup().get();

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_CONNECTION_ACCESS_CANCEL)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Every broadcast sent so far is checked, so any reply, whatever its extras, fails the
        // test.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals(BluetoothDevice.ACTION_CONNECTION_ACCESS_REPLY, sent.getAction());
        }
    }

    /**
     * Opens the dialog for the given intent and checks that its message names Car Kit. It then
     * clicks the button and validates the latest broadcast as a reply, returning its result extra,
     * or -1 when the extra is absent.
     */
    private static int answer(Application app, Intent dialogIntent, int button) {
        BluetoothPermissionActivity activity = Robolectric.buildActivity(BluetoothPermissionActivity.class,
                new Intent(dialogIntent)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(ResourceIds2.permission_message);
        assertTrue(message.getText().toString().contains("Car Kit"));
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Broadcasts from earlier answers stay in the list, so the last entry is taken as the
        // reply to this click.
        Intent reply = sent.get(sent.size() - 1);
        assertEquals(BluetoothDevice.ACTION_CONNECTION_ACCESS_REPLY, reply.getAction());
        assertEquals(BluetoothDevice.REQUEST_TYPE_PROFILE_CONNECTION,
                reply.getIntExtra(BluetoothDevice.EXTRA_ACCESS_REQUEST_TYPE, -1));
        assertEquals("00:11:22:33:44:55",
                ((BluetoothDevice) reply.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getAddress());
        return reply.getIntExtra(BluetoothDevice.EXTRA_CONNECTION_ACCESS_RESULT, -1);
    }
}
