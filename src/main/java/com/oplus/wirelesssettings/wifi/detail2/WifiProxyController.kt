/*
 * Drives the Wi-Fi proxy section of a preference screen: a mode menu whose indices 0, 1 and 2 mean
 * none, static host/port/exclusion list, and PAC URL, plus input fields shown for the chosen mode.
 * displayPreference must run first, because it looks up the preferences, sets the menu from the
 * entry's saved configuration, fills and shows the matching fields, and only then attaches the
 * text watchers. A menu change notifies the listener at once, while text edits are debounced on a
 * main-thread handler. Both paths report buildProxyResult, which reads the UI into a mode/info
 * pair and yields null when nothing differs from the saved configuration.
 */
package com.oplus.wirelesssettings.wifi.detail2

import android.content.Context
import android.net.IpConfiguration.ProxySettings
import android.net.ProxyInfo
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import androidx.preference.Preference
import androidx.preference.PreferenceScreen

import com.android.net.module.util.ProxyUtils
import com.android.settings.core.BasePreferenceController
import com.android.wifitrackerlib.PasspointWifiEntry
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.oplus.wirelesssettings.ArrayRes
import com.oplus.wirelesssettings.dependent.ProxySettingsFragment
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils

class WifiProxyController(
    context: Context,
    private val wifiEntry: WifiEntry?
) : BasePreferenceController(context, "proxy_settings"),
    Preference.OnPreferenceChangeListener,
    TextWatcher {

    /**
     * Set to null for an unsaved, non-Passpoint entry, which turns building, refreshing and
     * menu-change handling into no-ops.
     */
    private var proxyModePreference: COUIMenuPreference? = null
    private var hostnamePreference: COUIInputPreference? = null
    private var portPreference: COUIInputPreference? = null
    private var exclusionListPreference: COUIInputPreference? = null
    private var pacPreference: COUIInputPreference? = null

    private var proxyChangeListener: ProxyChangeListener? = null
    /**
     * The handler is bound to the main looper, so the debounced update runs on the UI thread and
     * reads the fields as they are when it fires, not when the edit happened.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val updateRunnable = Runnable {
        proxyChangeListener?.onProxyChanged(buildProxyResult())
    }

    /**
     * Receives null when the UI gives no pair or matches the saved configuration; otherwise it
     * gets the mode, with a null ProxyInfo when the input for that mode is invalid.
     */
    interface ProxyChangeListener {
        fun onProxyChanged(result: Pair<ProxySettings, ProxyInfo?>?)
    }

    override fun displayPreference(screen: PreferenceScreen) {
        super.displayPreference(screen)
        // Each lookup may return null; every later use goes through a null-safe call, so a missing
        // field is simply skipped.
        proxyModePreference = screen.findPreference<COUIMenuPreference>("proxy_settings")?.apply {
            onPreferenceChangeListener = this@WifiProxyController
        }
        hostnamePreference = screen.findPreference("proxy_hostname")
        portPreference = screen.findPreference("proxy_port")
        exclusionListPreference = screen.findPreference("proxy_exclusionlist")
        pacPreference = screen.findPreference("proxy_pac")
        // Order matters: the assignment step sets the menu value that refreshProxyFields reads to
        // pick visibility, and the watchers are attached only after the fields hold the saved
        // values.
        refreshProxyModeAssignment()
        refreshProxyFields()
        bindTextWatchers()
    }

    /**
     * Returns null in two cases: there is no mode menu, or isProxyChanged finds the UI equal to
     * the saved configuration.
     */
    fun buildProxyResult(): Pair<ProxySettings, ProxyInfo?>? {
        val result = buildProxyInfoFromUi() ?: return null
        return if (isProxyChanged(wifiEntry?.wifiConfiguration, result)) result else null
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        if (preference.key == "proxy_settings") {
            proxyModePreference?.let { menu ->
                val selected = newValue as String
                // The value is stored before refreshProxyFields because that method reads
                // menu.value to decide which fields to show.
                menu.value = selected
                menu.setAssignment(selected)
                refreshProxyFields()
                // This path notifies synchronously instead of going through the debounced
                // runnable.
                proxyChangeListener?.onProxyChanged(buildProxyResult())
            }
        }
        return true
    }

    private fun bindTextWatchers() {
        hostnamePreference?.editText?.addTextChangedListener(this)
        portPreference?.editText?.addTextChangedListener(this)
        exclusionListPreference?.editText?.addTextChangedListener(this)
        pacPreference?.editText?.addTextChangedListener(this)
    }

    /**
     * A null configuration always counts as changed. NONE counts only when the saved mode differs.
     * PAC compares URL strings. STATIC compares host, then port, then the whole proxy text.
     * Example: saved STATIC host "a", UI STATIC with invalid port (null info): the host "a" is
     * compared with null, so the result is true. Saved NONE with no proxy, UI PAC with an empty
     * URL: null is compared with null, so the result is false.
     */
    private fun isProxyChanged(config: WifiConfiguration?, info: Pair<ProxySettings, ProxyInfo?>): Boolean {
        if (config == null) return true
        if (info.first == ProxySettings.NONE && info.first != config.proxySettings) {
            return true
        }
        if (info.first == ProxySettings.PAC) {
            val current = config.httpProxy?.pacFileUrl?.toString()
            val next = info.second?.pacFileUrl?.toString()
            if (!TextUtils.equals(current, next)) {
                return true
            }
        }
        if (info.first == ProxySettings.STATIC) {
            val currentHost = config.httpProxy?.host
            val nextHost = info.second?.host
            if (!TextUtils.equals(currentHost, nextHost)) {
                return true
            }
            val currentPort = config.httpProxy?.port?.toString()
            val nextPort = info.second?.port?.toString()
            if (!TextUtils.equals(currentPort, nextPort)) {
                return true
            }
            // The full string comparison catches differences that host and port miss, such as the
            // exclusion list.
            val currentProxy = config.httpProxy?.toString()
            val nextProxy = info.second?.toString()
            return !TextUtils.equals(currentProxy, nextProxy)
        }
        // Reached for NONE matching the saved mode, or for PAC with an equal URL.
        return false
    }

    /**
     * Invalid input still returns the selected mode with null info, so the caller can tell which
     * mode was chosen even when it cannot be used.
     */
    private fun buildProxyInfoFromUi(): Pair<ProxySettings, ProxyInfo?>? {
        val mode = proxyModePreference ?: return null
        when (mode.findIndexOfValue(mode.value)) {
            1 -> {
                val host = CommonUtils.getContentText(hostnamePreference)
                val portText = CommonUtils.getContentText(portPreference)
                val exclusionText = CommonUtils.getContentText(exclusionListPreference)
                val port: Int
                val error: Int
                try {
                    // An empty or non-numeric port throws here; for example, "" gives (STATIC,
                    // null). validateProxy must return 0 for the input to be accepted.
                    port = portText.toInt()
                    error = ProxySettingsFragment.validateProxy(host, portText, exclusionText)
                } catch (e: NumberFormatException) {
                    WirelessLogUtils.d(TAG, "initProxyInfoFromUI, host or port illegal")
                    return Pair(ProxySettings.STATIC, null)
                }
                if (error != 0) {
                    return Pair(ProxySettings.STATIC, null)
                }
                // Splits on bare commas with no trimming: "a.com,b.com" becomes ["a.com",
                // "b.com"], and empty text becomes a single empty string.
                val exclusions = exclusionText.split(",").toTypedArray()
                return Pair(
                    ProxySettings.STATIC,
                    ProxyInfo.buildDirectProxy(host, port, listOf(*exclusions))
                )
            }
            2 -> {
                val urlInput: String = CommonUtils.getContentText(pacPreference)
                if (TextUtils.isEmpty(urlInput)) {
                    WirelessLogUtils.d(TAG, "initProxyInfoFromUI, url empty")
                    return Pair(ProxySettings.PAC, null)
                }
                val uri = Uri.parse(urlInput.toString())
                if (uri == null) {
                    WirelessLogUtils.d(TAG, "initProxyInfoFromUI, url illegal")
                    return Pair(ProxySettings.PAC, null)
                }
                return Pair(ProxySettings.PAC, ProxyInfo.buildPacProxy(uri))
            }
            else -> return Pair(ProxySettings.NONE, null)
        }
    }

    /**
     * An unsaved, non-Passpoint entry hides the whole section. Otherwise the saved mode selects a
     * menu index and its label: STATIC is 1, PAC is 2, and any other mode or a missing
     * configuration is 0. This assumes the entries array holds at least three strings.
     */
    private fun refreshProxyModeAssignment() {
        val entry = wifiEntry
        if (entry != null && entry !is PasspointWifiEntry && !entry.isSaved) {
            hostnamePreference?.setVisible(false)
            portPreference?.setVisible(false)
            exclusionListPreference?.setVisible(false)
            pacPreference?.setVisible(false)
            proxyModePreference?.setVisible(false)
            proxyModePreference = null
            return
        }
        proxyModePreference?.let { menu ->
            val config = wifiEntry?.wifiConfiguration
            val summary = mContext.resources.getStringArray(ArrayRes.proxy_settings_entries)
            var assignment: String = if (config != null) {
                when (config.proxySettings) {
                    ProxySettings.STATIC -> {
                        CommonUtils.setMenuPreferenceValueByIndex(menu, 1)
                        summary[1]
                    }
                    ProxySettings.PAC -> {
                        CommonUtils.setMenuPreferenceValueByIndex(menu, 2)
                        summary[2]
                    }
                    else -> {
                        CommonUtils.setMenuPreferenceValueByIndex(menu, 0)
                        summary[0]
                    }
                }
            } else {
                CommonUtils.setMenuPreferenceValueByIndex(menu, 0)
                summary[0]
            }
            menu.setAssignment(assignment)
        }
    }

    /**
     * For index 1 or 2, the fields are filled from the saved httpProxy. With no configuration or
     * no proxy, they keep their current text. An index outside 0..2 leaves visibility untouched.
     */
    private fun refreshProxyFields() {
        val mode = proxyModePreference ?: return
        val modeIndex = mode.findIndexOfValue(mode.value)
        when (modeIndex) {
            1 -> {
                hostnamePreference?.setVisible(true)
                portPreference?.setVisible(true)
                exclusionListPreference?.setVisible(true)
                pacPreference?.setVisible(false)
                val config = wifiEntry?.wifiConfiguration ?: return
                val proxy = config.httpProxy ?: return
                hostnamePreference?.setContent(proxy.host)
                portPreference?.setContent(proxy.port.toString())
                // Joins the list back into comma text, matching the split used when reading the
                // field.
                exclusionListPreference?.setContent(ProxyUtils.exclusionListAsString(proxy.exclusionList))
            }
            2 -> {
                hostnamePreference?.setVisible(false)
                portPreference?.setVisible(false)
                exclusionListPreference?.setVisible(false)
                pacPreference?.setVisible(true)
                val config = wifiEntry?.wifiConfiguration ?: return
                val proxy = config.httpProxy ?: return
                pacPreference?.setContent(proxy.pacFileUrl.toString())
            }
            0 -> {
                hostnamePreference?.setVisible(false)
                portPreference?.setVisible(false)
                exclusionListPreference?.setVisible(false)
                pacPreference?.setVisible(false)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    // Debounce text edits before notifying the listener.
    override fun afterTextChanged(s: Editable?) {
        // Each edit cancels the pending update, so typing "8080" quickly triggers one notification
        // 100 ms after the last keystroke.
        handler.removeCallbacks(updateRunnable)
        handler.postDelayed(updateRunnable, 100L)
    }

    companion object {
        private const val TAG = "WS_WLAN_WifiProxyController"
    }
}
