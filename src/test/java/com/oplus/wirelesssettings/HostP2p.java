/*
 * Stands in for the P2P service with two static lists that tests fill: PEERS, the devices in
 * range, and GROUPS, the remembered groups. discoverPeers sets a discovering flag and broadcasts
 * the peers-changed action to the app's own package. A receiver that then calls requestPeers gets
 * PEERS, while stopPeerDiscovery clears the flag so later requests get an empty list.
 * deletePersistentGroup removes groups by network id and broadcasts the groups-changed action.
 */
package com.oplus.wirelesssettings;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pGroupList;
import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;
import java.util.List;

/** The host's P2P service, which Robolectric's channel cannot reach: the peers in range and the remembered groups. */
@Implements(WifiP2pManager.class)
public class HostP2p extends ShadowWifiP2pManager {
    /**
     * Static, so every manager instance shares it; nothing in this class resets it between tests.
     */
    public static final ArrayList<WifiP2pDevice> PEERS = new ArrayList<>();
    public static final List<WifiP2pGroup> GROUPS = new ArrayList<>();
    static boolean discovering;

    /**
     * setPackage limits the broadcast to the app's own receivers.
     */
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
        // Each request builds a fresh WifiP2pGroupList from GROUPS as it is at that moment.
        GROUPS.forEach(groups::add);
        listener.onPersistentGroupInfoAvailable(groups);
    }

    @Implementation
    protected void deletePersistentGroup(WifiP2pManager.Channel channel, int netId,
            WifiP2pManager.ActionListener listener) {
        // Removes every group with that id. An unknown id removes nothing but the change is still
        // broadcast.
        GROUPS.removeIf(group -> group.getNetworkId() == netId);
        announce(WifiP2pManager.ACTION_WIFI_P2P_PERSISTENT_GROUPS_CHANGED);
    }
}
