/*
 * Keeps one background HandlerThread per instance and runs every soft AP read, write, and
 * client-list build on it through a DelayedTaskRunner. Results go out through postValue, so
 * main-thread observers receive the configuration and the connected-client list. Blocking a client
 * and setting the client limit each read the current configuration, change one part, and write it
 * back. onTetheredClientsChanged and setApState are the entry points for client and state updates,
 * and onCleared stops the thread.
 */
package com.oplus.wirelesssettings.wifi.cm;

import wifi.DeviceCapability;

import android.app.Application;
import android.net.MacAddress;
import android.net.TetheredClient;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.provider.Settings;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.oplus.wirelesssettings.api.WifiManagerNative;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.utils.DelayedTaskRunner;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.tether.TetherUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import oplus.net.wifi.HotspotClient;

public class WifiApConnectivityViewModel extends AndroidViewModel {
    private static final String logTag = ("WS_WLAN_" + WifiApConnectivityViewModel.class.getSimpleName());
    private final MutableLiveData<List<HotspotClient>> clientsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> apStateLiveData = new MutableLiveData<>();
    private DelayedTaskRunner workHandler;
    private WifiManager wifiManager;

    /**
     * Each instance starts its own thread, whose looper backs workHandler until onCleared quits
     * it.
     */
    public WifiApConnectivityViewModel(Application app) {
        super(app);
        HandlerThread handlerThread = new HandlerThread(logTag);
        handlerThread.start();
        this.workHandler = new DelayedTaskRunner(handlerThread.getLooper());
        this.wifiManager = DeviceCapability.getWifiManager(app);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        WirelessLogUtils.logDebugIfEnabled(logTag, "onCleared..");
        // The looper is quit and pending tasks are removed, so queued configuration work does not
        // run after the view model is cleared.
        DelayedTaskRunner weakHandler = this.workHandler;
        if (weakHandler != null) {
            weakHandler.getLooper().quit();
            this.workHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Ignored when there is no WifiManager or the client is null; otherwise the block runs on the
     * worker thread.
     */
    void blockClient(final HotspotClient client) {
        if (this.wifiManager != null && client != null) {
            this.workHandler.post(new Runnable() {

                public final void run() {
                    WifiApConnectivityViewModel.this.applyBlockedClient(client);
                }
            });
        }
    }

    MutableLiveData<List<HotspotClient>> getConnectedClientsLiveData() {
        return this.clientsLiveData;
    }

    private final MutableLiveData<SoftApConfiguration> softApConfigLiveData = new MutableLiveData<>();

    MutableLiveData<SoftApConfiguration> getSoftApConfigLiveData() {
        return this.softApConfigLiveData;
    }

    /**
     * The result arrives through softApConfigLiveData, not as a return value.
     */
    void refreshSoftApConfig() {
        WirelessLogUtils.logDebugIfEnabled(logTag, "get soft ap configuration");
        this.workHandler.post(new Runnable() {

            public final void run() {
                WifiApConnectivityViewModel.this.loadSoftApConfig();
            }
        });
    }

    /**
     * A null collection is ignored; the collection is read later on the worker thread.
     */
    void onTetheredClientsChanged(final Collection<TetheredClient> clients) {
        if (clients != null) {
            this.workHandler.post(new Runnable() {

                public final void run() {
                    WifiApConnectivityViewModel.this.updateConnectedClients(clients);
                }
            });
        }
    }

    void setMaxClients(final int maxClients) {
        if (this.wifiManager != null) {
            this.workHandler.post(new Runnable() {

                public final void run() {
                    WifiApConnectivityViewModel.this.applyMaxClients(maxClients);
                }
            });
        }
    }

    void setApState(int state) {
        // For state 11 the client list is cleared before the state is posted, so the page drops
        // its rows.
        if (state == 11) {
            this.clientsLiveData.postValue(Collections.emptyList());
        }
        this.apStateLiveData.postValue(state);
    }

    private void loadSoftApConfig() {
        if (this.wifiManager != null) {
            SoftApConfiguration softApConfig = this.wifiManager.getSoftApConfiguration();
            this.softApConfigLiveData.postValue(softApConfig);
        }
    }

    /**
     * Matches by MAC string against the native list and returns that entry's connection time; it
     * returns an empty string when the list is null or nothing matches.
     */
    private String findConnectionTime(TetheredClient client, List<HotspotClient> connectedClientsList) {
        String connectedTime = "";
        if (connectedClientsList == null) {
            return "";
        }
        Iterator<HotspotClient> it = connectedClientsList.iterator();
        while (true) {
            if (it.hasNext()) {
                HotspotClient connectedClient = it.next();
                if (Objects.equals(connectedClient.deviceAddress, client.getMacAddress().toString())) {
                    connectedTime = connectedClient.conTime;
                    break;
                }
            } else {
                break;
            }
        }
        return connectedTime;
    }

    /**
     * Keeps only tethered clients of type 0 and builds each HotspotClient from its MAC, the
     * hostname of its first address, and the connection time found in the native list; for example
     * a client with no addresses gets a null name, which the page shows as an unknown device.
     */
    private void updateConnectedClients(Collection<TetheredClient> clients) {
        List<HotspotClient> tClient = WifiManagerNative.getConnectedHotspotClients();
        if (WirelessLogUtils.isQeAssertEnabled() && FeatureOption.isNeverSupported()) {
            for (HotspotClient t1 : tClient) {
                WirelessLogUtils.logDebugIfEnabled(logTag, "update conn query list: :" + WirelessLogUtils.maskIfEnabled(t1.name) + "," + WirelessLogUtils.maskIfEnabled(t1.deviceAddress));
            }
        }
        ArrayList<HotspotClient> results = new ArrayList<>();
        WirelessLogUtils.logDebugIfEnabled(logTag, "updateConnClientsChanged clients size = " + clients.size());
        for (TetheredClient client : clients) {
            if (client.getTetheringType() == 0) {
                String hostname = null;
                List<TetheredClient.AddressInfo> addressLists = client.getAddresses();
                if (!(addressLists == null || addressLists.size() == 0)) {
                    hostname = addressLists.get(0).getHostname();
                }
                results.add(new HotspotClient(client.getMacAddress().toString(), hostname, findConnectionTime(client, tClient)));
            }
        }
        this.clientsLiveData.postValue(results);
    }

    private void applyBlockedClient(HotspotClient client) {
        SoftApConfiguration softApConfig = this.wifiManager.getSoftApConfiguration();
        List<MacAddress> blockedSet = new ArrayList<>(softApConfig.getBlockedClientList());
        List<MacAddress> allowedSet = new ArrayList<>(softApConfig.getAllowedClientList());
        MacAddress blockAddr = MacAddress.fromString(client.deviceAddress);
        blockedSet.add(blockAddr);
        // List.remove drops one occurrence per call, so the loop removes every copy of the address
        // from the allowed list.
        while (allowedSet.contains(blockAddr)) {
            allowedSet.remove(blockAddr);
        }
        SoftApConfiguration softApConfig2 = TetherUtils.toBuilder(softApConfig).setBlockedClientList(blockedSet).setAllowedClientList(allowedSet).build();
        this.wifiManager.setSoftApConfiguration(softApConfig2);
        // The native blocked list is kept in step with the configuration by appending the client
        // and writing the list back.
        List<HotspotClient> block = WifiManagerNative.getBlockedHotspotClients();
        block.add(client);
        if (WirelessLogUtils.isQeAssertEnabled() && FeatureOption.isNeverSupported()) {
            for (HotspotClient temp : block) {
                WirelessLogUtils.logDebugIfAllowed(logTag, "nativeBlocked :" + WirelessLogUtils.maskIfEnabled(temp.name) + "," + WirelessLogUtils.maskIfEnabled(temp.deviceAddress));
            }
        }
        WifiManagerNative.setBlockedHotspotClients(block);
        // The new configuration is posted directly, so the page's blocked-device count updates
        // without a reload.
        this.softApConfigLiveData.postValue(softApConfig2);
        UserActionStatistics.reportCommonEvent(getApplication(), "2010203", 201020309, null);
    }

    /**
     * Writes the limit into the configuration and mirrors it to the wifi_ap_max_devices_connect
     * system setting; the value comes from the fragment's 1..10 picker.
     */
    private void applyMaxClients(int maxClients) {
        WirelessLogUtils.logDebugIfEnabled(logTag, "update number of clients:" + maxClients);
        SoftApConfiguration softApConfiguration = TetherUtils.toBuilder(this.wifiManager.getSoftApConfiguration()).setMaxNumberOfClients(maxClients).build();
        this.wifiManager.setSoftApConfiguration(softApConfiguration);
        Settings.System.putInt(getApplication().getContentResolver(), "wifi_ap_max_devices_connect", maxClients);
        HashMap map = new HashMap<>();
        map.put("softap_cm_max_connect_device_number", String.valueOf(maxClients));
        UserActionStatistics.reportCommonEvent(getApplication(), "2010203", 201020307, map);
    }
}
