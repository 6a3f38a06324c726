package r5

import android.provider.Settings
import com.oplus.wirelesssettings.WirelessSettingsApp

/**
 * The Wi-Fi traffic limit switch: offered where the device declares the feature, stored as a
 * global setting.
 */
object TrafficLimitUtils {
    private const val FEATURE = "oplus.software.wlan.traffic_limit"
    private const val KEY = "wifi_traffic_limit_enabled"

    @JvmStatic
    fun isTrafficLimitSupported(): Boolean =
        WirelessSettingsApp.getContext().packageManager.hasSystemFeature(FEATURE)

    @JvmStatic
    fun isTrafficLimitEnabled(): Boolean =
        Settings.Global.getInt(WirelessSettingsApp.getContext().contentResolver, KEY, 0) == 1

    @JvmStatic
    fun setTrafficLimitEnabled(enabled: Boolean) {
        Settings.Global.putInt(WirelessSettingsApp.getContext().contentResolver, KEY, if (enabled) 1 else 0)
    }
}
