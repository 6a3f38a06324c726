/*
 * Static helpers that read telephony and connectivity state; FrpController uses them to choose
 * toast wording and to decide whether a challenge is required.
 */
package app.frp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.OplusOSTelephonyManager;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public class NetworkUtils2 {

    // Bit 0 is set for a card in slot 0, bit 1 for a card in slot 1.
    public static int getSimCount(Context context) {
        OplusOSTelephonyManager telephonyManager =
                OplusOSTelephonyManager.getDefault(context);
        int count = telephonyManager.hasIccCardGemini(0) ? 1 : 0;
        // Example: a card only in slot 1 gives 0 + 2 = 2, and cards in both slots give 3.
        return telephonyManager.hasIccCardGemini(1) ? count + 2 : count;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        // Only the presence of an active network entry is checked, and a missing
        // ConnectivityManager counts as no network.
        if (cm == null || cm.getActiveNetworkInfo() == null) {
            return false;
        }
        WirelessLogUtils
                .logDebugIfEnabled("WirelessSettingsUtilsExp", "The net is ok, add google accout.");
        return true;
    }

}
