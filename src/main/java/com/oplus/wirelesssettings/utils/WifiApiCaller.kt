/*
 * Wraps WifiManager calls so each one is timed and, when slow, logged, and adds helpers that
 * compare WifiConfiguration objects, classify WifiEntry objects and handle WAPI certificate
 * aliases and security types. Each wrapper looks up the WifiManager through DeviceCapability on
 * every call, records a start time, makes one call, then passes a message and the start time to
 * logApiCost, which decides whether anything is written. callWifiApi dispatches on WifiApiType and
 * returns an untyped result the caller must cast, while the other wrappers keep their platform
 * return types. WapiSecurityHelper converts between two numberings of WAPI security and reads
 * certificate aliases from the Android keystore.
 */
package com.oplus.wirelesssettings.utils

import android.annotation.SuppressLint
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.hotspot2.OsuProvider
import android.net.wifi.hotspot2.PasspointConfiguration
import android.security.keystore2.AndroidKeyStoreLoadStoreParameter
import android.text.TextUtils
import android.util.Pair
import com.android.wifitrackerlib.WifiEntry
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import wifi.DeviceCapability

@SuppressLint("MissingPermission")
object WifiApiCaller {

    /**
     * Read only by logApiCost; while it is false, a call is logged only when it takes more than
     * 500 ms.
     */
    private val debugLogging = false

    /**
     * WifiManager API 调用封装
     *
     * @param TAG 日志标签
     * @param api API 类型
     * @return WifiManager API 调用结果
     */

    fun callWifiApi(TAG: String? , tag2: String? , api: WifiApiType, any: Any?): Any? {
        // A null TAG falls back to this class's tag; tag2 and any only feed the log line, with any
        // shown as its hash code in hex.
        val myTag = TAG ?: "WS_WLAN_WifiApiCaller"
        var apiMsg: String
        var res: Any? = null
        // The start time is taken before the WifiManager lookup, so the logged cost covers that
        // lookup as well as the API call.
        val startTime = System.currentTimeMillis()
        val wifiManager = DeviceCapability.getWifiManager(
            WirelessSettingsApp.getAppContext()
        )

        // Each of the ten WifiApiType constants has its own branch; the else branch returns null
        // without logging, which is what a constant added without a branch would get.
        when (api) {
            WifiApiType.GET_WIFI_STATE -> {
                res = wifiManager.wifiState
                apiMsg = "getWifiState"
            }
            WifiApiType.START_SCAN -> {
                res = wifiManager.startScan()
                apiMsg = "startScan"
            }
            WifiApiType.GET_SCAN_RESULTS -> {
                res = wifiManager.scanResults
                // The size is read for the message on every call, even when logApiCost then writes
                // nothing, and the cast relies on scanResults being a List of ScanResult.
                apiMsg = "getScanResults,size:${(res as List<ScanResult>).size}"
            }
            WifiApiType.GET_PRIVILEGED_CONFIGURED_NETWORKS -> {
              res = wifiManager.privilegedConfiguredNetworks
              apiMsg = "privilegedConfiguredNetworks"
            }
            WifiApiType.GET_PASSPOINT_CONFIGURATIONS -> {
              res = wifiManager.passpointConfigurations
              apiMsg =  "passpointConfigurations"
            }
            WifiApiType.GET_CONNECTION_INFO -> {
                res = wifiManager.connectionInfo
                apiMsg = "connectionInfo"
            }
            WifiApiType.IS_WPA3_SAE_SUPPORTED -> {
                res = wifiManager.isWpa3SaeSupported
                apiMsg = "isWpa3SaeSupported"
            }
            WifiApiType.IS_WPA3_SUITE_BS_SUPPORTED -> {
                res = wifiManager.isWpa3SuiteBSupported
                apiMsg = "isWpa3SuiteBSupported"
            }
            WifiApiType.IS_ENHANCED_OPEN_SUPPORTED -> {
                res = wifiManager.isEnhancedOpenSupported
                apiMsg = "isEnhancedOpenSupported"
            }
            WifiApiType.GET_CURRENT_NETWORK -> {
                res = wifiManager.getCurrentNetwork()
                apiMsg = "currentNetwork"
            }
            else -> return null
        }
        // Logging runs after the result is stored, so a slow call is reported only once it has
        // returned.
        logApiCost(myTag, tag2, apiMsg, startTime, any)
        return res
    }

    /**
     * Equal keys decide at once. When both SSIDs are set, the answer rests only on SSID and
     * security: same SSID with both SAE-or-PSK or both open gives true, anything else gives false
     * with no BSSID check. Only when a config or an SSID is null does it fall back to isSameBssid,
     * which returns false for a null config. Example: two configs with SSID "Cafe" and different
     * keys, one PSK and one open, give false.
     */
    fun isSameNetwork(config: WifiConfiguration? , otherConfig: WifiConfiguration?): Boolean {
        if (config != null && otherConfig != null) {
            if (config.key == otherConfig.key) return true
            if (config.SSID != null && otherConfig.SSID != null) {
                return if (config!!.SSID == otherConfig!!.SSID &&
                    (isSaeOrPskAuth(config) && isSaeOrPskAuth(otherConfig) ||
                     config!!.isOpenNetwork && otherConfig.isOpenNetwork)
                ) true else false
            }
        }
        return isSameBssid(config, otherConfig)
    }

    /**
     * True only when both configs and both BSSIDs are non-null and equal; both BSSIDs are logged
     * through maskIfEnabled before the comparison.
     */
    fun isSameBssid(config: WifiConfiguration? , otherConfig: WifiConfiguration?): Boolean {
        if (config == null || otherConfig == null) return false
        val BSSID1 = config.BSSID
        val BSSID2 = otherConfig.BSSID
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiApiCaller" ,
                "compareConfig config1=${WirelessLogUtils.maskIfEnabled(BSSID1)}" +
                " config2=${WirelessLogUtils.maskIfEnabled(BSSID2)}")
        return if (BSSID1 != null && BSSID2 != null) BSSID1 == BSSID2 else false
    }

    /**
     * Times one WifiManager.getAllMatchingWifiConfigs call over the given scan results and reports
     * it to logApiCost under that platform method name; TAG and tag2 behave as in callWifiApi.
     */
    fun getAllMatchingWifiConfigs2(TAG: String? , tag2: String? , any: Any? , scanResultList: List<ScanResult>): List<Pair<WifiConfiguration, Map<Int, List<ScanResult>>>>  {
        var result: List<Pair<WifiConfiguration , Map<Int, List<ScanResult>>>>
        val myTag = TAG ?: "WS_WLAN_WifiApiCaller"
        val startTime = System.currentTimeMillis()
        val wifiManager = DeviceCapability.getWifiManager(
            WirelessSettingsApp.getAppContext()
        )
        result = wifiManager.getAllMatchingWifiConfigs(scanResultList)
        logApiCost(myTag, tag2, "getAllMatchingWifiConfigs", startTime, any)
        return result
    }

    /**
     * Same timing pattern around getMatchingOsuProviders; the map WifiManager returns is handed
     * back unchanged.
     */
    fun getMatchingOsuProviders2(TAG: String? , tag2: String?, any: Any? , scanResultList: List<ScanResult>): Map<OsuProvider, List<ScanResult>>  {
        var result: Map<OsuProvider, List<ScanResult>>
        val myTag = TAG ?: "WS_WLAN_WifiApiCaller"
        val startTime = System.currentTimeMillis()
        val wifiManager = DeviceCapability.getWifiManager(
            WirelessSettingsApp.getAppContext()
        )
        result = wifiManager.getMatchingOsuProviders(scanResultList)
        logApiCost(myTag, tag2, "getMatchingOsuProviders", startTime, any)
        return result
    }

    /**
     * Looks up the Passpoint configuration for each given OsuProvider, with the same timing and
     * logging as the other wrappers.
     */
    fun getMatchingPasspointConfigs(TAG: String? , tag2: String?, any: Any? , osuProvider: Set<OsuProvider>): Map<OsuProvider, PasspointConfiguration>  {
        var result: Map<OsuProvider, PasspointConfiguration>
        val myTag = TAG ?: "WS_WLAN_WifiApiCaller"
        val startTime = System.currentTimeMillis()
        val wifiManager = DeviceCapability.getWifiManager(
            WirelessSettingsApp.getAppContext()
        )
        result = wifiManager.getMatchingPasspointConfigsForOsuProviders(osuProvider)
        logApiCost(myTag, tag2, "getMatchingPasspointConfigsForOsuProviders", startTime, any)
        return result
    }

    /**
     * Accepts exactly two authType values and returns false for a null config; isSameNetwork needs
     * both configs to pass this check, or both to be open, before it treats equal SSIDs as one
     * network.
     */
    fun isSaeOrPskAuth(config: WifiConfiguration?): Boolean {
        return config != null && (config!!.authType == 8 || config!!.authType == 1)
    }

    /**
     * Matches the same two connectedState values that getWifiEntryState in WifiEntryNavigator
     * treats as connected or connecting; a null entry counts as not connected.
     */
    fun isConnected(entry: WifiEntry?): Boolean {
        if (entry == null) {
            return false
        }
        val connectedState = entry.connectedState
        return connectedState == 1 || connectedState == 2
    }

    /**
     * Returns true for two security values; getWifiEntryState and getWifiEntryDisplayType use it
     * to separate these entries from saved secured ones.
     */
    fun isOpenSecurity(entry: WifiEntry): Boolean {
        val security = entry.security
        return security == 0 || security == 4
    }

    /**
     * Writes nothing unless WirelessLogUtils.isQeAssertEnabled() is true, and then only calls
     * slower than 500 ms, because debugLogging is false. Example: a start of 1000 and a current
     * time of 1620 give cost 620, logged as "tag2,apiMsg,cost:620ms" followed by ",@" and the hex
     * hash of any when it is non-null; a null tag2 makes the line start with a comma.
     */
    fun logApiCost(TAG: String , tag2: String? , apiMsg: String , startTime: Long , any: Any?) {
        if (!WirelessLogUtils.isQeAssertEnabled()) return
        val extraInfo = tag2 ?: ""
        val cost = System.currentTimeMillis() - startTime
        if (debugLogging || cost > 500) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "$extraInfo,$apiMsg,cost:${cost}ms${if (any != null) ",@${Integer.toHexString(any!!.hashCode())}" else ""}")
        }
    }

    /**
     * Removes one pair of enclosing double quotes and returns anything else unchanged. Examples:
     * "\"Home\"" gives Home, "\"\"" gives an empty string, and a lone quote of length 1 is kept.
     */
    fun stripQuotes(wifiStr: String): String {
      if (TextUtils.isEmpty(wifiStr)) {
        return ""
      }
      val len = wifiStr.length
      return if (len > 1 && wifiStr[0] == '"' && wifiStr[len - 1] == '"') {
        wifiStr.substring(1, len - 1)
      } else {
        wifiStr
      }
    }

    /**
     * Holds the two WAPI security type values and converts the 7/8 numbering into them through
     * mapSecurityType; getSecurityName turns either value back into display text.
     */
    object WapiSecurityHelper {
        private val wapiPskType = 13
        private val wapiCertType = 14

        /**
         * Get wapi cert alias list for ANDROID_KEYSTORE
         */
        fun getCertAliases(keyStoreAliasPrefix:String): Array<String>? {
            try {
                // Any of the four caught exceptions, whether from getInstance, load or aliases,
                // makes the method return null, so callers must tell null (failure) apart from an
                // empty array (no alias with the prefix).
                var keyStore : KeyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(AndroidKeyStoreLoadStoreParameter(102))
                val keyStoreAliases = mutableListOf<String>()
                val aliasesEnum = keyStore.aliases()
                while (aliasesEnum.hasMoreElements()){
                    var alias = aliasesEnum.nextElement()
                    // Every alias is logged, including the ones that are then skipped.
                    WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiApiCaller" , "getCertAliasList, alias=${alias}")
                    //只获取以keyStoreAliasPrefix开头证书，且去掉前缀
                    if (alias.startsWith(keyStoreAliasPrefix)) {
                        keyStoreAliases.add(alias.replace(keyStoreAliasPrefix,""))
                    }
                }
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiApiCaller" , "getCertAliasList,valid keyStoreAliases.size=${keyStoreAliases.size}")
                // Example: with prefix "WAPI_" and aliases "WAPI_user" and "other", the result is
                // an array holding only "user".
                return keyStoreAliases.toTypedArray()
            } catch (e: KeyStoreException) {
                WirelessLogUtils.logError("WS_WLAN_WifiApiCaller" , "Error while loading entries from keystore. List may be empty or incomplete.")
                return  null
            } catch (e: IOException) {
                WirelessLogUtils.logError("WS_WLAN_WifiApiCaller" , "Error opening AndroidKeyStore." + e)
                return null
            } catch (e: NoSuchAlgorithmException) {
                WirelessLogUtils.logError("WS_WLAN_WifiApiCaller" , "Error opening AndroidKeyStore." + e)
                return null
            } catch (e: CertificateException) {
                WirelessLogUtils.logError("WS_WLAN_WifiApiCaller" , "Error opening AndroidKeyStore." + e)
                return null
            }
        }

        /**
         * Get wapi cert security type
         *
         */
        fun getWapiCertType(): Int {
            return wapiCertType
        }

        /**
         * Get wapi psk security type
         *
         */
        fun getWapiPskType(): Int {
            return wapiPskType
        }

        /**
         * Mapping wapi security type to WifiConfiguration
         *
         * @param securitytype: 7:wapi_psk; 8:wapi_cert
         */
        fun mapSecurityType(securitytype: Int): Int {
            // Any input other than the two listed gives 0, which matches neither WAPI value, so
            // getSecurityName shows the no-security string for it.
            return when (securitytype) {
                7 -> wapiPskType
                8 -> wapiCertType
                else -> 0
            }
        }

        /**
         * Get wapi security name
         *
         * @param securityType
         */
        fun getSecurityName(securityType: Int): String {
            // Compares against the private WAPI fields, so it expects values already converted by
            // mapSecurityType or taken from getWapiPskType and getWapiCertType; passing the raw 7
            // or 8 yields the no-security string.
            return if (securityType == wapiPskType)
                WirelessSettingsApp.getAppContext().getString(StringRes.wifi_security_WAPI_PSK)
            else if (securityType == wapiCertType)
                WirelessSettingsApp.getAppContext().getString(StringRes.wifi_security_WAPI_CERT)
            else WirelessSettingsApp.getAppContext().getString(StringRes.wifitrackerlib_wifi_security_none)

      }
    }

    /**
     * Selects which WifiManager call callWifiApi makes; each constant needs a matching branch
     * there.
     */
    enum class WifiApiType {
        GET_WIFI_STATE,
        START_SCAN,
        GET_SCAN_RESULTS,
        GET_PRIVILEGED_CONFIGURED_NETWORKS,
        GET_PASSPOINT_CONFIGURATIONS,
        GET_CONNECTION_INFO,
        IS_WPA3_SAE_SUPPORTED,
        IS_WPA3_SUITE_BS_SUPPORTED,
        IS_ENHANCED_OPEN_SUPPORTED,
        GET_CURRENT_NETWORK
    }
}
