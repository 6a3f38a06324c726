/*
 * Robolectric tests for the automatic time-zone component, run with Settings.Global provisioning,
 * auto time and auto time zone switched on and the default zone set to UTC. One test checks that
 * the repeat job's minimum latency grows after it has run, and one starts the service with an
 * "mcc" extra and reads the default zone it leaves. The third sends a country-change broadcast,
 * runs the pending job with a Wi-Fi network and a simulated network fix, then waits for the zone
 * that a local TimeZoneServer returns. Singletons and the repeat counter are reset after each
 * test, and settle drains every looper so posted work finishes.
 */
package com.oplus.zensatra.timezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.oplus.zensatra.server.TimeZoneServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AutoTimeZoneTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Captured when the test instance is built, so tearDown can restore the JVM-wide default that
     * setUp replaces with UTC.
     */
    private final TimeZone hostZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        Settings.Global.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 1);
        Settings.Global.putInt(resolver, Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(resolver, Settings.Global.AUTO_TIME_ZONE, 1);
        // The UTC baseline lets a test assert "UTC" to show that no zone was set.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // With no networks registered, Wi-Fi exists only once connectWifi adds it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).clearAllNetworks();
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(hostZone);
        // The :zensatra process exits after each run (scheduleProcessExit), so its singletons
        // never outlive one; the next test is a new process.
        ReflectionHelpers.setStaticField(bribenex.AutoTimezoneManager.class, "instance", null);
        // This singleton is cleared the same way as the manager's, so the next test builds a new
        // instance.
        ReflectionHelpers.setStaticField(Class.forName("bribenex.DatabaseManager"), "instance", null);
        // Setting the count back to 0 makes the first scheduleNextRepeat in a test give the first
        // delay, 300000 ms.
        ReflectionHelpers.setStaticField(JobSchedulerService.class, "sRepeatCount", 0);
    }

    @Test
    public void eachRepeatJobWaitsTheNextLongerDelay() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // With the count at 0, job 1200 waits 300000 ms (5 minutes).
        JobSchedulerService.scheduleNextRepeat(app);
        assertEquals(300000, scheduler.getPendingJob(1200).getMinLatencyMillis());
        // After the job has run once through onStartJob, the next scheduleNextRepeat gives 900000
        // ms (15 minutes).
        Robolectric.buildService(JobSchedulerService.class).create().get()
                .onStartJob(params(scheduler.getPendingJob(1200), null));
        JobSchedulerService.scheduleNextRepeat(app);
        assertEquals(900000, scheduler.getPendingJob(1200).getMinLatencyMillis());
    }

    @Test
    public void serviceSetsTheTableZoneOfASingleZoneCodeAndLeavesAnUnknownCode() {
        // The test expects "999" to leave the UTC baseline untouched and "440" to set Asia/Tokyo.
        startService("999");
        assertEquals("UTC", TimeZone.getDefault().getID());

        startService("440");
        assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
    }

    @Test
    public void severalZoneCodeWaitsForWifiThenTheJobSetsTheServersZoneForTheLocation() throws Exception {
        // The component reaches this local server through the URL stored under the Settings.Global
        // key below.
        TimeZoneServer server = TimeZoneServer.start("YOUR_APP_ID", "YOUR_APP_KEY");
        try {
            Settings.Global.putString(resolver, "com.oplus.zensatra.timezone_url", server.url());
            shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("310260");
            // After the broadcast settles, the zone is still UTC and job 1201 is pending, so the
            // component is waiting for a network.
            app.sendBroadcast(new Intent("oplus.intent.action.MCC_CHANGE"));
            settle();
            assertEquals("UTC", TimeZone.getDefault().getID());
            JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1201);
            assertNotNull(job);

            Network wifi = connectWifi();
            LocationManager lm = app.getSystemService(LocationManager.class);
            shadowOf(lm).setLocationEnabled(true);
            shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            // Location and the network provider are enabled first, so the job started with the
            // Wi-Fi network can ask for a fix.
            Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(params(job, wifi));
            settle();
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(39.74);
            fix.setLongitude(-104.99);
            fix.setTime(System.currentTimeMillis());
            // The fix at 39.74, -104.99 is delivered when the main looper idles.
            shadowOf(lm).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();

            // The zone is set outside the Robolectric loopers, so the test polls real time every
            // 20 ms for up to 10000 ms before it asserts.
            long end = System.currentTimeMillis() + 10000;
            while (!"America/Denver".equals(TimeZone.getDefault().getID()) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals("America/Denver", TimeZone.getDefault().getID());
        } finally {
            // In finally, so the server stops even when an assertion fails.
            server.stop();
        }
    }

    private void startService(String mcc) {
        // create, then startCommand with flags 0 and startId 1, runs onStartCommand with the "mcc"
        // extra.
        Robolectric.buildService(AutoTimeZoneService.class, new Intent().putExtra("mcc", mcc))
                .create().startCommand(0, 1);
        settle();
    }

    /** Lets the 1 s debounce pass and every thread run what is due, never reaching the 5 s exit. */
    private static void settle() {
        // Runs work that is already due, moves the main clock forward 1 s, then runs twice more so
        // work posted by that work also completes.
        runDue();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        runDue();
        runDue();
    }

    private static void runDue() {
        // getAllLoopers includes background threads, so handler work off the main thread runs too.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    private Network connectWifi() {
        // A network with the Wi-Fi transport and the internet capability is registered, along with
        // a connected TYPE_WIFI NetworkInfo, so both the capability query and the legacy query
        // report Wi-Fi.
        Network network = ShadowNetwork.newInstance(1);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkCapabilities(network, caps);
        return network;
    }

    /** The parameters the platform hands a JobService when the pending job's conditions are met. */
    private static JobParameters params(JobInfo job, Network network) {
        // The constructor is hidden, so it is called by reflection. The parameter types must match
        // the running SDK's signature exactly, or the call fails. Only the job id, its extras and
        // the network carry data; the rest are null, 0 or false.
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()),
                ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, new Bundle()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, network));
    }
}
