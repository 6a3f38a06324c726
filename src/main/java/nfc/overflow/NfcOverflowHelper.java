package nfc.overflow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.ApduServiceInfo;
import android.nfc.cardemulation.CardEmulation;
import android.nfc.cardemulation.HostApduService;
import android.nfc.cardemulation.OffHostApduService;
import android.os.SystemProperties;
import android.os.UserHandle;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The card emulation services that take room in the NFC controller's AID routing table, how much
 * room each takes, and whether the table has overflowed on this device.
 */
public class NfcOverflowHelper {
    private static final String TAG = "WS_NFC_NfcOverflowHelper";
    private static final String PREFS = "nfc_overflow";
    private static final String KEY_FIRST_OVERFLOW = "first_overflow";
    /** Each routing entry holds the AID bytes plus its entry header. */
    private static final int ENTRY_HEADER_SIZE = 4;
    private static NfcOverflowHelper sInstance;

    private final Context mContext;

    /** One service that has routing entries; size is the room its AIDs take in bytes. */
    public static class RoutingService {
        public final ComponentName component;
        public final CharSequence label;
        public final boolean onHost;
        public final int aidCount;
        public final int size;

        RoutingService(ComponentName component, CharSequence label, boolean onHost, List<String> aids) {
            this.component = component;
            this.label = label;
            this.onHost = onHost;
            int bytes = 0;
            for (String aid : aids) {
                bytes += aid.length() / 2 + ENTRY_HEADER_SIZE;
            }
            this.aidCount = aids.size();
            this.size = bytes;
        }
    }

    private NfcOverflowHelper(Context context) {
        mContext = context;
    }

    public static synchronized NfcOverflowHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NfcOverflowHelper(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** The card emulation services installed for this user, on-host first, with their AIDs. */
    public List<RoutingService> getRoutingServices() {
        final Map<ComponentName, List<String>> aids = readRegisteredAids();
        final PackageManager pm = mContext.getPackageManager();
        final List<RoutingService> services = new ArrayList<>();
        addServices(services, pm, HostApduService.SERVICE_INTERFACE, true, aids);
        addServices(services, pm, OffHostApduService.SERVICE_INTERFACE, false, aids);
        return services;
    }

    /** The room each routing service takes, by component. */
    public Map<ComponentName, Integer> getServiceSizes() {
        final Map<ComponentName, Integer> sizes = new LinkedHashMap<>();
        for (RoutingService service : getRoutingServices()) {
            sizes.put(service.component, service.size);
        }
        return sizes;
    }

    /** The routing table's capacity in bytes as the NFC controller reports it; 0 when unknown. */
    public int getMaxTableSize() {
        return SystemProperties.getInt("persist.sys.nfc.aid_routing_table_size", 0);
    }

    public int getUsedTableSize() {
        int used = 0;
        for (int size : getServiceSizes().values()) {
            used += size;
        }
        return used;
    }

    /** Whether every service's AIDs fit in the routing table. */
    public boolean isSupported() {
        final int max = getMaxTableSize();
        return max > 0 && getUsedTableSize() <= max;
    }

    /** Whether the routing table has overflowed at least once on this device. */
    public boolean isFirstOverflow() {
        return prefs().getBoolean(KEY_FIRST_OVERFLOW, false);
    }

    public void markFirstOverflow() {
        prefs().edit().putBoolean(KEY_FIRST_OVERFLOW, true).apply();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void addServices(List<RoutingService> out, PackageManager pm, String action, boolean onHost,
            Map<ComponentName, List<String>> aids) {
        final List<ResolveInfo> infos = pm.queryIntentServices(new Intent(action), PackageManager.GET_META_DATA);
        for (ResolveInfo info : infos) {
            if (info.serviceInfo == null) {
                continue;
            }
            final ComponentName component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            final List<String> serviceAids = aids.containsKey(component) ? aids.get(component) : new ArrayList<>();
            out.add(new RoutingService(component, info.loadLabel(pm), onHost, serviceAids));
        }
    }

    /** The AIDs the NFC service holds for each service; empty where card emulation is absent. */
    private Map<ComponentName, List<String>> readRegisteredAids() {
        final Map<ComponentName, List<String>> aids = new LinkedHashMap<>();
        final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(mContext);
        if (adapter == null) {
            return aids;
        }
        try {
            final CardEmulation cardEmulation = CardEmulation.getInstance(adapter);
            for (String category : new String[] {CardEmulation.CATEGORY_PAYMENT, CardEmulation.CATEGORY_OTHER}) {
                final List<ApduServiceInfo> services = cardEmulation.getServices(category, UserHandle.myUserId());
                if (services == null) {
                    continue;
                }
                for (ApduServiceInfo service : services) {
                    final List<String> list = aids.computeIfAbsent(service.getComponent(), c -> new ArrayList<>());
                    for (String aid : service.getAids()) {
                        if (!list.contains(aid)) {
                            list.add(aid);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "card emulation unavailable: " + e);
        }
        return aids;
    }
}
