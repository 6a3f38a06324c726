/*
 * A key-value store kept in a HashMap in memory, so nothing survives the process. Longs are stored
 * as decimal strings and parsed back on read.
 */
package app.preference;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.track.TrackLog;

public class MemoryPreference {
    private Map<String, String> values = new HashMap<>();

    public long getLong(String key, long defaultValue) {
        String value = values.get(key);
        // A missing key and an empty stored string both yield the default.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            // Unparsable text such as "abc" logs a warning, whose message the supplier builds
            // lazily, and returns the default instead of throwing.
            TrackLog.warn("MemoryPreference", () -> formatLongError(key, value, e));
            return defaultValue;
        }
    }

    private static String formatLongError(String key,
                                          String value, NumberFormatException e) {
        return "getLong key=" + key + ", value=" + value + ", exception=" + e.toString();
    }

    public String getString(String key, String defaultValue) {
        String value = values.get(key);
        return !TextUtils.isEmpty(value) ? value : defaultValue;
    }

    public void putLong(String key, long value) {
        values.put(key, String.valueOf(value));
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

}
