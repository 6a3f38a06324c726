/*
 * Checks the overwork broadcast from end to end. While the soft AP is not enabled it posts
 * nothing. Once the AP is enabled it posts notification 109999 with one action. Running
 * WifiApCloseService with that action's intent turns the AP off and removes the notification.
 */
package com.oplus.wirelesssettings.wifi.tether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.SoftApHost;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WifiApOverworkNotificationReceiverTest {
    /**
     * The id the notification is posted under; the test looks it up by this number.
     */
    private static final int NOTIFICATION_ID = 109999;

    @Test
    public void overworkWhileTheApIsOnPostsTheNotificationAndItsCloseActionTurnsTheApOff() {
        HostProviders.start(SearchProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        // The action name comes from a string resource, and setPackage restricts delivery to this
        // app.
        Intent overwork = new Intent(app.getString(R.string.action_329)).setPackage(app.getPackageName());

        app.sendBroadcast(overwork);
        // The broadcast is delivered on the main looper, so idling it runs the receiver before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notificationManager).getNotification(NOTIFICATION_ID));

        // The receiver posts only after the AP state reads as enabled, as the null check above
        // shows.
        SoftApHost.setApState(WifiManager.WIFI_AP_STATE_ENABLED);
        app.sendBroadcast(overwork);
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(notificationManager).getNotification(NOTIFICATION_ID);
        assertNotNull(notification);
        assertEquals(1, notification.actions.length);

        // The notification's close action starts WifiApCloseService with its intent.
        Intent closeIntent = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        ServiceController<WifiApCloseService> service =
                Robolectric.buildService(WifiApCloseService.class, closeIntent).create().startCommand(0, 1);
        // The service does its work on its own looper, read from the mServiceLooper field. Idling
        // that looper completes the close before the asserts.
        Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
        shadowOf(worker).idle();

        assertEquals(WifiManager.WIFI_AP_STATE_DISABLED, app.getSystemService(WifiManager.class).getWifiApState());
        assertNull(shadowOf(notificationManager).getNotification(NOTIFICATION_ID));
    }
}
