/*
 * Fills the static HostP2p peer and group lists, then opens the Wi-Fi Direct page. It checks that
 * the page lists the peer under p2p_peer_devices and the remembered group under
 * p2p_persistent_group. Clicking the group must forget it, emptying both HostP2p.GROUPS and the
 * preference group.
 */
package com.android.settings.wifi.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Looper;

import androidx.preference.PreferenceGroup;

import com.oplus.wirelesssettings.HostP2p;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiP2pSettingsTest {
    @Test
    public void listsPeersAndRememberedGroupsAndForgetsAGroup() {
        WifiP2pDevice printer = new WifiP2pDevice();
        printer.deviceName = "Printer";
        printer.deviceAddress = "02:11:22:33:44:55";
        // The lists are filled before the page opens, and the looper is idled after opening, so
        // the page's first load sees one peer and one group.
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

        // A single click on the group row goes straight to forgetting it, with no confirmation
        // step in this flow.
        groups.getPreference(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HostP2p.GROUPS.isEmpty());
        assertEquals(0, groups.getPreferenceCount());
    }
}
