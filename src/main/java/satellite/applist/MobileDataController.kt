package satellite.applist

import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.pm.PackageManager
import android.net.NetworkCapabilities
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.api.WifiManagerNative
import com.oplus.wirelesssettings.utils.WirelessLogUtils

/**
 * Loads the apps the Wi-Fi service lists for acceleration, each with its mobile data use over
 * the last 30 days, and remembers when the list was last committed.
 */
class MobileDataController {
    private var lastUpdate: Long = -1L

    /** The native list holds "package:state" items; an item without a state counts as on. */
    fun loadAppList(packageManager: PackageManager): HashMap<String, SlaAppInfo> {
        val result = HashMap<String, SlaAppInfo>()
        val items = WifiManagerNative.getAllSlaAppsAndStates() ?: return result
        val now = System.currentTimeMillis()
        for (item in items) {
            val parts = item.split(":")
            val pkg = parts[0].trim()
            if (pkg.isEmpty()) {
                continue
            }
            val appInfo = try {
                packageManager.getApplicationInfo(pkg, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "not installed: $pkg")
                continue
            }
            val usage = mobileUsage(appInfo.uid, now)
            result[pkg] = SlaAppInfo(
                pkg, packageManager.getApplicationLabel(appInfo).toString(),
                packageManager.getApplicationIcon(appInfo),
                parts.getOrNull(1)?.trim()?.toIntOrNull() ?: 1, usage?.first, usage?.second
            )
        }
        return result
    }

    /** Bytes sent and received over mobile data by the uid, and the end of its last bucket. */
    private fun mobileUsage(uid: Int, now: Long): Pair<Long, Long>? {
        val manager = WirelessSettingsApp.getContext()
            .getSystemService(NetworkStatsManager::class.java) ?: return null
        return try {
            val stats = manager.queryDetailsForUid(
                NetworkCapabilities.TRANSPORT_CELLULAR, null, now - THIRTY_DAYS, now, uid
            )
            var bytes = 0L
            var lastUsed = 0L
            val bucket = NetworkStats.Bucket()
            while (stats.hasNextBucket()) {
                stats.getNextBucket(bucket)
                bytes += bucket.rxBytes + bucket.txBytes
                lastUsed = maxOf(lastUsed, bucket.endTimeStamp)
            }
            stats.close()
            Pair(bytes, lastUsed)
        } catch (e: RuntimeException) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "no usage for $uid: ${e.message}")
            null
        }
    }

    /** Marks the loaded list as the current one. */
    fun commit() {
        lastUpdate = System.currentTimeMillis()
    }

    fun lastUpdateTime(): Long = lastUpdate

    companion object {
        private const val TAG = "WS_WLAN_SlaAppList"
        private const val THIRTY_DAYS = 30L * 24 * 60 * 60 * 1000
    }
}
