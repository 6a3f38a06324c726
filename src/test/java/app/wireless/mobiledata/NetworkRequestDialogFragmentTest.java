/*
 * Tests the page that answers an app's network request, opened through SettingsActivity with the
 * network-request action. The nested shadow keeps the match callback and executor that the page
 * registers, and openMatching plays the service's side through them. It hands over a
 * user-selection callback that records a pick or a rejection in this test's fields, then reports
 * one scan result as the only match. The page must list just that network. Picking it reports the
 * selection and finishes the activity, while destroying the activity with no pick rejects the
 * request and unregisters the callback.
 */
package app.wireless.mobiledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import androidx.preference.PreferenceGroup;

import com.android.settings.SettingsActivity;
import com.oplus.wirelesssettings.HostLooper;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.HostWifiManager;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkRequestDialogFragmentTest.HostNetworkRequest.class)
public class NetworkRequestDialogFragmentTest {
    /** The Wi-Fi service's side of an app's network request: it holds the settings UI's match callback. */
    @Implements(WifiManager.class)
    public static class HostNetworkRequest extends ShadowWifiManager {
        /**
         * Static, so the test body reaches the latest registration without a shadow reference;
         * each new registration overwrites both fields.
         */
        static Executor executor;
        static WifiManager.NetworkRequestMatchCallback callback;

        @Implementation
        protected void registerNetworkRequestMatchCallback(Executor executor,
                WifiManager.NetworkRequestMatchCallback callback) {
            HostNetworkRequest.executor = executor;
            HostNetworkRequest.callback = callback;
        }

        @Implementation
        protected void unregisterNetworkRequestMatchCallback(WifiManager.NetworkRequestMatchCallback callback) {
            // Clears the field only when the same callback is passed, so unregistering an older
            // callback cannot drop a newer registration; the executor is left as it was.
            if (HostNetworkRequest.callback == callback) {
                HostNetworkRequest.callback = null;
            }
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written by the selection callback's select and read by the tests; it stays null until the
     * page picks a network.
     */
    private WifiConfiguration selected;
    /**
     * Set only by reject, so false after a successful pick shows that the page did not also
     * reject.
     */
    private boolean rejected;

    @Before
    public void setUp() {
        HostProviders.start(SearchProvider.class);
    }

    /** Opens the request page and, as the Wi-Fi service does, offers the scan results that match the request. */
    private ActivityController<SettingsActivity> openMatching() {
        ScanResult match = HostWifiManager.scanResult("Printer-42", "00:11:22:33:44:55", "[ESS]", -50, 2437);
        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        // HomeNet is in the scan results but is never offered as a match, so its absence from the
        // page shows that the page lists matches, not all scans.
        shadowOf(wifiManager).setScanResults(Arrays.asList(match,
                HostWifiManager.scanResult("HomeNet", "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
        Intent intent = new Intent("com.android.settings.wifi.action.NETWORK_REQUEST")
                .setClassName(context, SettingsActivity.class.getName());
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // The service's reply goes through the executor the page supplied, so the callbacks run
        // wherever the page chose.
        HostNetworkRequest.executor.execute(() -> {
            HostNetworkRequest.callback.onUserSelectionCallbackRegistration(
                    new WifiManager.NetworkRequestUserSelectionCallback() {
                        @Override
                        public void select(WifiConfiguration config) {
                            // The service connects to the pick and reports it joined.
                            selected = config;
                            // The pick is echoed back as a successful connection, after which the
                            // first test expects the activity to be finishing.
                            HostNetworkRequest.callback.onUserSelectionConnectSuccess(config);
                        }

                        @Override
                        public void reject() {
                            rejected = true;
                        }
                    });
            // Only the first scan result is reported as a match, and only after the selection
            // callback has been handed over.
            HostNetworkRequest.callback.onMatch(Collections.singletonList(match));
        });
        // The broadcast announces that scan results are ready; the page itself is then awaited in
        // screen.
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        return controller;
    }

    /** The page once the match is shown: the matching network listed, the others left out. */
    private static PreferenceGroup screen(ActivityController<SettingsActivity> controller, String match)
            throws InterruptedException {
        // The fragment is read from the activity's container and cast, so a different fragment
        // there throws a ClassCastException.
        NetworkRequestDialogFragment fragment = (NetworkRequestDialogFragment) controller.get()
                .getSupportFragmentManager().findFragmentById(ResourceIds2.fragmentContainer);
        PreferenceGroup screen = fragment.getPreferenceScreen();
        // Waits for both conditions together, the match present and HomeNet absent, so a page
        // still showing every scan result does not pass.
        HostLooper.runUntil(() -> HostRouter.find(screen, match) != null && HostRouter.find(screen, "HomeNet") == null);
        return screen;
    }

    @Test
    public void listsOnlyTheMatchingNetworkAndPicksIt() throws Exception {
        ActivityController<SettingsActivity> controller = openMatching();
        PreferenceGroup screen = screen(controller, "Printer-42");
        assertNull(HostRouter.find(screen, "HomeNet"));
        // Nothing is selected until the row is tapped.
        assertNull(selected);

        HostRouter.find(screen, "Printer-42").performClick();
        assertEquals("\"Printer-42\"", selected.SSID);
        // A successful pick finishes the activity; the controller is then torn down so the test
        // can check that destruction did not also reject.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertFalse(rejected);
    }

    @Test
    public void leavingWithoutAPickRejectsTheRequest() throws Exception {
        ActivityController<SettingsActivity> controller = openMatching();
        screen(controller, "Printer-42");
        // Destroying with no pick must both call reject and unregister, and the shadow records the
        // unregister by nulling callback.
        controller.pause().stop().destroy();
        assertTrue(rejected);
        assertNull(selected);
        assertNull(HostNetworkRequest.callback);
    }
}
