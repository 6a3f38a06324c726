package app.valreria.settings

import android.content.Context
import android.net.wifi.WifiConfiguration
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import wifi.DeviceCapability

/**
 * Wi-Fi configuration and Passpoint operations that screens run on a saved network.
 */
object BackupUtils {
    private const val TAG = "WS_WLAN_BackupUtils"

    /** Connects to the saved network again with its configuration. */
    @JvmStatic
    fun connectByConfig(context: Context, config: WifiConfiguration) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "connectByConfig " + WirelessLogUtils.maskIfEnabled(config.SSID))
        DeviceCapability.getWifiManager(context).connect(config, null)
    }

    @JvmStatic
    fun isPasspointEnabled(context: Context): Boolean =
        DeviceCapability.getWifiManager(context).isWifiPasspointEnabled

    @JvmStatic
    fun setPasspointEnabled(context: Context, enabled: Boolean) {
        DeviceCapability.getWifiManager(context).setWifiPasspointEnabled(enabled)
    }

    /** Passpoint subscriptions are listed only while Passpoint is on. */
    @JvmStatic
    fun shouldShowPasspoint(context: Context): Boolean = isPasspointEnabled(context)
}
