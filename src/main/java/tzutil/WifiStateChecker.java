package tzutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Wi-Fi connectivity as the automatic time zone flow needs it: connected at all, and whether the
 * network still waits for a sign-in.
 */
public class WifiStateChecker {

    public static boolean isConnected(Context context) {
        return wifiCapabilities(context) != null;
    }

    /** A Wi-Fi network that reports a captive portal needs a login before it carries traffic. */
    public static boolean isNeedLogin(Context context) {
        NetworkCapabilities caps = wifiCapabilities(context);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
    }

    private static NetworkCapabilities wifiCapabilities(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        if (cm == null) {
            return null;
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return caps;
            }
        }
        return null;
    }
}
