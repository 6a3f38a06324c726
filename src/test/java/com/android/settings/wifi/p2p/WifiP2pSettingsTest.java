package com.android.settings.wifi.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pGroupList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import androidx.preference.PreferenceGroup;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiP2pSettingsTest.HostP2p.class)
public class WifiP2pSettingsTest {
    /** The host's P2P service, which Robolectric's channel cannot reach: the peers in range and the remembered groups. */
    @Implements(WifiP2pManager.class)
    public static class HostP2p extends ShadowWifiP2pManager {
        static final ArrayList<WifiP2pDevice> PEERS = new ArrayList<>();
        static final List<WifiP2pGroup> GROUPS = new ArrayList<>();
        static boolean discovering;

        private static void announce(String action) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        }

        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            discovering = true;
            announce(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        }

        @Implementation
        protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            discovering = false;
        }

        @Implementation
        protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
            listener.onPeersAvailable(new WifiP2pDeviceList(discovering ? PEERS : new ArrayList<>()));
        }

        @Implementation
        protected void requestPersistentGroupInfo(WifiP2pManager.Channel channel,
                WifiP2pManager.PersistentGroupInfoListener listener) {
            WifiP2pGroupList groups = new WifiP2pGroupList();
            GROUPS.forEach(groups::add);
            listener.onPersistentGroupInfoAvailable(groups);
        }

        @Implementation
        protected void deletePersistentGroup(WifiP2pManager.Channel channel, int netId,
                WifiP2pManager.ActionListener listener) {
            GROUPS.removeIf(group -> group.getNetworkId() == netId);
            announce(WifiP2pManager.ACTION_WIFI_P2P_PERSISTENT_GROUPS_CHANGED);
        }
    }

    @Test
    public void listsPeersAndRememberedGroupsAndForgetsAGroup() {
        WifiP2pDevice printer = new WifiP2pDevice();
        printer.deviceName = "Printer";
        printer.deviceAddress = "02:11:22:33:44:55";
        HostP2p.PEERS.add(printer);
        WifiP2pGroup tv = new WifiP2pGroup();
        tv.setNetworkName("DIRECT-ab-TV");
        tv.setNetworkId(3);
        HostP2p.GROUPS.add(tv);
        HostProviders.start(SearchProvider.class);
        WifiP2pSettings page = HostRouter.open(new Intent("android.settings.WIFI_P2P_SETTINGS"));
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceGroup peers = page.findPreference("p2p_peer_devices");
        PreferenceGroup groups = page.findPreference("p2p_persistent_group");
        assertEquals(1, peers.getPreferenceCount());
        assertEquals("Printer", peers.getPreference(0).getTitle().toString());
        assertEquals("DIRECT-ab-TV", groups.getPreference(0).getTitle().toString());

        groups.getPreference(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HostP2p.GROUPS.isEmpty());
        assertEquals(0, groups.getPreferenceCount());
    }
}
