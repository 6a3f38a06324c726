/*
 * Robolectric tests drive SavedWlanActivity against the shadow WifiManager. Networks are saved
 * through the platform API, the activity is built, and the tests check the list rows and stored
 * configurations after forgetting two selected networks and after an airplane-mode toggle.
 * settle() drains every looper so queued loading has finished before views are read, and
 * rowTitles() lays the list out so its child rows exist.
 */
package com.oplus.wirelesssettings.wifi.savedaccesspoints2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.dependent.ViewModelFactory;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import wifi.DeviceCapability;

@RunWith(RobolectricTestRunner.class)
public class SavedWlanActivityTest {

    /**
     * Runs before each test, so neither static holder is reused when the next test builds the
     * activity.
     */
    @Before
    public void setUp() {
        // Each test is a new process: no process-wide holder keeps an earlier test's Application.
        ReflectionHelpers.setStaticField(DeviceCapability.class, "wifiManager", null);
        ReflectionHelpers.setStaticField(ViewModelFactory.class, "instance", null);
    }

    @Test
    public void forgettingTwoSelectedNetworksRemovesThemFromWifiManager() {
        HostProviders.start(SearchProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        // Wi-Fi is switched on before the networks are added and before the activity reads them.
        wifiManager.setWifiEnabled(true);
        for (String ssid : new String[] {"Cafe", "Home", "Office"}) {
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration keeps the SSID in quotes. The final asserts expect
            // getConfiguredNetworks to return the quoted form and the rows to show it without
            // quotes.
            config.SSID = "\"" + ssid + "\"";
            config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_PSK);
            // An ASCII passphrase is given in quotes, just like the SSID.
            config.preSharedKey = "\"password1\"";
            wifiManager.addNetwork(config);
        }

        // setup() takes the activity through create, start, resume and visible. settle() then lets
        // queued loading fill the list before the rows are read.
        SavedWlanActivity activity = Robolectric.buildActivity(SavedWlanActivity.class).setup().get();
        settle();
        ListView list = activity.findViewById(ResourceIds2.listView);
        // The rows come back in the order the networks were added: Cafe, Home, Office.
        assertEquals(List.of("Cafe", "Home", "Office"), rowTitles(list));

        // Edit from the toolbar, tick the first and last rows, then delete from the bottom bar.
        Toolbar toolbar = activity.findViewById(ResourceIds2.toolbar);
        // performIdentifierAction returns true only when the item is handled, so this checks that
        // the edit action ran.
        assertTrue(toolbar.getMenu().performIdentifierAction(ResourceIds2.edit, 0));
        settle();
        // In edit mode a click ticks the row. Positions 0 and 2 are Cafe and Office, which leaves
        // Home unticked.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        BottomNavigationView bar = activity.findViewById(ResourceIds2.navigationView);
        bar.getMenu().performIdentifierAction(ResourceIds2.editItem, 0);
        // The delete action opens a confirmation dialog. The test confirms it through the neutral
        // button, and the later asserts expect the removal to follow from that.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        // The platform announces the changed list, as it does after every removal.
        context.sendBroadcast(new Intent(WifiManager.CONFIGURED_NETWORKS_CHANGED_ACTION));
        // The activity rereads the saved networks after the broadcast, so the rows can be compared
        // with what WifiManager now holds.
        settle();

        List<String> left = new ArrayList<>();
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            left.add(config.SSID);
        }
        // Only Home is left, in quoted form in WifiManager and unquoted in the single remaining
        // row.
        assertEquals(List.of("\"Home\""), left);
        assertEquals(List.of("Home"), rowTitles(list));
    }

    @Test
    public void theEmptyTextGoesAwayWhenWlanIsBackWithSavedNetworks() {
        // One open network is saved, so with airplane mode off the list has a row to show.
        HostProviders.start(SearchProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"Home\"";
        config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_OPEN);
        context.getSystemService(WifiManager.class).addNetwork(config);
        ActivityController<SavedWlanActivity> controller = Robolectric.buildActivity(SavedWlanActivity.class).setup();
        settle();
        // Airplane mode hides the list behind the "WLAN unavailable" text, until a resume without it.
        for (int airplane : new int[] {1, 0}) {
            Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, airplane);
            controller.pause().resume();
        }
        // After the last resume without airplane mode, the list is shown again and the content
        // view is gone.
        assertEquals(View.VISIBLE, controller.get().findViewById(ResourceIds2.listView).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(ResourceIds2.contentView).getVisibility());
    }

    /** Runs what the tracker's thread and the main thread have queued until both are idle. */
    private static void settle() {
        // Work run on one looper can post more work to another. So a fixed five rounds are made,
        // each draining the background loopers first and the main looper last.
        for (int i = 0; i < 5; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> rowTitles(ListView list) {
        // ListView creates its child views only during layout, so without this getChildCount would
        // be 0. measure(0, 0) passes unspecified specs, and the 1080×2400 box is large enough for
        // the three rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2400);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's title view holds the unquoted SSID.
            titles.add(((TextView) list.getChildAt(i).findViewById(ResourceIds2.itemTitle)).getText().toString());
        }
        return titles;
    }
}
