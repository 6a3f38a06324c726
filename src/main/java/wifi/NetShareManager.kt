/*
 * Builds a WifiConfiguration from network details fetched from a paired device and connects to it
 * in the background. tryConnectByNetShare is the entry point: it checks the entry, the cached
 * platform support and the connecting flag. getConfiguredNetwork then queries WifiManagerNative,
 * and getConfigFromBundle checks the returned Bundle against the entry's title and security type.
 * On success, connecting is set true and either the sub-WLAN path or the main Wi-Fi connect path
 * is posted to a background thread; the callbacks of those paths reset the flag. Skipped attempts
 * log a reason, except when the feature is unsupported.
 */
package wifi

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Bundle
import wifi.DeviceCapability
import com.android.settingslib.utils.ThreadUtils
import com.android.wifitrackerlib.Utils
import com.android.wifitrackerlib.WifiEntry
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.api.WifiManagerNative
import com.oplus.wirelesssettings.utils.WirelessLogUtils

class NetShareManager {
    /**
     * Null means not yet queried; it is filled on the first read of isNetShareSupported.
     */
    private var netShareSupported: Boolean? = null
    /**
     * While true, further tryConnectByNetShare calls are refused; only the connect callbacks or
     * setConnecting clear it.
     */
    private var connecting = false

    /**
     * Each check is nested so the first failure becomes skipReason; only full success returns from
     * inside the expression.
     */
    fun getConfigFromBundle(bundle: Bundle?, entryTitle: String, keyMgmt: Int): WifiConfiguration? {
        val skipReason =
            if (bundle == null) {
                "getConfigFromBundle, bundle null"
            } else {
                val ssid = bundle.getString("ssid", null)
                if (ssid.isNullOrEmpty()) {
                    "getConfigFromBundle, ssid empty"
                } else {
                    val psk = bundle.getString("preShareKey", null)
                    if (psk.isNullOrEmpty()) {
                        "getConfigFromBundle, preSharedKey empty"
                    } else {
                        val mgmt = bundle.getInt("mgmt", -1)
                        if (mgmt == -1) {
                            "getConfigFromBundle, mgmt -1"
                        } else {
                            val hidden = bundle.getBoolean("hidden", false)
                            // The bundle SSID must be quoted: a title MyNet matches an ssid of
                            // "MyNet" with quotes, but not MyNet without them.
                            if ("\"$entryTitle\"" != ssid) {
                                "getConfigFromBundle, ssid not the same: ${WirelessLogUtils.maskIfEnabled("\"$entryTitle\"")}, ${WirelessLogUtils.maskIfEnabled(ssid)}"
                            } else if (keyMgmt != mgmt) {
                                "getConfigFromBundle, mgmt not the same: $keyMgmt, $mgmt"
                            } else {
                                val config = WifiConfiguration().apply {
                                    this.hiddenSSID = hidden
                                    this.SSID = ssid
                                    setSecurityParams(mgmt)
                                    preSharedKey = psk
                                    meteredOverride = 0 // auto
                                    macRandomizationSetting = 1 // persistent
                                }
                                // This return leaves the whole function, so the skip log below
                                // runs only on failure.
                                return config
                            }
                        }
                    }
                }
            }

        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_NetShareManager", skipReason)
        return null
    }

    fun getConfiguredNetwork(ssid: String?, keyMgmt: Int?): WifiConfiguration? {
        val skipReason = if (ssid == null || keyMgmt == null) {
            "getConfiguredNetworkFromPairedDevice, ssid or keymgmt null"
        } else {
            val start = System.currentTimeMillis()
            // The SSID is quoted for the native query, while getConfigFromBundle gets it unquoted
            // because it adds the quotes itself for its comparison.
            val network = WifiManagerNative.getConfiguredNetworkFromPairedDevice("\"$ssid\"", keyMgmt)
            WirelessLogUtils.logDebugIfEnabled(
                "WS_WLAN_NetShareManager",
                "getConfiguredNetworkFromPairedDevice cost:" + (System.currentTimeMillis() - start) + "ms"
            )
            return getConfigFromBundle(network, ssid, keyMgmt)
        }

        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_NetShareManager", skipReason)
        return null
    }

    val isNetShareSupported: Boolean
        get() {
            // Only the first read queries the platform; later reads return the cached value for
            // the life of this instance.
            if (netShareSupported == null) {
                netShareSupported = WifiManagerNative.isNetShareSupported()
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_NetShareManager", "netShareSupported: $netShareSupported")
            }
            return netShareSupported!!
        }

    fun tryConnectByNetShare(entry: WifiEntry?): Boolean {
        val skipReason = if (entry == null) {
            "tryGetConnectByNetShare, wifiEntry null"
        } else if (!isNetShareSupported) {
            // Unsupported devices return false without logging a reason.
            return false
        } else if (connecting) {
            "tryGetConnectByNetShare, busy now"
        } else {
            var config: WifiConfiguration? = null
            val result = entry.run {
                // The entry's security types are reduced to one value, which must equal the
                // bundle's mgmt or no config is produced.
                val keyMgmt = Utils.getSingleSecurityTypeFromMultipleSecurityTypes(
                    getSecurityTypes()
                )
                config = getConfiguredNetwork(getTitle(), keyMgmt)
                // No usable config gives false and leaves connecting unchanged.
                if (config == null) {
                    false
                } else {
                    // Set before posting, so a call that arrives before the background task runs
                    // is refused as busy.
                    connecting = true
                    if (mIsCalviTo) {
                        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_NetShareManager", "connect sub wifi")
                        ThreadUtils.postOnBackgroundThread {
                            connectSubWlanByNetShare(entry, config!!, this@NetShareManager)
                        }
                    } else {
                        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_NetShareManager", "connect wifi")
                        ThreadUtils.postOnBackgroundThread {
                            connectWifiByNetShare(config!!, this@NetShareManager)
                        }
                    }
                    // True means a connect attempt was started, not that it succeeded.
                    true
                }
            }

            return result
        }

        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_NetShareManager", skipReason)
        return false

    }

    companion object {
        /**
         * 连接子wifi的情况，走这里
         */
        private fun connectSubWlanByNetShare(
            entry: WifiEntry,
            config: WifiConfiguration,
            netShareManager: NetShareManager
        ) {
            // Connect sub_wlan to WLAN network
            entry.connectSubWlan({ errorCode: Int ->
                netShareManager.connecting = false
                // Both outcomes clear connecting; errorCode 0 is logged as success and any other
                // value as failure.
                WirelessLogUtils.logDebugIfEnabled(
                    "WS_WLAN_NetShareManager",
                    if (errorCode == 0) "tryGetConnectByNetShare, connect success" else "tryGetConnectByNetShare, connect failure " + errorCode
                )
            }, null, config)
        }

        /**
         * 连接主wifi的情况走这里
         */
        private fun connectWifiByNetShare(config: WifiConfiguration, netShareManager: NetShareManager) {
            // Both listener callbacks clear connecting; if neither is ever called, the flag stays
            // true and later attempts are refused.
            DeviceCapability.getWifiManager(WirelessSettingsApp.getContext()).connect(
                config,
                object : WifiManager.ActionListener {
                    override fun onFailure(reason: Int) {
                        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_NetShareManager", "tryGetConnectByNetShare, connect failure $reason")
                        setConnecting(netShareManager, false)
                    }

                    override fun onSuccess() {
                        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_NetShareManager", "tryGetConnectByNetShare, connect success")
                        setConnecting(netShareManager, false)
                    }
                })
        }

        /**
         * Lets the anonymous listener above reset the private connecting flag of the given
         * instance.
         */
        fun setConnecting(netShareManager: NetShareManager, flag: Boolean) {
            netShareManager.connecting = flag
        }
    }
}
