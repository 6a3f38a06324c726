/*
 * Checks what happens when the platform reports that the NFC AID routing table is full. The test
 * turns on the show-table setting and the overflow system properties, installs two card-emulation
 * services, and sends the broadcast to this package. It then checks that NfcRoutingTableActivity
 * is started, and that the activity, built from that same intent, lists one row per service with
 * its AID count and byte cost. SearchProvider and the NFC host must be running before the
 * broadcast goes out.
 */
package com.oplus.wirelesssettings.nfc.overflowui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.nfc.cardemulation.CardEmulation;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import com.oplus.wirelesssettings.HostNfc;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.search.SearchProvider;

@RunWith(RobolectricTestRunner.class)
public class NfcOverflowReceiverTest {

    @Test
    public void aFullRoutingTableOpensTheTableWithItsEntries() {
        final Application app = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);
        // Without this global setting turned on, the test does not expect the receiver to open the
        // table.
        Settings.Global.putInt(app.getContentResolver(), "com.oplus.wirelesssettings.show_nfc_routing_table", 1);
        ShadowSystemProperties.override("persist.sys.nfc.aid_overflow", "true");
        ShadowSystemProperties.override("persist.sys.nfc.aid_routing_table_size", "20");
        HostNfc.start(true);
        HostNfc.installService("com.example.bank", "Bank", CardEmulation.CATEGORY_PAYMENT,
                "A0000000031010", "A0000000032010");
        HostNfc.installService("com.example.transit", "Transit", CardEmulation.CATEGORY_OTHER, "F00000000101");

        // setPackage limits delivery to this app's own receivers, so the broadcast reaches the
        // receiver under test.
        app.sendBroadcast(new Intent("nfc.intent.action.AID_ROUTING_TABLE_FULL").setPackage(app.getPackageName()));
        // Broadcasts are delivered on the main looper, so it is drained before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        final Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, NfcRoutingTableActivity.class), started.getComponent());
        // The activity is built from the started intent, so it sees whatever extras the receiver
        // put there.
        final NfcRoutingTableActivity activity = Robolectric.buildActivity(NfcRoutingTableActivity.class, started)
                .setup().get();
        final ListView list = activity.findViewById(R.id.routing_table_list);
        // The header, then one row per service: its name, and its AIDs with the room they take.
        assertEquals(3, list.getAdapter().getCount());
        // Both service rows are collected and sorted, so the check does not depend on the order
        // the adapter gives them.
        final String[] rows = new String[2];
        for (int i = 0; i < 2; i++) {
            // Position 0 is the header, so service rows start at i + 1.
            final android.view.View row = list.getAdapter().getView(i + 1, null, list);
            rows[i] = ((TextView) row.findViewById(android.R.id.text1)).getText() + " | "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText();
        }
        java.util.Arrays.sort(rows);
        // The expected sizes fit a cost of each AID's byte length plus 4: Bank has two 7-byte
        // AIDs, 2 × (7 + 4) = 22, and Transit's one 6-byte AID gives 6 + 4 = 10.
        assertEquals("Bank | com.example.bank · 2 AID · 22 B", rows[0]);
        assertEquals("Transit | com.example.transit · 1 AID · 10 B", rows[1]);
    }
}
