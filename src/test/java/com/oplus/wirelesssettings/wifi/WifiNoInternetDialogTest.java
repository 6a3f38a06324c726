/*
 * Checks WifiNoInternetDialog, which is started with a prompt action and a "netId:<n>" data URI.
 * prompt() launches it and drains the main looper; shownDialog() returns the latest dialog only
 * while it is showing. The first test registers a connected Wi-Fi network through the
 * HostConnectivityManager shadow. It then checks the title and what the neutral and negative
 * buttons record for accepting that network unvalidated. The second test checks that an unknown
 * network or a non-numeric id finishes the activity without a dialog.
 */
package com.oplus.wirelesssettings.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oplus.wirelesssettings.HostConnectivityManager;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostConnectivityManager.class)
public class WifiNoInternetDialogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private WifiNoInternetDialog prompt(String action, String data) {
        WifiNoInternetDialog activity = Robolectric.buildActivity(
                WifiNoInternetDialog.class, new Intent(action, Uri.parse(data))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog from an earlier prompt can still be the latest after it is dismissed, so only a
        // showing dialog counts; otherwise this returns null.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Before
    public void startProcess() {
        // The platform creates the main process's providers before its activities.
        HostProviders.start(SearchProvider.class);
    }

    @Test
    public void promptNamesTheNetworkAndRemembersLeavingIt() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        HostConnectivityManager host = Shadow.extract(cm);
        // Network 100 matches "netId:100" in the prompt URIs below; the extra info is the quoted
        // SSID.
        Network network = ShadowNetwork.newInstance(100);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        info.setExtraInfo("\"Home\"");
        host.addNetwork(network, info);

        WifiNoInternetDialog activity = prompt("android.net.action.PROMPT_UNVALIDATED", "netId:100");
        AlertDialog dialog = shownDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        // The title shows the SSID with its quotes removed.
        assertEquals("Home", title.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button finishes the activity without recording any choice, so the stored
        // value stays null.
        assertNull(host.getAcceptUnvalidated(network));
        assertTrue(activity.isFinishing());

        activity = prompt("android.net.action.PROMPT_LOST_VALIDATION", "netId:100");
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On the lost-validation prompt, the negative button records FALSE for that network.
        assertEquals(Boolean.FALSE, host.getAcceptUnvalidated(network));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPromptForANetworkThatIsNotConnectedOrAnIdThatIsNoNumber() {
        // No network with id 101 was added, so the activity finishes during setup and shows
        // nothing.
        assertTrue(prompt("android.net.action.PROMPT_PARTIAL_CONNECTIVITY", "netId:101").isFinishing());
        assertNull(shownDialog());
        // An id that is not a number is refused the same way.
        assertTrue(prompt("android.net.action.PROMPT_UNVALIDATED", "netId:home").isFinishing());
        assertNull(shownDialog());
    }
}
