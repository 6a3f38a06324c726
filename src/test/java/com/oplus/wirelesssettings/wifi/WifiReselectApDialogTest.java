/*
 * Checks that WifiReselectApDialog shows its title string, and that the positive button opens
 * Wi-Fi settings in this app and finishes the activity. The ActivityManager shadow is given a task
 * topped by this dialog before setup() runs the lifecycle.
 */
package com.oplus.wirelesssettings.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiReselectApDialogTest {
    @Before
    public void startProcess() {
        // The platform creates the main process's providers before its activities.
        HostProviders.start(SearchProvider.class);
    }

    @Test
    public void okLeadsToWifiSettings() {
        ActivityController<WifiReselectApDialog> controller =
                Robolectric.buildActivity(WifiReselectApDialog.class);
        // controller.get() returns the instance before onCreate, so its context can build the
        // ComponentName and reach the ActivityManager shadow in time.
        WifiReselectApDialog activity = controller.get();
        // The platform lists the caller's own task, with this dialog on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, WifiReselectApDialog.class);
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        controller.setup();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(com.oplus.wirelesssettings.R.string.reselectApDialogTitle),
                title.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.WIFI_SETTINGS", started.getAction());
        // The settings intent is pinned to this app's package instead of being left for any app
        // that handles the action.
        assertEquals("com.oplus.wirelesssettings", started.getPackage());
        assertTrue(activity.isFinishing());
        // The rest of the lifecycle runs after the click, so the activity ends the test destroyed.
        controller.pause().stop().destroy();
    }
}
