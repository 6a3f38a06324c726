/*
 * Broadcasts the receiver's two actions and checks the Secure setting each one writes. The
 * assistant-screen switch takes 1 but ignores 2. The location mode takes 3, announces the change
 * with the old and new modes, and ignores a non-numeric value.
 */
package com.oplus.wirelesssettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartDriveReceiverTest {

    @Test
    public void eachActionWritesItsSettingAndBadValuesAreIgnored() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // Starting the location mode at 0 gives the change broadcast a known CURRENT_MODE.
        Settings.Secure.putInt(resolver, "location_mode", 0);

        send(app, "wireless.intent.action.SET_ASSISTANT_SCREEN_SWITCH", "disable_assistant_screen", "1");
        assertEquals(1, Settings.Secure.getInt(resolver, "disable_assistant_screen", -1));
        send(app, "wireless.intent.action.SET_ASSISTANT_SCREEN_SWITCH", "disable_assistant_screen", "2");
        // The 2 is rejected, so the earlier 1 stays.
        assertEquals(1, Settings.Secure.getInt(resolver, "disable_assistant_screen", -1));

        send(app, "wireless.intent.action.SET_LOCATION_MODE", "location_mode", "3");
        assertEquals(3, Settings.Secure.getInt(resolver, "location_mode", -1));
        Intent changing = null;
        // Keeps the last MODE_CHANGING broadcast, which is the one from the latest change.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.settings.location.MODE_CHANGING".equals(sent.getAction())) {
                changing = sent;
            }
        }
        // Traced change: the mode was 0, the request was 3, so the broadcast carries 0 then 3.
        assertEquals(0, changing.getIntExtra("CURRENT_MODE", -1));
        assertEquals(3, changing.getIntExtra("NEW_MODE", -1));
        send(app, "wireless.intent.action.SET_LOCATION_MODE", "location_mode", "high");
        // A non-number such as "high" leaves the stored 3 in place.
        assertEquals(3, Settings.Secure.getInt(resolver, "location_mode", -1));
    }

    private static void send(Application app, String action, String key, String value) {
        app.sendBroadcast(new Intent(action).putExtra(key, value));
        // Broadcasts reach receivers on the main looper; idling it runs the receiver before the
        // test reads the settings.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
