/*
 * Holds a process-wide list of device addresses, each flagged as TWS or not, and answers lookups
 * against it. The single instance is built on first use: it registers a broadcast receiver,
 * creates a PodsQuery and starts a query. The query reports back through onWhiteListLoaded, which
 * swaps in the new list. The receiver and refresh repeat the same init-then-query pair, and both
 * lookup methods return false until a non-empty list has arrived.
 */
package pods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.TextUtils;

import app.pencil.PodsBatteryHelper;

import brand.config.WirelessConfig;

import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PodsDataManager implements PodsQuery.WhiteListListener {

    private static volatile PodsDataManager instance;
    /**
     * Replaced whole by onWhiteListLoaded; it stays null until the first non-empty result arrives.
     */
    private volatile List<DeviceEntry> whiteList;
    private PodsBatteryHelper config;
    private PodsQuery query;
    private static final Object lock = new Object();

    private PodsDataManager() {
        WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsDataManager","constructor init, registerReceiver");
        IntentFilter filter = new IntentFilter(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 323));
        // The receiver field is initialised before the constructor body runs, so it is ready to
        // register here.
        WirelessSettingsApp.getAppContext().registerReceiver(receiver, filter);
        initQuery(WirelessSettingsApp.getAppContext());
        queryPods();
    }

    /**
     * Double-checked locking on lock: the volatile field makes the fully built instance visible to
     * threads that never enter the synchronized block.
     */
    public static PodsDataManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PodsDataManager();
                }
            }
        }
        return instance;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsDataManager","onReceive, action:" + action);

            final String podsChipWhitelistAction = WirelessConfig.getActionFromConfig(
                    WirelessSettingsApp.getAppContext(), 323);
            // On the configured action, initQuery keeps any existing query, so a repeated
            // broadcast mostly just queries again.
            if (podsChipWhitelistAction.equals(action)) {
                initQuery(context.getApplicationContext());
                queryPods();
            }
        }
    };

    @Override
    public void onWhiteListLoaded(ArrayList<DeviceEntry> list) {
        // A null list, which PodsQuery sends for an empty cursor, leaves the previous list in
        // place.
        if (null == list) {
            return;
        }

        // The list is replaced whole from the background query thread, so a lookup elsewhere sees
        // either the old list or the new one, never a half-filled one.
        whiteList = new CopyOnWriteArrayList<>(list);
    }

    public PodsBatteryHelper getConfig() {
        // Created on the first call and reused after that.
        if (null == config) {
            config = new PodsBatteryHelper(WirelessSettingsApp.getAppContext());
        }
        return config;
    }

    /**
     * init query
     * @param context ctx
     */
    public void initQuery(Context context) {
        if (null == context) {
            return;
        }

        if (null == query) {
            // PodsQuery is only created on a thread that has a Looper; otherwise query stays null
            // and queryPods does nothing until a later call succeeds.
            if (null == Looper.myLooper()) {
                WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsDataManager","looper is empty");
                return;
            }
            query = new PodsQuery(context,this);
        }
    }

    /**
     * is tws headset
     * @param address ad
     * @return boolean
     */
    public boolean isTwsDevice(String address) {
        boolean ret = false;
        String descriptor = "mWhiteDevies is Empty";
        if (null == whiteList || TextUtils.isEmpty(address) || whiteList.isEmpty()) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsDataManager",descriptor);
            return ret;
        }

        // Takes isTws from the first entry whose address matches exactly; with no match the result
        // stays false.
        for (DeviceEntry entry : whiteList) {
            if (null == entry) {
                continue;
            }

            if (address.equals(entry.address)) {
                ret = entry.isTws;
                break;
            }
        }

        descriptor = "isOplusPodsTwsDevice ret=" + ret;
        WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsDataManager",descriptor);
        return ret;
    }

    /**
     * is white support device
     * @param address ad
     * @return boolean
     */
    public boolean isWhiteSupportDevice(String address) {
        boolean ret = false;
        String descriptor = "mWhiteDevices is Empty  return false";

        if (null == whiteList || TextUtils.isEmpty(address) || whiteList.isEmpty()) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsDataManager",descriptor);
            return ret;
        }

        // Membership alone decides: the first exact address match returns true, whatever its isTws
        // value.
        for (DeviceEntry entry : whiteList) {
            if (null == entry) {
                continue;
            }

            if (address.equals(entry.address)) {
                ret = true;
                break;
            }
        }

        descriptor = "isOplusPodsWhiteSupportDevice ret=" + ret;
        WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsDataManager",descriptor);
        return ret;
    }

    /**
     * refresh
     */
    public void refresh() {
        // Queries again only while no list has been loaded, so this call never replaces a list
        // that is already loaded.
        if (null == whiteList || whiteList.isEmpty()) {
            initQuery(WirelessSettingsApp.getAppContext());
            queryPods();
        }
    }

    /**
     * query pods
     */
    public void queryPods() {
        if (null == query) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsDataManager","mOplusPodsQuery is null!");
            return;
        }

        // Runs asynchronously; the results arrive later through onWhiteListLoaded.
        query.queryHeadsets();
    }

    /**
     * One whitelist row: the address comes from the provider's name column and isTws from its
     * product id.
     */
    static class DeviceEntry {
        public String address = null;
        public boolean isTws = false;

        public DeviceEntry() {}
    }
}
