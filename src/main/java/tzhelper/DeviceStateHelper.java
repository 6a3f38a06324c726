package tzhelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;
import android.provider.Settings;

import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.utils.TelephonyUtils;

/**
 * Device state and persisted values of the automatic time zone flow. The values live in one
 * preferences file, so a value saved by one step is read back by the next.
 */
public class DeviceStateHelper {
    private static final String PREFS = "zensatra_state";

    /** The automatic time zone setting; a missing setting counts as on, as on a fresh device. */
    public static boolean isEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1) != 0;
    }

    /** Provisioned and with the user's storage unlocked. */
    public static boolean isDeviceReady(Context context) {
        UserManager um = context.getSystemService(UserManager.class);
        return isDeviceProvisioned(context) && (um == null || um.isUserUnlocked());
    }

    public static boolean isDeviceProvisioned(Context context) {
        return FeatureOption.isDeviceProvisioned(context);
    }

    public static boolean isSimInserted(Context context, int slot) {
        return TelephonyUtils.hasIccCard(context, slot);
    }

    public static void saveSetting(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static String doubleToString(double value) {
        return String.valueOf(value);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
