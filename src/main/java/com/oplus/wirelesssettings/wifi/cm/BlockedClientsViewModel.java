/*
 * Reads and edits the hotspot block list on a background thread and publishes the results through
 * LiveData. The constructor starts a HandlerThread, and loadBlockedClients and
 * deleteBlockedClients post their work to it, so queries and removals run one at a time in the
 * order they were posted. A query takes the MAC addresses from the soft AP configuration and fills
 * in names and connection times from the list kept by WifiManagerNative. A removal edits both
 * stores. onCleared quits the thread.
 */
package com.oplus.wirelesssettings.wifi.cm;

import wifi.DeviceCapability;

import android.app.Application;
import android.net.MacAddress;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.api.WifiManagerNative;
import com.oplus.wirelesssettings.utils.DelayedTaskRunner;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.tether.TetherUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import oplus.net.wifi.HotspotClient;

public class BlockedClientsViewModel extends AndroidViewModel {
    private static final String TAG = ("WS_WLAN_" + BlockedClientsViewModel.class.getSimpleName());
    private final MutableLiveData<List<HotspotClient>> clientsLiveData = new MutableLiveData<>();
    /**
     * Name given to a blocked entry that has an empty name.
     */
    private final String defaultName;
    private DelayedTaskRunner handler;
    private WifiManager wifiManager;

    public BlockedClientsViewModel(Application application) {
        super(application);
        // The thread must be started before getLooper, or there is no looper to give the task
        // runner.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        this.handler = new DelayedTaskRunner(handlerThread.getLooper());
        // May be null; the two public entry points return early in that case.
        this.wifiManager = DeviceCapability.getWifiManager(application);
        this.defaultName = application.getString(StringRes.defaultDeviceName);
    }

    /**
     * Linear search of the native list by deviceAddress; the first match wins. An empty name on
     * the matching entry is overwritten in place with defaultName. A null list or no match yields
     * an empty name and an empty time.
     */
    private Pair<String, String> resolveNameAndTime(HotspotClient client, List<HotspotClient> list) {
        if (list == null) {
            return new Pair<>("", "");
        }
        for (HotspotClient blockedClient : list) {
            if (Objects.equals(blockedClient.deviceAddress, client.deviceAddress)) {
                if (TextUtils.isEmpty(blockedClient.name)) {
                    blockedClient.name = this.defaultName;
                }
                return new Pair<>(blockedClient.name, blockedClient.conTime);
            }
        }
        return new Pair<>("", "");
    }

    /**
     * Ascending string order of conTime; if either time is null the pair counts as equal, and
     * Collections.sort is stable, so those clients keep their relative order.
     */
    private static int compareConTime(HotspotClient first, HotspotClient second) {
        if (first.conTime != null && second.conTime != null) {
            return first.conTime.compareTo(second.conTime);
        }
        return 0;
    }

    // Runs on the handler thread: builds the list from the soft AP block list and fills in names and times.
    private void queryBlockedClients() {
        // Only addresses in the soft AP block list become rows; entries found only in the native
        // list are used just for their names and times.
        List<MacAddress> blockedClientList = this.wifiManager.getSoftApConfiguration().getBlockedClientList();
        List<HotspotClient> clients = new ArrayList<>();
        for (MacAddress macAddress : blockedClientList) {
            clients.add(new HotspotClient(macAddress.toString()));
        }
        List<HotspotClient> blockedHotspotClients = WifiManagerNative.getBlockedHotspotClients();
        // Per-entry logging is gated by both flags, and names and addresses go through the masking
        // helper.
        if (WirelessLogUtils.isQeAssertEnabled() && FeatureOption.isNeverSupported()) {
            for (HotspotClient hotspotClient : blockedHotspotClients) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "get blocked list :" + WirelessLogUtils.maskIfEnabled(hotspotClient.name) + "," + WirelessLogUtils.maskIfEnabled(hotspotClient.deviceAddress));
            }
        }
        for (HotspotClient client : clients) {
            Pair<String, String> nameAndTime = resolveNameAndTime(client, blockedHotspotClients);
            client.name = nameAndTime.first;
            client.conTime = nameAndTime.second;
        }
        Collections.sort(clients, (client1, client2) -> compareConTime(client1, client2));
        // postValue is used because this runs on the handler thread; observers receive the list on
        // the main thread.
        this.clientsLiveData.postValue(clients);
    }

    private void removeBlockedClients(List<HotspotClient> list) {
        SoftApConfiguration softApConfiguration = this.wifiManager.getSoftApConfiguration();
        // The block list is copied into a new ArrayList so entries can be removed before the new
        // configuration is built.
        List<MacAddress> blockedList = new ArrayList<>(softApConfiguration.getBlockedClientList());
        for (HotspotClient hotspotClient : list) {
            try {
                // MacAddress.fromString throws on a malformed address; catching per client lets
                // the rest of the list still be removed.
                blockedList.remove(MacAddress.fromString(hotspotClient.deviceAddress));
            } catch (Exception e) {
                WirelessLogUtils.logErrorWithThrowable(TAG, "", e);
            }
        }
        // The soft AP configuration is written first; the native list is then pruned by
        // HotspotClient equality and saved back.
        this.wifiManager.setSoftApConfiguration(TetherUtils.toBuilder(softApConfiguration).setBlockedClientList(blockedList).build());
        List<HotspotClient> blockedHotspotClients = WifiManagerNative.getBlockedHotspotClients();
        blockedHotspotClients.removeAll(list);
        WifiManagerNative.setBlockedHotspotClients(blockedHotspotClients);
        HashMap<String, String> hashMap = new HashMap<>();
        // The statistics event records how many clients were passed in, not how many were actually
        // found and removed.
        hashMap.put("softap_cm_delete_black_list_number", String.valueOf(list.size()));
        UserActionStatistics.reportCommonEvent(getApplication(), "2010203", 201020304, hashMap);
    }

    @Override // androidx.lifecycle.ViewModel
    protected void onCleared() {
        super.onCleared();
        WirelessLogUtils.logDebugIfEnabled(TAG, "clear...");
        // Quitting the looper drops the tasks still queued, and removeCallbacksAndMessages(null)
        // clears any that remain in the runner.
        DelayedTaskRunner weakHandler = this.handler;
        if (weakHandler != null) {
            weakHandler.getLooper().quit();
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * With no WifiManager nothing is posted, and the LiveData keeps its previous value.
     */
    void loadBlockedClients() {
        if (this.wifiManager == null) {
            return;
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "get block clients");
        this.handler.post(() -> queryBlockedClients());
    }

    public MutableLiveData<List<HotspotClient>> getClientsLiveData() {
        return this.clientsLiveData;
    }

    void deleteBlockedClients(List<HotspotClient> list) {
        if (this.wifiManager == null) {
            return;
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "cancel blocked client");
        // Runs on the same handler as the load, so a load posted right after this one sees the
        // removal.
        this.handler.post(() -> removeBlockedClients(list));
    }
}
