/*
 * Runs WirelessSettingsApp.onCreate again as if a new main process had started: each test first
 * clears the static appContext so the first-start work runs. The first test waits for the shared
 * thread pool before and after the start, then checks the upload timestamp, the statistics events
 * added by this start and the one-time settings migrations. The second test sets the export log
 * type and checks that exactly one Wi-Fi network-state listener was registered, which the
 * ListenedWifiManager shadow records.
 */
package com.oplus.wirelesssettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import com.android.settingslib.utils.ThreadUtils;

import dalrotix.StatisticsAgent;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WirelessSettingsAppTest.ListenedWifiManager.class)
public class WirelessSettingsAppTest {
    /** The Wi-Fi service, which also keeps the network-state listeners it is given. */
    @Implements(WifiManager.class)
    public static class ListenedWifiManager extends SoftApHost.ShadowSoftApWifiManager {
        /**
         * The list is static, so it gathers listeners from every onCreate in the class loader. The
         * export test checks that it is empty before its own start.
         */
        static final List<WifiManager.WifiNetworkStateChangedListener> listeners = new ArrayList<>();

        @Implementation
        protected void addWifiNetworkStateChangedListener(Executor executor,
                WifiManager.WifiNetworkStateChangedListener listener) {
            // The executor is ignored and the listener is only stored, so this shadow delivers no
            // callbacks.
            listeners.add(listener);
        }
    }

    /** Lets the work the start hands to the background finish. */
    private static void awaitBackground() throws InterruptedException {
        // The cast throws ClassCastException if ThreadUtils hands out any other kind of executor.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) ThreadUtils.getThreadExecutor();
        // getActiveCount stays 0 until a pool thread picks up a task, hence the first 200 ms wait.
        // After that the loop polls every 20 ms up to 250 times, about 5 s, and returns even if
        // work is still running.
        Thread.sleep(200);
        for (int i = 0; i < 250 && executor.getActiveCount() > 0; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void mainProcessStartUploadsStatisticsAndMigratesOperatorData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        SharedPreferences prefs = app.getSharedPreferences("com_oplusos_wirelesssettings_preference", 0);
        // Waiting first keeps work from Robolectric's own onCreate from writing the preferences
        // after they are cleared.
        awaitBackground();
        prefs.edit().clear().commit();
        Settings.System.putInt(resolver, "popup_switch_to_gprs_dialog", 2);
        Settings.Global.putInt(resolver, "wifi_sleep_policy", Settings.Global.WIFI_SLEEP_POLICY_DEFAULT);
        // Events recorded before this point are excluded, so only events from the new start are
        // examined.
        int before = StatisticsAgent.getEvents().size();

        // A new main process: its Application holds no context yet.
        ReflectionHelpers.setStaticField(WirelessSettingsApp.class, "appContext", null);
        app.onCreate();
        awaitBackground();

        // A timestamp above 0 shows that the daily upload ran.
        assertTrue(prefs.getLong("dcs_upload_timestamp", 0) > 0);
        List<String> ids = new ArrayList<>();
        for (StatisticsAgent.Event event : StatisticsAgent.getEvents().subList(before, StatisticsAgent.getEvents().size())) {
            ids.add(event.id);
        }
        // The daily upload runs to its last event, the USB share state.
        assertTrue(ids.toString(), ids.contains("2010201012") && ids.contains("201020326"));
        // The reminder bit is cleared and the switch bit set; sleep policy becomes "never".
        assertEquals(1, Settings.System.getInt(resolver, "popup_switch_to_gprs_dialog", -1));
        assertEquals(Settings.Global.WIFI_SLEEP_POLICY_NEVER, Settings.Global.getInt(resolver, "wifi_sleep_policy", -1));
        assertTrue(prefs.getBoolean("key_done_flag_deprecated", false));
    }

    @Test
    public void exportBuildStartWatchesWifiConnectResults() {
        Application app = RuntimeEnvironment.getApplication();
        // No listener may exist before the export start, otherwise the count of 1 below would
        // prove nothing.
        assertTrue(ListenedWifiManager.listeners.isEmpty());

        // The build variant the host hands in names an export build.
        CommonAppHolder.setLogType("export");
        // expVersion is cleared here and again in finally, so neither this start nor a later test
        // keeps a value left over from another log type.
        ReflectionHelpers.setStaticField(FeatureOption.class, "expVersion", null);
        ReflectionHelpers.setStaticField(WirelessSettingsApp.class, "appContext", null);
        try {
            app.onCreate();
            assertEquals(1, ListenedWifiManager.listeners.size());
        } finally {
            CommonAppHolder.setLogType(null);
            ReflectionHelpers.setStaticField(FeatureOption.class, "expVersion", null);
        }
    }
}
