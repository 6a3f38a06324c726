/*
 * Checks each dialog type that CertInstallerDialogActivity shows for its "type" extra. start()
 * launches it with fixed title, message, button and usage extras, shown() asserts a dialog is
 * showing and, where it applies, has the expected title, and click() presses a button and returns
 * the result intent once the activity has finished with RESULT_OK. The second test checks that a
 * new intent dismisses the dialog on screen and shows the new one.
 */
package com.oplus.wirelesssettings.certinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.search.SearchProvider;

@RunWith(RobolectricTestRunner.class)
public class CertInstallerDialogActivityTest {

    /**
     * "certificate_usage" supplies the two list rows that type 5 offers; the other extras give
     * each type a distinct title and message.
     */
    private static Activity start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertInstallerDialogActivity.class)
                .putExtra("type", type).putExtra("title", "Title " + type).putExtra("message", "Message " + type)
                .putExtra("positive_button", "OK").putExtra("cert_not_saved", "Not saved")
                .putExtra("certificate_usage", new String[] {"VPN and apps", "Wi-Fi"});
        Activity activity = Robolectric.buildActivity(CertInstallerDialogActivity.class, intent).setup().get();
        // Dialogs posted during setup show only once the looper idles, so getLatestDialog sees
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Dialog shown(Activity activity, int type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title is compared only for AlertDialogs other than type 7; a ProgressDialog is not
        // checked.
        if (dialog instanceof AlertDialog && type != 7) {
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            assertEquals("Title " + type, title.getText().toString());
        }
        return dialog;
    }

    /**
     * The cast throws for a dialog that is not an AlertDialog, so this helper is used only for
     * alert types.
     */
    private static Intent click(Activity activity, Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void eachTypeShowsItsDialogAndReturnsItsResult() {
        HostProviders.start(SearchProvider.class);
        Activity named = start(1);
        Dialog nameDialog = shown(named, 1);
        EditText name = nameDialog.findViewById(com.oplus.wirelesssettings.R.id.coui_input_edit);
        // The positive button stays disabled while the name field is empty.
        assertFalse(((AlertDialog) nameDialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Surrounding spaces are trimmed: "  my cert " comes back as "my cert".
        name.setText("  my cert ");
        assertEquals("my cert", click(named, nameDialog, DialogInterface.BUTTON_POSITIVE).getStringExtra("name"));

        Activity password = start(2);
        Dialog passwordDialog = shown(password, 2);
        assertEquals("Message 2", ((TextView) passwordDialog.findViewById(android.R.id.message)).getText().toString());
        ((EditText) passwordDialog.findViewById(com.oplus.wirelesssettings.R.id.coui_input_edit)).setText("secret");
        assertEquals("secret", click(password, passwordDialog, DialogInterface.BUTTON_POSITIVE).getStringExtra("password"));

        Activity progress = start(3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The progress type leaves the activity open, and no button is pressed.
        assertFalse(progress.isFinishing());

        for (int type : new int[] {4, 6, 8}) {
            Activity activity = start(type);
            // Types 4, 6 and 8 all return -1 under "type".
            assertEquals(-1, click(activity, shown(activity, type), DialogInterface.BUTTON_POSITIVE).getIntExtra("type", 0));
        }

        Activity usage = start(5);
        AlertDialog usageDialog = (AlertDialog) shown(usage, 5);
        // Position 1 is "Wi-Fi", the second usage. The selection alone sets index 1 in the result
        // without any button. getChildAt(1) needs the list to be laid out.
        usageDialog.getListView().performItemClick(usageDialog.getListView().getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(usage).getResultIntent().getIntExtra("cert_usage_selected", -1));

        Activity confirm = start(7);
        // Type 7 returns its own type, 7.
        assertEquals(7, click(confirm, shown(confirm, 7), DialogInterface.BUTTON_POSITIVE).getIntExtra("type", 0));
    }

    @Test
    public void aNewRequestClosesTheShownMessageDialog() {
        HostProviders.start(SearchProvider.class);
        CertInstallerDialogActivity activity = (CertInstallerDialogActivity) start(4);
        Dialog alert = shown(activity, 4);
        // The copied intent keeps the other extras. The new title matches what shown() checks for
        // type 6.
        activity.onNewIntent(new Intent(activity.getIntent()).putExtra("type", 6).putExtra("title", "Title 6"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        shown(activity, 6);
    }
}
