/*
 * Bluetooth helpers with fixed results: the support check is always false, the status is always
 * -1, and both pairing-tip methods do nothing.
 */
package app.pencil;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class BluetoothStubs {
    public static boolean isSupported(String provider) {
        return false;
    }

    public static int getStatus(String pairingAction, String providerId, Context context) {
        return -1;
    }

    public static void showPairingTip(Context context, BluetoothDevice device) {
        // No-op
    }

    public static void hidePairingTip(Context context, BluetoothDevice device) {
        // No-op
    }
}
