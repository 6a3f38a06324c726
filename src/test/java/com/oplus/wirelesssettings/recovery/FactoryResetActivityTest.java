/*
 * Checks the wireless factory-reset screen: confirming resets Wi-Fi, P2P, Bluetooth and the mobile
 * data policy, cancelling leaves them alone, and a non-admin user never sees the dialog. setUp
 * seeds one saved Wi-Fi network, one P2P group, one bonded Bluetooth device and one mobile policy
 * for the SIM's subscriber. The three nested shadows stand in for the platform resets of those
 * services, so the test can see their results afterwards. Each test builds FactoryResetActivity,
 * which shows its confirmation dialog on setup, and then reads the services' state.
 */
package com.oplus.wirelesssettings.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.net.NetworkPolicy;
import android.net.NetworkPolicyManager;
import android.net.NetworkTemplate;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.os.UserManager;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.oplus.wirelesssettings.HostLooper;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.search.SearchProvider;

import wifi.DeviceCapability;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FactoryResetActivityTest.HostBluetoothAdapter.class,
        FactoryResetActivityTest.HostP2p.class, FactoryResetActivityTest.HostNetworkPolicy.class})
public class FactoryResetActivityTest {
    /** The adapter's reset unpairs every device, as the platform's does. */
    @Implements(BluetoothAdapter.class)
    public static class HostBluetoothAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean factoryReset() {
            setBondedDevices(Collections.emptySet());
            return true;
        }
    }

    /** The P2P reset forgets every group. */
    @Implements(WifiP2pManager.class)
    public static class HostP2p extends ShadowWifiP2pManager {
        @Implementation
        protected void factoryReset(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            // Emptying the shared static group map leaves no group to report, so a later
            // requestGroupInfo call hands the listener null. The channel and listener are not
            // used, so the listener is never called.
            ReflectionHelpers.<Map<?, ?>>getStaticField(ShadowWifiP2pManager.class, "p2pGroupmap").clear();
        }
    }

    /** The policy service's data: the policies, and the reset that lifts a subscriber's mobile limit. */
    @Implements(NetworkPolicyManager.class)
    public static class HostNetworkPolicy {
        /**
         * The list is static and mutable, so all instances share it and it lasts between tests;
         * setNetworkPolicies replaces its contents rather than adding to them.
         */
        static final List<NetworkPolicy> POLICIES = new ArrayList<>();

        @Implementation
        protected void setNetworkPolicies(NetworkPolicy[] policies) {
            POLICIES.clear();
            Collections.addAll(POLICIES, policies);
        }

        @Implementation
        protected NetworkPolicy[] getNetworkPolicies() {
            // Returns the same policy objects that are stored, so changes made by factoryReset
            // show in later reads.
            return POLICIES.toArray(new NetworkPolicy[0]);
        }

        @Implementation
        protected void factoryReset(String subscriber) {
            for (NetworkPolicy policy : POLICIES) {
                if (policy.template.matchesSubscriberId(subscriber)) {
                    policy.limitBytes = NetworkPolicy.LIMIT_DISABLED;
                }
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private WifiManager wifi;
    private WifiP2pManager p2p;
    private WifiP2pManager.Channel channel;
    private NetworkPolicyManager policies;

    @Before
    public void setUp() {
        // Points the app's static context at this test's application, so nothing left from an
        // earlier test is used.
        ReflectionHelpers.setStaticField(WirelessSettingsApp.class, "appContext", app);
        HostProviders.start(SearchProvider.class);
        // Clears DeviceCapability's static wifiManager field before each test, like appContext
        // above, so state from an earlier test does not carry over.
        ReflectionHelpers.setStaticField(DeviceCapability.class, "wifiManager", null);
        wifi = app.getSystemService(WifiManager.class);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        wifi.addNetwork(home);
        p2p = app.getSystemService(WifiP2pManager.class);
        // The channel is kept so that the group set here and the group query in the confirm test
        // use the same channel.
        channel = p2p.initialize(app, Looper.getMainLooper(), null);
        ((HostP2p) shadowOf(p2p)).setGroupInfo(channel, new WifiP2pGroup());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Set.of(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        // The same subscriber ID is used in the policy template below, so the reset's subscriber
        // matches that policy.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("310260000000001");
        policies = app.getSystemService(NetworkPolicyManager.class);
        NetworkTemplate mobile = new NetworkTemplate.Builder(NetworkTemplate.MATCH_MOBILE)
                .setSubscriberIds(Set.of("310260000000001")).build();
        // The arguments are the template, cycle day 1, time zone UTC, a 1000-byte warning and a
        // 2000-byte limit, metered. The cancel test expects the 2000 limit to survive.
        policies.setNetworkPolicies(new NetworkPolicy[] {
                new NetworkPolicy(mobile, 1, "UTC", 1000L, 2000L, true)});
    }

    private AlertDialog confirmDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmingResetsWifiP2pBluetoothAndMobilePolicy() throws Exception {
        FactoryResetActivity activity = Robolectric.buildActivity(FactoryResetActivity.class).setup().get();
        // On this dialog the neutral button is the one that confirms the reset.
        confirmDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Waits until the activity is finishing, because the service checks below come only after
        // that.
        HostLooper.runUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        // The slot starts non-null, so the assertNull below shows that the listener ran and was
        // given null.
        WifiP2pGroup[] group = {new WifiP2pGroup()};
        p2p.requestGroupInfo(channel, info -> group[0] = info);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(group[0]);
        assertTrue(BluetoothAdapter.getDefaultAdapter().getBondedDevices().isEmpty());
        assertEquals(NetworkPolicy.LIMIT_DISABLED, policies.getNetworkPolicies()[0].limitBytes);
    }

    @Test
    public void aNonAdminUserGetsNoReset() {
        shadowOf(app.getSystemService(UserManager.class)).setIsAdminUser(false);
        // With no admin rights, setup already finishes the activity and no dialog is ever created.
        FactoryResetActivity activity = Robolectric.buildActivity(FactoryResetActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancellingChangesNothing() {
        FactoryResetActivity activity = Robolectric.buildActivity(FactoryResetActivity.class).setup().get();
        // The negative button cancels, and the counts below must still match what setUp created.
        confirmDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, wifi.getConfiguredNetworks().size());
        assertEquals(1, BluetoothAdapter.getDefaultAdapter().getBondedDevices().size());
        assertEquals(2000L, policies.getNetworkPolicies()[0].limitBytes);
    }
}
