package wifi.config

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiConfiguration
import com.oplus.wirelesssettings.utils.WifiEntryNavigator
import com.oplus.wirelesssettings.utils.WirelessLogUtils

/**
 * Takes the result of a QR scan (the code under "rawResult"). A Wi-Fi code
 * ("WIFI:T:<type>;S:<ssid>;P:<password>;H:<true|false>;;") is saved and connected through the
 * Wi-Fi operations service; any other code is left alone.
 */
class QrCodeResultHandler(private val context: Context?) {

    fun handle(intent: Intent?) {
        val raw = intent?.getStringExtra(EXTRA_RAW_RESULT) ?: return
        val config = parseWifiCode(raw)
        if (config == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "not a Wi-Fi code")
            return
        }
        WifiEntryNavigator.launchNetworkService(context, config, config.networkId, ACTION_SAVE)
    }

    /** The scan result as the Wi-Fi list page receives it. */
    fun handleIntent(intent: Intent?) {
        handle(intent)
    }

    companion object {
        private const val TAG = "WS_WLAN_QrCodeResultHandler"
        private const val EXTRA_RAW_RESULT = "rawResult"
        private const val ACTION_SAVE = "wireless_action_wifi_save"

        /** The configuration a Wi-Fi code describes, or null for other codes or without an SSID. */
        fun parseWifiCode(raw: String): WifiConfiguration? {
            if (!raw.startsWith("WIFI:")) {
                return null
            }
            val fields = HashMap<String, String>()
            val body = raw.substring(5)
            var i = 0
            val current = StringBuilder()
            var key: String? = null
            while (i < body.length) {
                val c = body[i]
                when {
                    c == '\\' && i + 1 < body.length -> { current.append(body[i + 1]); i++ }
                    c == ':' && key == null -> { key = current.toString(); current.setLength(0) }
                    c == ';' -> {
                        key?.let { fields[it] = current.toString() }
                        key = null
                        current.setLength(0)
                    }
                    else -> current.append(c)
                }
                i++
            }
            val ssid = fields["S"]
            if (ssid.isNullOrEmpty()) {
                return null
            }
            val password = fields["P"].orEmpty()
            val config = WifiConfiguration()
            config.SSID = "\"" + ssid + "\""
            config.hiddenSSID = fields["H"].equals("true", ignoreCase = true)
            when (fields["T"]?.uppercase()) {
                "WEP" -> {
                    config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_WEP)
                    config.wepKeys[0] = "\"" + password + "\""
                }
                "SAE" -> {
                    config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_SAE)
                    config.preSharedKey = "\"" + password + "\""
                }
                "WPA", "WPA2" -> {
                    config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_PSK)
                    config.preSharedKey = "\"" + password + "\""
                }
                else -> config.setSecurityParams(
                    if (password.isEmpty()) WifiConfiguration.SECURITY_TYPE_OPEN
                    else WifiConfiguration.SECURITY_TYPE_PSK
                ).also { if (password.isNotEmpty()) config.preSharedKey = "\"" + password + "\"" }
            }
            return config
        }
    }
}
