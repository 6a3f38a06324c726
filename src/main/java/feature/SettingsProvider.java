package feature;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Reads the system overlay configuration, which is kept in Settings.Global. A value for one SIM
 * slot is stored under the name with the slot's suffix ("_slot1", "_slot2").
 */
public final class SettingsProvider {

    public enum SimSlot {
        DYNAMIC_SIMSLOT_1("_slot1"),
        DYNAMIC_SIMSLOT_2("_slot2");

        private final String suffix;

        SimSlot(String suffix) {
            this.suffix = suffix;
        }
    }

    public static String getString(ContentResolver resolver, String name, String defaultValue) {
        String value = Settings.Global.getString(resolver, name);
        return value == null ? defaultValue : value;
    }

    /** "true" and "1" are true; anything else, or no value, is false. */
    public static boolean getBoolean(ContentResolver resolver, String name) {
        return toBoolean(Settings.Global.getString(resolver, name));
    }

    public static String getSlotString(ContentResolver resolver, SimSlot slot, String name, String defaultValue) {
        return getString(resolver, name + slot.suffix, defaultValue);
    }

    public static boolean getSlotBoolean(ContentResolver resolver, SimSlot slot, String name) {
        return getBoolean(resolver, name + slot.suffix);
    }

    /** The default is returned when the slot's value is missing or not a number. */
    public static int getSlotInt(ContentResolver resolver, SimSlot slot, String name, int defaultValue) {
        String value = Settings.Global.getString(resolver, name + slot.suffix);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static boolean toBoolean(String value) {
        return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
    }
}
