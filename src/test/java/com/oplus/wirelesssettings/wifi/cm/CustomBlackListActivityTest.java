/*
 * Checks the hotspot blocked-client screen. CustomBlackListActivity loads blocked clients through
 * BlockedClientsViewModel on a worker and shows them as cursor rows in a ListView. The test blocks
 * two MAC addresses in the soft AP configuration and writes matching lines to a global setting. It
 * then opens the screen, selects the laptop by long press, and unblocks it through the navigation
 * bar's edit item. settle() has to follow each load so the worker's result reaches the main thread
 * before rows are read.
 */
package com.oplus.wirelesssettings.wifi.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.MacAddress;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import com.oplus.wirelesssettings.utils.DelayedTaskRunner;
import android.os.Looper;
import android.provider.Settings;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garberex.appcompat.bottomnavigation.COUINavigationView;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import wifi.DeviceCapability;

@RunWith(RobolectricTestRunner.class)
public class CustomBlackListActivityTest {
    private static final String PHONE = "aa:bb:cc:00:00:01";
    private static final String LAPTOP = "aa:bb:cc:00:00:02";

    @Test
    public void listsTheBlockedClientsAndUnblocksTheSelectedOne() {
        HostProviders.start(SearchProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = DeviceCapability.getWifiManager(app);
        wifiManager.setSoftApConfiguration(new SoftApConfiguration.Builder()
                .setSsid("Hotspot")
                .setBlockedClientList(Arrays.asList(MacAddress.fromString(LAPTOP), MacAddress.fromString(PHONE)))
                .build());
        // Each line is MAC, tab, name, tab, time, and lines are joined by newlines; column 1 of
        // each row cursor is the name.
        Settings.Global.putString(app.getContentResolver(), "wifi_ap_blocked_clients",
                LAPTOP + "\tLaptop B\t2024-01-02 09:00\n" + PHONE + "\tPhone A\t2024-01-01 10:00");

        CustomBlackListActivity activity = Robolectric.buildActivity(CustomBlackListActivity.class).setup().get();
        settle(activity);
        ListView list = activity.findViewById(ResourceIds2.listView);
        // The ListView wraps its adapter to add header or footer views, so the row adapter is
        // taken out of the wrapper.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(list.isShown());
        assertEquals(2, rows.getCount());
        assertEquals("Phone A", ((Cursor) rows.getItem(0)).getString(1));
        assertEquals("Laptop B", ((Cursor) rows.getItem(1)).getString(1));

        // A long press on the laptop's row selects it; the bar's done item unblocks it.
        assertTrue(rows.getView(1, null, list).performLongClick());
        COUINavigationView navigation = activity.findViewById(ResourceIds2.navigationView);
        assertTrue(navigation.getMenu().getItem(0).isEnabled());
        // onNavigationItemSelected is called directly with the edit item and must report it
        // handled.
        assertTrue(activity.onNavigationItemSelected(navigation.getMenu().findItem(ResourceIds2.editItem)));
        settle(activity);

        // Unblocking updates both stores: the soft AP list keeps only the phone, the global
        // setting loses the laptop's line, and the reloaded rows shrink to one.
        assertEquals(Collections.singletonList(MacAddress.fromString(PHONE)),
                wifiManager.getSoftApConfiguration().getBlockedClientList());
        String nativeList = Settings.Global.getString(app.getContentResolver(), "wifi_ap_blocked_clients");
        assertTrue(nativeList.contains(PHONE));
        assertFalse(nativeList.contains(LAPTOP));
        assertEquals(1, rows.getCount());
        assertEquals("Phone A", ((Cursor) rows.getItem(0)).getString(1));
    }

    /** Lets the view model's worker finish, then delivers its result on the main thread. */
    private static void settle(CustomBlackListActivity activity) {
        // viewModel and its DelayedTaskRunner are private, so reflection reaches the worker's
        // looper. Draining it lets the load finish, then draining the main looper delivers the
        // result to the list.
        BlockedClientsViewModel viewModel = ReflectionHelpers.getField(activity, "viewModel");
        DelayedTaskRunner worker = ReflectionHelpers.getField(viewModel, "handler");
        shadowOf(worker.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
