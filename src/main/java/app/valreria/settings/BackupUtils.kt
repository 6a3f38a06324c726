package app.valreria.settings

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.provider.Settings
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import wifi.DeviceCapability

/**
 * Wi-Fi configuration and Passpoint operations that screens run on a saved network.
 */
object BackupUtils {
    private const val TAG = "WS_WLAN_BackupUtils"
    /** Switching away from a slow Wi-Fi network; present only where the platform provides it. */
    private const val KEY_SLOW_NETWORK_SWITCH = "wifi_slow_network_switch_on"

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

    /** Saved Passpoint subscriptions count as saved networks while Passpoint is shown. */
    @JvmStatic
    fun hasBackupConfig(context: Context, wifiManager: WifiManager?): Boolean {
        if (wifiManager == null || !shouldShowPasspoint(context)) return false
        return wifiManager.passpointConfigurations.isNotEmpty()
    }

    /** Standard (non-Passpoint) saved networks are listed when at least one is configured. */
    @JvmStatic
    fun shouldShowStandard(context: Context): Boolean =
        DeviceCapability.getWifiManager(context).configuredNetworks.any { !it.isPasspoint }

    @JvmStatic
    fun isSlowNetworkSwitchSupported(context: Context): Boolean =
        Settings.Global.getString(context.contentResolver, KEY_SLOW_NETWORK_SWITCH) != null

    @JvmStatic
    fun setSlowNetworkSwitchEnabled(context: Context, enabled: Boolean) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "setSlowNetworkSwitchEnabled $enabled")
        Settings.Global.putInt(context.contentResolver, KEY_SLOW_NETWORK_SWITCH, if (enabled) 1 else 0)
    }

    /** A reset restores the slow-network switch where the device has one. */
    @JvmStatic
    fun needsRecovery(context: Context): Boolean = isSlowNetworkSwitchSupported(context)

    @JvmStatic
    fun recover(context: Context, enabled: Boolean) = setSlowNetworkSwitchEnabled(context, enabled)
}
