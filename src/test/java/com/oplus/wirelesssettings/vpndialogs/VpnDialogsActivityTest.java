/*
 * Drives the VPN dialog activity under Robolectric. The intent carries a type, a title, a message
 * and two button labels. The activity shows the message and the positive label in an AlertDialog.
 * Clicking the positive button finishes it with RESULT_OK and the button's constant in the
 * result's "position" extra.
 */
package com.oplus.wirelesssettings.vpndialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.search.SearchProvider;

@RunWith(RobolectricTestRunner.class)
public class VpnDialogsActivityTest {

    @Test
    public void showsTheCallersDialogAndReturnsTheChosenPosition() {
        // The search provider is started first, so the app runs as it would in its main process
        // before any activity exists.
        HostProviders.start(SearchProvider.class);
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), VpnDialogsActivity.class)
                .putExtra("type", 1)
                .putExtra("title", "Connection request")
                .putExtra("message", "SecureNet wants to set up a VPN connection.")
                .putExtra("positive_button", "OK")
                .putExtra("negative_button", "Cancel");
        final VpnDialogsActivity activity =
                Robolectric.buildActivity(VpnDialogsActivity.class, intent).setup().get();

        // The latest dialog is the one the activity opened during setup(); the cast holds because
        // it uses the AppCompat AlertDialog.
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("SecureNet wants to set up a VPN connection.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper runs any work the click posted before the finishing state and
        // the result are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // BUTTON_POSITIVE is -1, so the default of 0 cannot pass for the positive answer.
        assertEquals(DialogInterface.BUTTON_POSITIVE,
                shadowOf(activity).getResultIntent().getIntExtra("position", 0));
    }
}
