/*
 * Turns a scanned code string into a saved, enabled Wi-Fi network. handle() reads the raw text
 * from the intent and parses it with QrCodeParseResult. On success it switches Wi-Fi on if needed,
 * adds the WifiConfiguration that toConfiguration() builds, and enables it. Every failure path
 * returns -1.
 */
package wifi.config

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.widget.Toast
import app.qrcode.QrCodeParseResult
import app.qrcode.WifiQrCode
import com.oplus.wirelesssettings.R
import com.oplus.wirelesssettings.utils.WirelessLogUtils

/**
 * Acts on a scanned code delivered as the "rawResult" extra: a Wi-Fi code is saved as a network
 * and connected to; a DPP code comes once the scanner's Easy Connect session has joined its
 * network; any other code is reported as no Wi-Fi code.
 */
class QrCodeResultHandler(private val context: Context?) {

    companion object {
        private const val TAG = "WS_WLAN_QrCodeResultHandler"
        private const val EXTRA_RAW_RESULT = "rawResult"
    }

    /** Returns the id of the network connected to, or -1. */
    fun handle(intent: Intent?): Int {
        // A missing context or a missing raw extra returns -1 and shows no toast.
        val context = context ?: return -1
        val raw = intent?.getStringExtra(EXTRA_RAW_RESULT) ?: return -1
        val result = QrCodeParseResult.fromQrCode(raw)
        if (result == null) {
            // A string that QrCodeParseResult rejects but WifiQrCode accepts only logs a debug
            // line as joined through Easy Connect; no toast is shown.
            if (WifiQrCode.parse(raw) != null) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "joined through Easy Connect")
                return -1
            }
            WirelessLogUtils.logDebugIfEnabled(TAG, "not a Wi-Fi code")
            Toast.makeText(context, R.string.qrcode_invalid_title, Toast.LENGTH_SHORT).show()
            return -1
        }
        val wifiManager = context.getSystemService(WifiManager::class.java) ?: return -1
        // The return value of the enable request is not checked, so adding the network goes ahead
        // even if Wi-Fi stays off.
        if (!wifiManager.isWifiEnabled) {
            wifiManager.isWifiEnabled = true
        }
        @Suppress("DEPRECATION")
        val networkId = wifiManager.addNetwork(toConfiguration(result))
        @Suppress("DEPRECATION")
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            Toast.makeText(context, R.string.connect_failed_toast, Toast.LENGTH_SHORT).show()
            return -1
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "connecting to network $networkId")
        return networkId
    }

    @Suppress("DEPRECATION")
    private fun toConfiguration(result: QrCodeParseResult): WifiConfiguration {
        val config = WifiConfiguration()
        // SSID and keys are wrapped in double quotes, which WifiConfiguration reads as plain text
        // rather than hex; for example, Home is stored as "Home".
        config.SSID = "\"" + result.ssid + "\""
        config.hiddenSSID = result.isHiddenSsid
        // Any security string other than WPA, SAE or WEP, null included, falls back to an open
        // network, and the password is dropped.
        when (result.security) {
            "WPA" -> {
                config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_PSK)
                config.preSharedKey = "\"" + result.password + "\""
            }
            "SAE" -> {
                config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_SAE)
                config.preSharedKey = "\"" + result.password + "\""
            }
            "WEP" -> {
                config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_WEP)
                // WEP stores the password in key slot 0 and marks that slot as the transmit key.
                config.wepKeys[0] = "\"" + result.password + "\""
                config.wepTxKeyIndex = 0
            }
            else -> config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_OPEN)
        }
        return config
    }
}
