/*
 * Checks that EmptyActivity, started with the Bluetooth connect-help action, opens the address
 * stored in a global setting in a viewer and finishes itself within create.
 */
package com.oplus.wirelesssettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {

    @Test
    public void opensTheConnectHelpLinkAndCloses() {
        // Creates the manifest's SearchProvider before the activity, as the platform does when the
        // process starts.
        HostProviders.start(SearchProvider.class);
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "com.oplus.wirelesssettings.connect_help_address", "https://help.example.com/bt");

        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class,
                new Intent("com.oplus.wirelesssettings.action.BLUETOOTH_CONNECT_HELP")).create().get();

        // Only create() has run, so the next started intent is whatever the activity launched in
        // onCreate. Its data must equal the address written to the global setting above.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://help.example.com/bt"), view.getData());
        // Having handed the address on, the activity leaves nothing on screen.
        assertTrue(activity.isFinishing());
    }
}
