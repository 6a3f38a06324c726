package app.wifi

import android.net.wifi.WifiConfiguration
import com.android.wifitrackerlib.WifiEntry
import java.lang.ref.WeakReference

/**
 * A failed connection to show to the user: the network's name, the failure reason and, when the
 * failure comes from a connection the user started, its configuration and entry.
 */
class AlertInfo(val name: String, val reason: Int, val networkId: Int) {
    /** The reason the failure dialog is chosen by; starts as the failure reason. */
    var type: Int = reason
    var configuration: WifiConfiguration? = null
        private set
    /** True when the configuration was saved by this connection attempt. */
    var canSave: Boolean = false
        private set
    /** The connect type the attempt was started with, -1 when unknown. */
    var connectState: Int = -1
        private set
    private var entryRef: WeakReference<WifiEntry>? = null

    /** The entry the attempt was started from, while it is still alive. */
    val entry: WifiEntry?
        get() = entryRef?.get()

    companion object {
        @JvmStatic
        fun create(snapshot: WifiEntrySnapshot, reason: Int): AlertInfo {
            val config = snapshot.wifiConfiguration
            return AlertInfo(snapshot.ssid ?: "", reason, config?.networkId ?: WifiConfiguration.INVALID_NETWORK_ID).apply {
                configuration = config
                canSave = snapshot.isSaved
                connectState = snapshot.rank
                entryRef = snapshot.wifiEntryRef
            }
        }
    }
}
