/*
 * Holds values captured from a Wi-Fi entry, with the entry itself held weakly so the snapshot does
 * not keep it alive; only wifiConfiguration can be changed afterwards.
 */
package app.wifi

import android.net.wifi.WifiConfiguration
import com.android.wifitrackerlib.WifiEntry
import java.lang.ref.WeakReference

class WifiEntrySnapshot(
    val ssid:String?,
    var wifiConfiguration: WifiConfiguration?,
    val isSaved: Boolean,
    val isNeedAuth: Boolean?,
    val bssid: String?,
    val wifiEntryRef: WeakReference<WifiEntry>?,
    val rank: Int
) {
    companion object {  }
}
