/*
 * Runs the IP section of a Wi-Fi details screen: a DHCP/static mode menu plus five text inputs for
 * address, gateway, prefix length and two DNS servers. displayPreference binds the preferences,
 * sets the mode from the saved WifiConfiguration, fills or hides the inputs, and only then
 * attaches text watchers. Each edit reschedules a 100 ms runnable that builds a
 * StaticIpConfiguration from the inputs, compares it with the saved configuration or with the link
 * properties captured when the inputs were filled, and hands the result to configChangeListener.
 * Live link properties are accepted once, while connected, and become the comparison baseline.
 */
package com.oplus.wirelesssettings.wifi.detail2

import wifi.DeviceCapability
import android.content.Context
import android.net.InetAddresses
import android.net.IpConfiguration
import android.net.IpConfiguration.IpAssignment
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.NetworkUtils
import android.net.StaticIpConfiguration
import android.net.wifi.WifiConfiguration
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import com.android.settings.core.BasePreferenceController
import com.android.wifitrackerlib.PasspointWifiEntry
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.oplus.wirelesssettings.ArrayRes
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

/**
 * Acts as the mode menu's change listener, as the TextWatcher for all five inputs, and as the
 * receiver of link-property updates, so one instance owns all state below.
 */
class WifiIPSettingsController (context: Context, wifiEntry: WifiEntry?) :
    BasePreferenceController(context, "wifi_ip_settings"), Preference.OnPreferenceChangeListener,
    TextWatcher, WifiDetailPreferenceController2Ext.LinkPropertiesChangeListener {

    /**
     * May be null; updateIpModeState treats a null entry like a saved one.
     */
    private val wifiEntry = wifiEntry
    /**
     * Cleared to null by updateIpModeState for unsaved, non-Passpoint entries; after that
     * updatePreferenceState returns early and getIpAssignment yields DHCP.
     */
    private var ipModePreference: COUIMenuPreference? = null

    private var ipAddressPreference: COUIInputPreference? = null
    private var gatewayPreference: COUIInputPreference? = null
    private var prefixLengthPreference: COUIInputPreference? = null
    private var dns1Preference: COUIInputPreference? = null
    private var dns2Preference: COUIInputPreference? = null

    private var configChangeListener: ConfigChangeListener? = null
    /**
     * Set at most once while it is null and the entry is connected, so later link changes do not
     * overwrite what the user sees.
     */
    private var currentLinkProperties: LinkProperties? = null
    /**
     * Baseline for isConfigChanged, copied from currentLinkProperties each time
     * updatePreferenceState runs without a saved static configuration.
     */
    private var savedLinkProperties: LinkProperties? = null

    /**
     * A single instance is kept so afterTextChanged can cancel a pending post with removeCallbacks
     * before posting again.
     */
    private val refreshRunnable =  Runnable { notifyConfigChanged(this@WifiIPSettingsController) }

    interface ConfigChangeListener {
        fun onConfigChanged(result: Pair<IpConfiguration.IpAssignment, StaticIpConfiguration?>)
    }

    /**
     * The order matters: preferences must be looked up before updateIpModeState and
     * updatePreferenceState read them, and watchers are registered after the initial fill.
     */
    override fun displayPreference(screen: PreferenceScreen) {
        super.displayPreference(screen)
        ipModePreference = screen.findPreference(preferenceKey)
        ipModePreference?.onPreferenceChangeListener = this
        ipAddressPreference = screen.findPreference("ipaddress")
        gatewayPreference = screen.findPreference("gateway")
        prefixLengthPreference = screen.findPreference("network_prefix_length")
        dns1Preference = screen.findPreference("dns1")
        dns2Preference = screen.findPreference("dns2")
        updateIpModeState()
        updatePreferenceState()
        addTextWatchers()
    }

    private fun addTextWatchers() {
        ipAddressPreference?.editText?.addTextChangedListener(this)
        gatewayPreference?.editText?.addTextChangedListener(this)
        prefixLengthPreference?.editText?.addTextChangedListener(this)
        dns1Preference?.editText?.addTextChangedListener(this)
        dns2Preference?.editText?.addTextChangedListener(this)

        // The second DNS input is the last field, so its keyboard action is Done.
        val imeOptionsForDns = EditorInfo.IME_ACTION_DONE
        dns2Preference?.editText?.imeOptions = imeOptionsForDns
    }

    /**
     * Returns true when the entered static values differ from the baseline, taking each value from
     * the saved static configuration when present and otherwise from the given link properties.
     */
    private fun isConfigChanged(
        wifiConfig: WifiConfiguration?,
        linkProperties: LinkProperties?,
        ipAssignment: IpAssignment,
        staticIpConfig: StaticIpConfiguration? ): Boolean {

        // A null config means the inputs were invalid or incomplete, which is reported as no
        // change.
        if (staticIpConfig == null) {
            return false
        }

        // A null wifiConfig turns into the string "null", which never equals an assignment name,
        // so any valid input then counts as a change.
        val savedIpAssignment = wifiConfig?.ipAssignment.toString()
        if(!TextUtils.equals(savedIpAssignment, ipAssignment.toString())) {
            return true
        }

        staticIpConfig.ipAddress?.let {
            val savedIpAddress  = wifiConfig?.staticIpConfiguration?.ipAddress?.address?.hostAddress
                ?: getIpv4LinkAddress(linkProperties)?.address?.hostAddress

            if (!TextUtils.equals(it.address.hostAddress, savedIpAddress)) return true

            // The prefix length is compared only when a baseline value exists; with none, a
            // differing prefix alone is not reported.
            val savedPrefixLength  = wifiConfig?.staticIpConfiguration?.ipAddress?.prefixLength
                ?: getIpv4LinkAddress(linkProperties)?.prefixLength

            if (savedPrefixLength != null &&
                !TextUtils.equals(it.prefixLength.toString(), savedPrefixLength.toString())) return true
        }

        staticIpConfig.gateway?.let {
            val savedGateway = wifiConfig?.staticIpConfiguration?.gateway?.hostAddress
                ?: getDefaultGateway(linkProperties)?.hostAddress

            if (!TextUtils.equals(it.hostAddress, savedGateway)) return true
        }

        // Compare the entered DNS servers with the saved ones, falling back to the live link's DNS servers
        val staticDnsServers = staticIpConfig.dnsServers.iterator()
        // This iterator is shared by both DNS checks below; each next() consumes one saved server,
        // so the second check sees the second saved server.
        var savedDnsServers: Iterator<InetAddress>? =
            wifiConfig?.staticIpConfiguration?.dnsServers?.iterator()

        val linkDnsServers = getDnsServersPair(linkProperties)

        // Checks the first entered server, which is the second input's value when the first input
        // was left empty. It counts as changed with no saved servers and no link properties, or
        // when it differs from the saved server or from the link's first server.
        if (staticDnsServers.hasNext()) {
            val staticDns1HostAddress = staticDnsServers.next().hostAddress
            if (!(savedDnsServers != null && (savedDnsServers as Iterator<InetAddress>).hasNext()) &&
                linkDnsServers == null) return true

            if ((savedDnsServers != null && (savedDnsServers as Iterator<InetAddress>).hasNext()) &&
                !TextUtils.equals(staticDns1HostAddress, savedDnsServers.next().hostAddress)) return true

            if (linkDnsServers != null &&
                !TextUtils.equals(staticDns1HostAddress, linkDnsServers.first)) return true
        }
        // Checks the second entered server the same way against the next saved server and the
        // link's second server.
        if (staticDnsServers.hasNext()) {
            val staticDns2HostAddress: String = staticDnsServers.next().hostAddress
            if (!(savedDnsServers != null && (savedDnsServers as Iterator<InetAddress>).hasNext()) &&
                linkDnsServers == null) return true

            if ((savedDnsServers != null && (savedDnsServers as Iterator<InetAddress>).hasNext()) &&
                !TextUtils.equals(staticDns2HostAddress, savedDnsServers.next().hostAddress)) return true

            if (linkDnsServers != null &&
                !TextUtils.equals(staticDns2HostAddress, linkDnsServers.second)
            ) return true
        } else {
            // With no second entered server, any remaining non-empty saved server or a non-empty
            // second link server counts as removed, so the result is true.
            if (savedDnsServers != null && (savedDnsServers as Iterator<InetAddress>).hasNext() &&
                !TextUtils.isEmpty(savedDnsServers.next().hostAddress)) return true

            if (linkDnsServers != null &&
                !TextUtils.isEmpty(linkDnsServers.second)
            ) return true
        }
        return false
    }

    // IPv6 DNS servers are replaced by empty strings
    private fun getDnsServersPair(properties: LinkProperties?): Pair<String, String>? {
        // Returns null only for null properties; otherwise both strings may be empty, and only the
        // first two servers are read.
        if (properties == null) return null

        var dns1 = ""
        var dns2 = ""

        val dnsServers = properties.dnsServers.iterator()
        if (dnsServers.hasNext()) {
            dns1 = dnsServers.next().hostAddress
            val invalidDns = parseInet6Address(dns1)
            dns1 = if (invalidDns != null) "" else dns1
        }
        if (dnsServers.hasNext()) {
            dns2 = dnsServers.next().hostAddress
            val invalidDns = parseInet6Address(dns2)
            dns2 = if (invalidDns != null) "" else dns2
        }

        if (TextUtils.isEmpty(dns1) && !TextUtils.isEmpty(dns2)) {
            dns1 = dns2
            dns2 = ""
        }

        return Pair(dns1, dns2)
    }

    /**
     * Returns the gateway of the first IPv4 default route that has one; IPv6 defaults and
     * gateway-less routes are skipped.
     */
    private fun getDefaultGateway(properties: LinkProperties?): InetAddress? {
        if (properties == null) {
            return null
        }
        var defaultGateway: InetAddress? = null
        for (routeInfo in properties.routes) {
            if (!routeInfo.isIPv4Default || !routeInfo.hasGateway()) continue
            defaultGateway = routeInfo.gateway
            break
        }
        return defaultGateway
    }

    /**
     * Any parse failure, or an IPv6 result whose cast fails, is caught and gives null, so only
     * literal IPv4 addresses pass.
     */
    private fun parseInet4Address(address: String): Inet4Address? {
        return try {
            InetAddresses.parseNumericAddress(address) as Inet4Address
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Used only to spot IPv6 DNS strings so they can be blanked; any failure, including an IPv4
     * result, gives null.
     */
    private fun parseInet6Address(address: String): Inet6Address? {
        return try {
            val ret: InetAddress = NetworkUtils.numericToInetAddress(address)
            ret as Inet6Address
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Menu index 1 means STATIC; index 0, any other index and a missing menu all give DHCP.
     */
    private fun getIpAssignment(): IpAssignment {
        return if (ipModePreference != null) {
            val ipModePreference = ipModePreference ?: return IpAssignment.DHCP
            val index = ipModePreference.findIndexOfValue(ipModePreference.value)
            if (index == 1) IpAssignment.STATIC else IpAssignment.DHCP
        } else IpAssignment.DHCP
    }

    //get first ipv4 link address
    private fun getIpv4LinkAddress(properties: LinkProperties?): LinkAddress? {
        if (properties == null) {
            return null
        }
        for (linkAddress in properties.linkAddresses) {
            if (linkAddress.address is Inet4Address) {
                return linkAddress
            }
        }
        return null
    }

    /**
     * Validates in the order address, prefix length, gateway, DNS and returns null at the first
     * failure, which isConfigChanged reads as no change. The mode is not checked, so hidden inputs
     * are still parsed in DHCP mode.
     */
    private fun buildStaticIpConfiguration(): StaticIpConfiguration? {
        val ipAddressPref = ipAddressPreference ?: return null
        val builder = StaticIpConfiguration.Builder()
        val prefixContent = CommonUtils.getContentText(ipAddressPref)
        if (TextUtils.isEmpty(prefixContent)) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "IP empty"
            )
            return null
        }
        val address = parseInet4Address(prefixContent)
        if (address == null) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "address illegal"
            )
            return null
        }
        try {
            val prefixLengthText = CommonUtils.getContentText(prefixLengthPreference)
            val networkPrefixLength = Integer.parseInt(prefixLengthText)
            // Accepts 0 to 32 inclusive: "24" passes, "33" is rejected, and non-numeric text such
            // as "abc" ends in NumberFormatException below.
            if (networkPrefixLength < 0 || networkPrefixLength > 32) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "networkPrefixLength illegal"
                )
                return null
            }
            builder.setIpAddress(
                LinkAddress(
                    address,
                    networkPrefixLength
                )
            )
        }
        catch (e: NumberFormatException) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "networkPrefixLength NumberFormatException"
            )
            return null
        }
        catch (e: IllegalArgumentException) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "validateIpConfigFields-IllegalArgumentException: = "
                        + WirelessLogUtils.maskIfEnabled(address.toString())
            )
            return null
        }
        val gatewayText = CommonUtils.getContentText(gatewayPreference)
        if (TextUtils.isEmpty(gatewayText)) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "gateway empty"
            )
            return null
        }
        val gatewayAddress = parseInet4Address(gatewayText)
        if (gatewayAddress == null) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "gateway illegal"
            )
            return null
        }
        builder.setGateway(gatewayAddress)
        // The config is built before DNS validation, and DNS servers are then appended to the
        // built object's list.
        val result = builder.build()
        val dns1 = CommonUtils.getContentText(dns1Preference)
        val dns2 = CommonUtils.getContentText(dns2Preference)
        // At least one DNS input must be filled.
        if (TextUtils.isEmpty(dns1) && TextUtils.isEmpty(dns2)) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "dns empty"
            )
            return null
        }
        // If only the second input is filled, its server becomes the first and only entry in the
        // list.
        if (!TextUtils.isEmpty(dns1)) {
            val dns1Address = parseInet4Address(dns1)
            if (dns1Address == null) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "dns1 illegal"
                )
                return null
            }
            result.dnsServers.add(dns1Address)
        }
        if (CommonUtils.getContentLength(dns2Preference) > 0) {
            val dns2Address = parseInet4Address(dns2)
            if (dns2Address == null) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "dns2 illegal"
                )
                return null
            }
            result.dnsServers.add(dns2Address)
        }
        return result
    }

    /**
     * Only the first update that arrives while the entry is connected is used; later updates are
     * ignored so the inputs and baseline stay fixed while the user edits. A null argument leaves
     * the field null, so a later call can still fill it.
     */
    override fun onLinkPropertiesChange(linkProperties: LinkProperties?) {
        if (wifiEntry?.connectedState == WifiEntry.CONNECTED_STATE_CONNECTED && currentLinkProperties == null) {
            currentLinkProperties = linkProperties
            updatePreferenceState()
        }
    }

    /**
     * Reacts only to the mode menu: stores the new value and label, toggles the inputs, and
     * reports the result right away instead of after the text delay. It always returns true, so
     * the change is accepted.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        if (preference.key == preferenceKey) {
            val ipModePreference = ipModePreference ?: return true
            val content = newValue as String
            ipModePreference.value = content
            ipModePreference.setAssignment(content)
            updatePreferenceState()
            configChangeListener?.onConfigChanged(getIpConfigResult())
        }
        return true
    }

    /**
     * The second element is null when the inputs are invalid or match the baseline. In DHCP mode
     * it can still be non-null if the hidden inputs are valid and differ from the baseline.
     */
    fun getIpConfigResult(): Pair<IpAssignment, StaticIpConfiguration?> {
        var staticIpConfig: StaticIpConfiguration? = null
        val ipAssignment = getIpAssignment()
        staticIpConfig = buildStaticIpConfiguration()
        val configChanged: Boolean = isConfigChanged(
            wifiEntry?.wifiConfiguration,
            savedLinkProperties,
            ipAssignment,
            staticIpConfig
        )
        WirelessLogUtils.logDebugIfEnabled(
            TAG,
            "configChanged: $configChanged"
        )
        return if (configChanged) Pair(ipAssignment, staticIpConfig) else Pair(ipAssignment, null)
    }

    /**
     * Index 1 shows the inputs and index 0 hides them; any other index leaves visibility as it is.
     */
    private fun updatePreferenceState() {
        val ipModePreference = this.ipModePreference ?: return
        val index = ipModePreference.findIndexOfValue(ipModePreference.value)
        if (index == 1) {
            ipAddressPreference?.isVisible = true
            gatewayPreference?.isVisible = true
            prefixLengthPreference?.isVisible = true
            dns1Preference?.isVisible = true
            dns2Preference?.isVisible = true

            // The DNS inputs stay visible but cannot be edited when this capability check is true.
            if ((DeviceCapability.isDisableWifiDetailsDns())) {
                dns1Preference?.isEnabled = false
                dns2Preference?.isEnabled = false
            }
        } else if (index == 0) {
            ipAddressPreference?.isVisible = false
            gatewayPreference?.isVisible = false
            prefixLengthPreference?.isVisible = false
            dns1Preference?.isVisible = false
            dns2Preference?.isVisible = false
        }

        // A saved static configuration takes precedence and returns early, so link properties are
        // not used and savedLinkProperties is not updated in that case.
        val wifiConfiguration = wifiEntry?.wifiConfiguration
        if (wifiConfiguration != null) {
            wifiConfiguration.staticIpConfiguration?.let { staticIP ->
                staticIP.ipAddress?.let {
                    ipAddressPreference?.setContent(it.address.hostAddress)
                    prefixLengthPreference?.setContent(it.prefixLength.toString())
                }

                staticIP.gateway?.let {
                    gatewayPreference?.setContent(it.hostAddress)
                }

                // Only the first two saved DNS servers are shown; any others are ignored.
                for (i in staticIP.dnsServers.indices) {
                    if (i == 0) {
                        dns1Preference?.setContent(staticIP.dnsServers[i].hostAddress)
                    } else if (i == 1) {
                        dns2Preference?.setContent(staticIP.dnsServers[i].hostAddress)
                    }
                }
                return
            }
        }

        // Fills from the live link only while connected, but the baseline is recorded either way.
        // Empty DNS values do not overwrite what the inputs already show.
        currentLinkProperties?.let {
            if (wifiEntry?.connectedState == WifiEntry.CONNECTED_STATE_CONNECTED) {
                getIpv4LinkAddress(it)?.let { linkAddress ->
                    ipAddressPreference?.setContent(linkAddress.address.hostAddress)
                    prefixLengthPreference?.setContent(linkAddress.networkPrefixLength.toString())
                }

                getDefaultGateway(it)?.let { address ->
                    gatewayPreference?.setContent(address.hostAddress)
                }

                getDnsServersPair(it)?.let { dnsServers ->
                    if (!TextUtils.isEmpty(dnsServers.first)) {
                        dns1Preference?.setContent(dnsServers.first)
                    }
                    if (!TextUtils.isEmpty(dnsServers.second)) {
                        dns2Preference?.setContent(dnsServers.second)
                    }
                }
            }

            savedLinkProperties = it
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    // Notify the listener 100 ms after the last edit
    override fun afterTextChanged(s: Editable) {
        // Cancelling before posting means a burst of typing in any input produces a single
        // notification 100 ms after the last change. The post goes through the address input's
        // view, so nothing is scheduled if that input is absent.
        ipAddressPreference?.editText?.removeCallbacks(refreshRunnable)
        ipAddressPreference?.editText?.postDelayed(refreshRunnable, 100)
    }

    /**
     * Fired from refreshRunnable; it rebuilds and compares the configuration, then hands the
     * result to the listener if one is set.
     */
    private fun notifyConfigChanged(controller: WifiIPSettingsController) {
        controller.configChangeListener?.onConfigChanged(controller.getIpConfigResult())
    }

    /**
     * For a null, Passpoint or saved entry, sets the menu from the saved assignment: STATIC picks
     * index 1 and anything else picks index 0, with labels from the resource array. Other entries
     * get the whole section hidden.
     */
    fun updateIpModeState() {
        val wifiEntry = this.wifiEntry
        if (wifiEntry == null || wifiEntry is PasspointWifiEntry || wifiEntry.isSaved) {
            val ipModePreference = ipModePreference ?: return
            val wifiConfiguration =  this.wifiEntry?.wifiConfiguration
            val entries: Array<String> = mContext.resources.getStringArray(ArrayRes.wifiIpModeEntries)
            if (wifiConfiguration != null) {
                val ipAssignmentStr: String = when (wifiConfiguration.ipAssignment) {
                    IpAssignment.STATIC -> {
                        CommonUtils.setMenuPreferenceValueByIndex(ipModePreference, 1)
                        entries[1]
                    }

                    else -> {
                        CommonUtils.setMenuPreferenceValueByIndex(ipModePreference, 0)
                        entries[0]
                    }
                }
                ipModePreference.setAssignment(ipAssignmentStr)
            } else {
                CommonUtils.setMenuPreferenceValueByIndex(ipModePreference, 0)
                ipModePreference.setAssignment(entries[0])
            }
        } else {
            ipAddressPreference?.isVisible = false
            gatewayPreference?.isVisible = false
            prefixLengthPreference?.isVisible = false
            dns1Preference?.isVisible = false
            dns2Preference?.isVisible = false
            ipModePreference?.isVisible = false
            // Clearing the reference makes later calls that read the menu treat the mode as DHCP
            // until displayPreference looks it up again.
            ipModePreference = null
        }
    }

    companion object {
        private const val TAG = "WS_WLAN_WifiIPSettingsController"
    }
}
