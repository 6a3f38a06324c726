package tzhelper;

import android.content.Context;

import com.oplus.wirelesssettings.UserActionStatistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the key/value statistics of one automatic time zone run in a process-wide map and
 * reports them as one event.
 */
public class StatsLogger {
    private static final String EVENT_GROUP = "zensatra_time_zone";
    private static final Map<String, String> STATS = new HashMap<>();

    public static Map<String, String> getStats() {
        return STATS;
    }

    public static void put(String key, String value) {
        synchronized (STATS) {
            STATS.put(key, value);
        }
    }

    public static void log(String key, String value) {
        put(key, value);
    }

    public static void logEvent(String key, String value) {
        put(key, value);
    }

    /** Sends the collected values under the given event id. */
    public static void report(Context context, String eventId) {
        Map<String, String> copy;
        synchronized (STATS) {
            copy = new HashMap<>(STATS);
        }
        UserActionStatistics.reportCommonEventWithStringId(context, EVENT_GROUP, eventId, copy);
    }

    /** Records why the run failed and sends the collected values. */
    public static void logFailure(Context context, String reason) {
        put("fail_reason", reason);
        report(context, "zensatra_upload_info_fail");
    }
}
