/*
 * Checks that the statistics broadcast makes the app report the setup-wizard choices stored in its
 * shared preferences. The test writes two preference values and notes how many events
 * StatisticsAgent already holds. It then broadcasts to its own package and drains the main looper.
 * Only events added after that count, with one of the two wizard ids, are checked, in order.
 */
package com.oplus.wirelesssettings.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.search.SearchProvider;

import java.util.ArrayList;
import java.util.List;

import dalrotix.StatisticsAgent;

@RunWith(RobolectricTestRunner.class)
public class OplusSetUpWizardReceiverTest {

    @Test
    public void statisticsBroadcastReportsTheRecordedWizardChoices() {
        HostProviders.start(SearchProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so both values are stored before the broadcast is
        // handled.
        app.getSharedPreferences("com_oplusos_wirelesssettings_preference", 0).edit()
                .putBoolean("is_record_wlan_next", true).putInt("is_record_wlan_forbid_skip", 2).commit();
        int before = StatisticsAgent.getEvents().size();

        // setPackage limits delivery to this app's receivers; the idle below delivers it.
        app.sendBroadcast(new Intent("oplus.intent.action.ACTIVATE_STATISTICS").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        // The app's own start may report on its background thread too; only the wizard's events count.
        List<StatisticsAgent.Event> events = new ArrayList<>();
        for (StatisticsAgent.Event event : StatisticsAgent.getEvents().subList(before, StatisticsAgent.getEvents().size())) {
            if (event.id.equals("2010201010") || event.id.equals("2010201011")) {
                events.add(event);
            }
        }
        assertEquals(2, events.size());
        assertEquals("2010201010", events.get(0).id);
        assertEquals("2010201011", events.get(1).id);
        // The int 2 stored under is_record_wlan_forbid_skip reaches the second event as the string
        // "2".
        assertEquals("2", events.get(1).values.get("forbid_skip_type"));
    }
}
