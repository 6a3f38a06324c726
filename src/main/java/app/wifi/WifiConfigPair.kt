/*
 * Pairs a key with a WifiConfiguration; fromSnapshot takes the snapshot's ssid as the key and
 * returns null when the snapshot or its configuration is null.
 */
package app.wifi

import android.net.wifi.WifiConfiguration

class WifiConfigPair(val key: String?, val configuration: WifiConfiguration?) {

    companion object {
        fun fromSnapshot(snapshot: WifiEntrySnapshot?): WifiConfigPair? {
            if (snapshot == null) return null
            val config = snapshot.wifiConfiguration ?: return null

            return WifiConfigPair(
                key = snapshot.ssid,
                configuration = config
            )
        }
    }

}
