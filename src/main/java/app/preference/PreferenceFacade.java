/*
 * A static front over one MemoryPreference shared by the whole process; every Context argument is
 * accepted but ignored.
 */
package app.preference;

import android.content.Context;

public class PreferenceFacade {

    /**
     * Created once at class load, so values put through any method are visible to all callers.
     */
    private static final MemoryPreference store = new MemoryPreference();

    public static long getLong(Context context,
                               String key,
                               long defaultValue) {
        return store.getLong(key, defaultValue);
    }

    public static String getSsoId(Context context) {
        // Returns "0" when no ssoid has been stored or when it was stored as an empty string.
        return store.getString("ssoid", "0");
    }

    public static String getString(Context context,
                                   String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    public static void putLong(Context context,
                               String key, long value) {
        store.putLong(key, value);
    }

    public static void putString(Context context,
                                 String key, String value) {
        store.putString(key, value);
    }

}
