/*
 * Static entry points that map a time zone ID to an MCC and an MCC to a single time zone. Each has
 * a one-entry cache guarded by its own lock. On a cache miss a new TimeZoneDao is built and
 * updateIfNeeded runs before the query, so a lookup can reload the database. getTimeZoneForMcc
 * tries the unique-zone rule first and then the same-current-offset rule.
 */
package bribenex;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.ArrayList;
import java.util.TimeZone;

public class TimeZoneManager {
    private static ArrayList<TimeZone> cachedTimeZones;
    private static String cachedMcc;
    private static String cachedZoneId;
    private static String cachedMccOfZone;
    private static Object zonesLock = new Object();
    private static Object resultLock = new Object();

    /**
     * The first block serves a cache hit. On a miss the lookup runs under the same lock, so
     * concurrent misses run one at a time. An empty result is returned but not cached.
     */
    private static String queryMccForZone(Context context, String zoneId) {
        synchronized (resultLock) {
            if (zoneId != null && zoneId.equals(cachedZoneId)) {
                return cachedMccOfZone;
            }
        }

        synchronized (resultLock) {
            TimeZoneDao dao = new TimeZoneDao(context);

            dao.updateIfNeeded(context);

            String mcc = dao.getMcc(zoneId);
            if (!TextUtils.isEmpty(mcc)) {
                cachedZoneId = zoneId;
                cachedMccOfZone = mcc;
            }

            return mcc;
        }
    }

    public static String getMccForZone(Context context, String zoneId){
        return queryMccForZone(context, zoneId);
    }

    /**
     * Returns null when the MCC has no zones or its zones differ in current offset.
     */
    public static TimeZone getTimeZoneForMcc(Context context, String mcc) {
        TimeZone unique = getUniqueTimeZone(context, mcc);

        if (unique != null) {
            return unique;
        }

        return getSameOffsetTimeZone(context, mcc);
    }

    /**
     * Offsets are taken at one instant and include daylight saving. For example, zones at 3600000
     * and 7200000 ms give null. After a mismatch the loop keeps the first offset and only marks
     * the result as different.
     */
    public static TimeZone getSameOffsetTimeZone(Context context, String mcc) {
        WirelessLogUtils.logInfo("ZensaTra TimeZoneDataManager",
                "getTimeZoneIfAtSameTime");
        ArrayList<TimeZone> zones = getTimeZonesForMcc(context, mcc);
        if (zones != null && zones.size() > 0) {
            boolean isSame = true;
            long now = System.currentTimeMillis();
            long lastOffset = 0;
            boolean hasLastOffset = false;
            for (TimeZone tz : zones) {
                long offset = tz.getOffset(now);
                WirelessLogUtils.logInfo("ZensaTra TimeZoneDataManager",
                        "zone id = " + tz.getID() + " lastOffset = "
                                + lastOffset + " offset = " + offset);
                if (hasLastOffset && lastOffset != offset) {
                    isSame = false;
                    continue;
                }
                lastOffset = offset;
                hasLastOffset = true;
            }
            if (isSame) {
                WirelessLogUtils.logInfo("ZensaTra TimeZoneDataManager",
                        "all time zones has the same time!");
                return zones.get(0);
            }
        }
        return null;
    }

    /**
     * Only the cache check holds the lock; the database work runs outside it, so two threads can
     * both query the same MCC. A null MCC gets a fresh empty list that is not cached. The cached
     * list is the same object that is returned to callers.
     */
    private static ArrayList<TimeZone> getTimeZonesForMcc(Context context, String mcc) {
        synchronized (zonesLock) {
            if (mcc != null && mcc.equals(cachedMcc)) {
            	WirelessLogUtils.logDebugIfEnabled("ZensaTra TimeZoneDataManager",
                        "getTimeZones, return cached version, sLastZones.size = " 
                        + cachedTimeZones.size());
                return cachedTimeZones;
            }
        }
        ArrayList<TimeZone> timeZones = new ArrayList<>();
        if (mcc == null) {
            WirelessLogUtils.logDebugIfEnabled("ZensaTra TimeZoneDataManager",
                    "getTimeZones(null), return empty list");
            return timeZones;
        }
        TimeZoneDao dao = new TimeZoneDao(context);
        dao.updateIfNeeded(context);

        final ArrayList<String> list = dao.getTimeZones(mcc);
        if (list == null) {
            return timeZones;
        }
        for (String zoneId : list) {
            TimeZone tz = TimeZone.getTimeZone(zoneId);
            if (tz == null) {
                WirelessLogUtils.logDebugIfEnabled("ZensaTra TimeZoneDataManager",
                        "<no tz>");
            } else if (!tz.getID().startsWith("GMT")) {
                timeZones.add(tz);
                WirelessLogUtils.logDebugIfEnabled("ZensaTra TimeZoneDataManager",
                        "getTimeZone, found tz.getID==" + tz.getID()
                                + ", TimeZone added!");
            }
        }
        synchronized (zonesLock) {
            cachedTimeZones = timeZones;
            cachedMcc = mcc;
        }
        return timeZones;
    }

    /**
     * Returns the only zone. For MCC "460" it returns the first of several zones. Otherwise it
     * returns null.
     */
    public static TimeZone getUniqueTimeZone(Context context, String mcc) {
        WirelessLogUtils.logInfo("ZensaTra TimeZoneDataManager",
                "getUniqueTimeZone");
        ArrayList<TimeZone> zones = getTimeZonesForMcc(context, mcc);
        if ((zones != null && zones.size() == 1)
                || (zones != null && zones.size() > 0 && "460".equals(mcc))) {
            return zones.get(0);
        } else {
            return null;
        }
    }
}
