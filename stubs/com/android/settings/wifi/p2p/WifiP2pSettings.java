// Stand-in for AOSP Settings' WifiP2pSettings: the WLAN Direct page, listing peers found by WifiP2pManager and the remembered groups, which can be forgotten.
package com.android.settings.wifi.p2p;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import com.android.settings.SettingsPreferenceFragment;
import com.oplus.wirelesssettings.R;

@SuppressLint("MissingPermission")
public class WifiP2pSettings extends SettingsPreferenceFragment {
    private WifiP2pManager mWifiP2pManager;
    private WifiP2pManager.Channel mChannel;
    private PreferenceCategory mPeers;
    private PreferenceCategory mGroups;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(intent.getAction())) {
                mWifiP2pManager.requestPeers(mChannel, peers -> {
                    mPeers.removeAll();
                    for (WifiP2pDevice device : peers.getDeviceList()) {
                        Preference preference = new Preference(getPrefContext());
                        preference.setTitle(device.deviceName.isEmpty() ? device.deviceAddress : device.deviceName);
                        // A tap always connects with a default config; the AOSP page instead
                        // disconnects or cancels the invitation when the peer is already connected
                        // or invited.
                        preference.setOnPreferenceClickListener(p -> {
                            WifiP2pConfig config = new WifiP2pConfig();
                            config.deviceAddress = device.deviceAddress;
                            mWifiP2pManager.connect(mChannel, config, null);
                            return true;
                        });
                        mPeers.addPreference(preference);
                    }
                });
            } else {
                mWifiP2pManager.requestPersistentGroupInfo(mChannel, groups -> {
                    mGroups.removeAll();
                    for (WifiP2pGroup group : groups.getGroupList()) {
                        mGroups.addPreference(new WifiP2pPersistentGroup(getPrefContext(), group));
                    }
                });
            }
        }
    };

    @Override
    public int getMetricsCategory() {
        return 109;
    }

    @Override
    protected int getPreferenceScreenResId() {
        return R.xml.wifi_p2p_settings;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        final PreferenceScreen screen = getPreferenceScreen();
        // Only the peer and remembered-group categories are built; the AOSP page also shows an
        // entry for this device.
        mPeers = new PreferenceCategory(getPrefContext());
        mPeers.setKey("p2p_peer_devices");
        mGroups = new PreferenceCategory(getPrefContext());
        mGroups.setKey("p2p_persistent_group");
        screen.addPreference(mPeers);
        screen.addPreference(mGroups);
        mWifiP2pManager = requireContext().getSystemService(WifiP2pManager.class);
        if (mWifiP2pManager != null) {
            mChannel = mWifiP2pManager.initialize(requireContext(), Looper.getMainLooper(), null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWifiP2pManager == null || mChannel == null) {
            return;
        }
        IntentFilter filter = new IntentFilter(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.ACTION_WIFI_P2P_PERSISTENT_GROUPS_CHANGED);
        requireContext().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        mWifiP2pManager.discoverPeers(mChannel, null);
        mReceiver.onReceive(requireContext(), new Intent(WifiP2pManager.ACTION_WIFI_P2P_PERSISTENT_GROUPS_CHANGED));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWifiP2pManager != null && mChannel != null) {
            mWifiP2pManager.stopPeerDiscovery(mChannel, null);
            requireContext().unregisterReceiver(mReceiver);
        }
    }

    /** Forgets a remembered group; the list follows the framework's broadcast. */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // A tap deletes the group at once; the AOSP page first asks for confirmation in a dialog.
        if (preference instanceof WifiP2pPersistentGroup && mWifiP2pManager != null) {
            mWifiP2pManager.deletePersistentGroup(mChannel,
                    ((WifiP2pPersistentGroup) preference).getNetworkId(), null);
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }
}
