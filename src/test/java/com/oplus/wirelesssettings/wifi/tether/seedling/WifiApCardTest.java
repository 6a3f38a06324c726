/*
 * Starts the app as its :seed process with the seedling features turned on, then drives the
 * hotspot card through its content providers. The card follows the hotspot state, switches the AP
 * on and off, shows a connected-client count, and resends its START intent when job 1002 runs. Job
 * 1001 restores the whitelist flag. Card updates arrive asynchronously, so checks on card data go
 * through await.
 */
package com.oplus.wirelesssettings.wifi.tether.seedling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;

import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum;
import com.oplus.pantanal.seedling.util.SeedlingTool;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.wifi.tether.seedling.job.CardJobService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WifiApCardTest {
    /**
     * One Application, resolver and WifiManager serve the whole test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final WifiManager wifiManager = app.getSystemService(WifiManager.class);

    @Test
    public void seedProcessSetsUpTheCardWhichFollowsTheHotspotAndTurnsItOnAndOff() throws Exception {
        // The card host shows seedling cards and takes the system's seedling intents.
        shadowOf(app.getPackageManager()).setSystemFeature(SeedlingTool.FEATURE_SEEDLING_CARD, true);
        shadowOf(app.getPackageManager()).setSystemFeature(SeedlingTool.FEATURE_SYSTEM_SEND_INTENT, true);
        // The :seed process starts; its card manager sets up once the support check answers.
        ShadowApplication.setProcessName("com.oplus.wirelesssettings:seed");
        WirelessSettingsApp seed = new WirelessSettingsApp();
        shadowOf(seed).callAttach(app.getBaseContext());
        seed.onCreate();
        app.sendBroadcast(new Intent("com.oplus.wirelesssettings.action.REFRESH_SEED"));
        // Set-up is complete once the whitelist flag is 1 and job 1001 is pending.
        await(() -> Settings.Global.getInt(resolver, "seed_whitelist", 0) == 1);
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(1001));

        HostProviders.start(WifiApCardWidgetProvider.class);
        HostProviders.start(WifiApSeedProvider.class);
        Bundle card = new Bundle();
        // The id under which cardData() later reads the card's JSON.
        card.putString("seedlingCardId", "hotspot");
        callCard("onUpdateData", card);
        assertEquals(app.getString(R.string.ASSIGNMENT_OFF), cardData().getString("wifi_ap_state"));

        // The AP switches at once, as the immediate assert shows, but the card text only catches
        // up after background work.
        callCard("switchButtonOnClick", null);
        assertEquals(WifiManager.WIFI_AP_STATE_ENABLED, wifiManager.getWifiApState());
        await(() -> app.getString(R.string.ASSIGNMENT_ON).equals(cardData().optString("wifi_ap_state")));
        assertEquals("assets/images/wifi_ap_switch_open.svg", cardData().getString("wifi_ap_swith"));

        Bundle count = new Bundle();
        count.putInt("ap_count", 2);
        // The provider reports success in the "result" key of the bundle it returns.
        assertTrue(resolver.call(Uri.parse("content://com.oplus.wirelesssettings.WifiApSeedProvider"),
                "setWifiApConnectCount", null, count).getBoolean("result"));
        // getQuantityString picks the plural form for 2 and formats 2 into it.
        String connected = app.getResources().getQuantityString(R.plurals.ap_summary_connected, 2, 2);
        await(() -> connected.equals(cardData().optString("wifi_ap_state")));

        // Clients make the card start its business; job 1002 sends that seedling intent again.
        await(() -> starts() == 1);
        // That START carries the card's texts for the clients, not those from before they came.
        assertEquals(connected, SeedlingTool.getSentIntents().stream()
                .filter(i -> i.getFlag() == SeedlingIntentFlagEnum.START).findFirst().get()
                .getData().getString("wifi_ap_state"));
        // The service is created directly, and each job is run by calling onStartJob with
        // hand-built parameters.
        CardJobService jobs = Robolectric.buildService(CardJobService.class).create().get();
        jobs.onStartJob(params(1002));
        await(() -> starts() == 2);
        // Job 1001 renews the seed process's whitelist flag.
        Settings.Global.putInt(resolver, "seed_whitelist", 0);
        jobs.onStartJob(params(1001));
        assertEquals(1, Settings.Global.getInt(resolver, "seed_whitelist", 0));

        callCard("switchButtonOnClick", null);
        // A second click turns the AP off again, and the card switches to the closed image.
        assertEquals(WifiManager.WIFI_AP_STATE_DISABLED, wifiManager.getWifiApState());
        await(() -> app.getString(R.string.ASSIGNMENT_OFF).equals(cardData().optString("wifi_ap_state")));
        assertEquals("assets/images/wifi_ap_switch_close.svg", cardData().getString("wifi_ap_swith"));
    }

    private void callCard(String method, Bundle extras) {
        // Calls the card provider's method and then idles the main looper so posted work runs.
        resolver.call(Uri.parse("content://com.oplus.wirelesssettings.WifiApCardWidgetProvider"), method, null, extras);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long starts() {
        // Counts the START-flagged seedling intents sent so far.
        return SeedlingTool.getSentIntents().stream().filter(i -> i.getFlag() == SeedlingIntentFlagEnum.START).count();
    }

    private static JSONObject cardData() {
        // Returns an empty object before any data exists, so optString gives an empty string
        // rather than failing inside await.
        JSONObject data = SeedlingTool.getCardData("hotspot");
        return data == null ? new JSONObject() : data;
    }

    /** Runs the main looper until the card's background work has come back; never near the 60 s exit. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, so about 5 seconds. The loop stops as soon as the condition
        // holds.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the condition never held within the bound.
        assertTrue(done.getAsBoolean());
    }

    /** The parameters the platform hands a JobService when the job runs. */
    private static JobParameters params(int jobId) {
        // JobParameters offers no public constructor, so it is built by reflection. Only the job
        // id carries a value; the other twelve arguments are null, 0 or false.
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, jobId), ClassParameter.from(PersistableBundle.class, null),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
    }
}
