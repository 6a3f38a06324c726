/*
 * Backs a Wi-Fi network configuration form made of menu and input preferences, and exposes it to
 * the WifiConfigController2 base class through getters, setters and visibility toggles. The init
 * methods (initView, initEapMethod, initPassword, initProxy, initStaticIp) look up each preference
 * by key and attach listeners. initData then seeds the menu selections from the entry's saved
 * configuration, and does nothing useful if those preferences were never found. Menu changes reach
 * the base onItemSelected with the chosen entry index. Text edits in watched input fields are
 * forwarded to the hosting fragment's controller. All preference fields are nullable, so accessors
 * called before their init step return empty, 0 or false, or do nothing.
 */
package wifi.config

import android.net.IpConfiguration
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import com.android.settings.wifi.ConfigureWifiEntryFragment
import com.android.settings.wifi.WifiConfigController2
import com.android.settings.wifi.WifiConfigUiBase2
import com.android.settings.wifi.details2.WifiPrivacyPreferenceController2
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.widget.SummaryErrColorPreference
import com.oplus.wirelesssettings.wifi.detail2.WifiChangePasswordController
import wifi.DeviceCapability

/**
 * Adapts the base configuration controller to the preference screen and doubles as the TextWatcher
 * attached to most input fields. When passwordTitleFlag is true, initPassword swaps the password
 * field's title for an alternate string; null and false keep the default title.
 */
open class WifiEntryConfigController(
    wifiConfigUiBase2: WifiConfigUiBase2,
    preferenceScreen: PreferenceScreen,
    wifientry2: WifiEntry,
    i: Int,
    private var passwordTitleFlag: Boolean?
) : WifiConfigController2(wifiConfigUiBase2, preferenceScreen, wifientry2, i), TextWatcher {

    private var proxyWarningPreference: SummaryErrColorPreference? = null
    /**
     * Proxy input fields, looked up in initProxy; each one's EditText has this controller as its
     * text watcher.
     */
    private var proxyHostPreference: COUIInputPreference? = null
    private var proxyPortPreference: COUIInputPreference? = null
    private var proxyExclusionPreference: COUIInputPreference? = null
    /**
     * Menu choosing the IP assignment mode; initData selects index 1 for a static IP configuration
     * and 0 otherwise, and getIpSettingsIndex reads it back.
     */
    private var ipSettingsPreference: COUIMenuPreference? = null
    /**
     * Static IP inputs, looked up in initStaticIp; getters return their text, or null before
     * lookup.
     */
    private var ipAddressPreference: COUIInputPreference? = null
    private var gatewayPreference: COUIInputPreference? = null
    private var networkPrefixLengthPreference: COUIInputPreference? = null
    private var dns1Preference: COUIInputPreference? = null
    private var dns2Preference: COUIInputPreference? = null
    /**
     * Privacy menu; unlike the other menus it uses bindPrivacyChangeListener, which also reports
     * the chosen MAC randomization value.
     */
    private var privacySettingsPreference: COUIMenuPreference? = null
    private var wapiTypePreference: COUIMenuPreference? = null
    private var wapiCertPreference: COUIMenuPreference? = null
    private var ssidPreference: COUIInputPreference? = null

    private var ssidTooLongWarningPreference: SummaryErrColorPreference? = null
    private var securityPreference: COUIMenuPreference? = null

    /**
     * EAP preferences, all looked up in initEapMethod; isEapMethodInit reports whether the method
     * menu was found.
     */
    private var eapMethodPreference: COUIMenuPreference? = null
    private var eapSimPreference: COUIMenuPreference? = null
    private var eapPhase2Preference: COUIMenuPreference? = null
    private var eapCaCertPreference: COUIMenuPreference? = null
    private var eapOcspPreference: COUIMenuPreference? = null
    private var eapDomainPreference: COUIInputPreference? = null
    private var noDomainWarningPreference: SummaryErrColorPreference? = null
    private var eapUserCertPreference: COUIMenuPreference? = null
    private var noUserCertWarningPreference: SummaryErrColorPreference? = null
    private var eapIdentityPreference: COUIInputPreference? = null
    private var eapAnonymousPreference: COUIInputPreference? = null

    /**
     * Password input; initPassword finds it, and setPasswordGroupVisible also toggles the window's
     * secure flag alongside its visibility.
     */
    private var passwordPreference: COUIInputPreference? = null

    /**
     * Advanced section, hidden entirely in initView when SIM lock mode is enabled.
     */
    private var advancedGroupCategory: COUIPreferenceCategory? = null
    private var hiddenSettingsPreference: COUIMenuPreference? = null
    private var hiddenSettingsWarningPreference: SummaryErrColorPreference? = null
    private var meteredSettingsPreference: COUIMenuPreference? = null
    private var proxySettingsPreference: COUIMenuPreference? = null
    private var proxyPacPreference: COUIInputPreference? = null


    companion object

    /**
     * Maps a menu's current assignment to its position in entryValues, falling back to 0 on a null
     * menu, a non-string assignment or a missing value. Example: entryValues
     * ["none","manual","pac"] with assignment "pac" gives 2, while assignment "other" gives -1,
     * which becomes 0.
     */
    private fun indexOfPreference(menuPreference: COUIMenuPreference?): Int {
        return (menuPreference?.findIndexOfValue(menuPreference.assignment as? String) ?: 0).let {
            if (it == -1) 0 else it
        }
    }

    /**
     * Enter submits only when the submit button is enabled. Both key-down and key-up are consumed
     * so the field does not act on Enter itself, but dispatchSubmit runs on ACTION_UP only, giving
     * one submit per press. This requires mConfigUi to be a ConfigureWifiEntryFragment.
     */
    private fun handlePasswordKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER && mConfigUi.submit.isEnabled) {
            if (event?.action == KeyEvent.ACTION_UP) {
                (mConfigUi as ConfigureWifiEntryFragment).dispatchSubmit()
            }
            return true
        }
        // Other keys are not consumed, so the EditText still handles them
        return false
    }

    /**
     * The IME Done action submits when the submit button is enabled. The result is false either
     * way, so the editor's default Done handling, such as closing the keyboard, still follows.
     */
    private fun handleEditorAction(
        v: TextView?,

        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE && mConfigUi.submit.isEnabled) {
            (mConfigUi as ConfigureWifiEntryFragment).dispatchSubmit()
        }
        // Not consumed, so the EditText still handles the action
        return false
    }

    /**
     * Routes a menu's selection changes through onMenuPreferenceChange; a null menu gets no
     * listener.
     */
    private fun bindChangeListener(menuPreference: COUIMenuPreference?) {
        menuPreference?.setOnPreferenceChangeListener { preference: Preference, obj ->
            onMenuPreferenceChange(menuPreference, preference = preference, obj)
        }
    }


    /**
     * Records the new value as the menu's assignment before calling onItemSelected, so base-class
     * code that reads the index through indexOfPreference sees the new choice. The position passed
     * is the value's index in entryValues, or -1 if it is absent. Returning true lets the
     * preference keep the new value.
     */
    private fun onMenuPreferenceChange(
        menuPreference: COUIMenuPreference,
        preference: Preference,

        obj: Any?
    ): Boolean {
        menuPreference.assignment = obj.toString()
        onItemSelected(
            preference as COUIPreference,
            null,
            menuPreference.entryValues.indexOf(obj),
            0L
        )
        return true
    }

    private fun bindPrivacyChangeListener(menuPreference: COUIMenuPreference?) {
        menuPreference?.setOnPreferenceChangeListener { preference: Preference, obj ->
            onPrivacyPreferenceChange(menuPreference, preference = preference, obj)
        }
    }

    /**
     * Same flow as onMenuPreferenceChange, but reselecting the current value returns early, so
     * onItemSelected and the privacy report run only on a real change.
     */
    private fun onPrivacyPreferenceChange(
        menuPreference: COUIMenuPreference,
        preference: Preference,

        obj: Any?
    ): Boolean {
        val couiPreference = preference as COUIPreference
        if (couiPreference.assignment == obj.toString()) {
            return true // click itself
        }
        menuPreference.assignment = obj.toString()
        onItemSelected(
            couiPreference,
            null,
            menuPreference.entryValues.indexOf(obj),
            0L
        )
        // Only the privacy menu reports the change, converting the chosen menu position to a MAC
        // randomization value. If the UI has no context, the report is skipped, but the change is
        // still accepted.
        if (preference == privacySettingsPreference) {
            WifiPrivacyPreferenceController2.uploadWifiPrivacyMacDcs(
                mConfigUi?.context ?: return true,
                WifiPrivacyPreferenceController2.translatePrefValueToMacRandomizedValue(
                    menuPreference.entryValues.indexOf(
                        obj
                    )
                )
            )
        }
        return true
    }

    /**
     * Selects entry i by writing it to both value and assignment, which indexOfPreference and the
     * cert getters read. An out-of-range index, including the -1 that indexOf returns for a
     * missing item, is ignored and leaves the menu as it was. A non-string entry leaves value
     * null.
     */
    private fun selectEntry(menuPreference: COUIMenuPreference?, i: Int) {
        if (menuPreference == null || i < 0 || i >= menuPreference.entryValues.size) {
            return
        }
        menuPreference.value = menuPreference.entryValues[i] as? String
        menuPreference.assignment = menuPreference.entryValues[i]
    }

    /**
     * Every watched input forwards its edit to the fragment's controller with a null view, so the
     * controller re-evaluates the form after any change in a proxy, static IP, EAP domain or
     * new-network password field.
     */
    override fun afterTextChanged(s: Editable?) {
        (mConfigUi as ConfigureWifiEntryFragment).controller?.afterTextChanged(
            null,
            s
        )
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Text getters return the field's current content as a String, or null when the preference was
     * never found.
     */
    override fun getDns1(): String? {
        return dns1Preference?.content?.toString()
    }

    override fun getDns2(): String? {
        return dns2Preference?.content?.toString()
    }

    override fun getEapAnonymous(): String? {
        return eapAnonymousPreference?.content?.toString()
    }

    /**
     * Cert getters return the menu's assignment, as written by selectEntry or a user change, not
     * its displayed value.
     */
    override fun getEapCaCertSelected(): String? {
        return eapCaCertPreference?.assignment as? String
    }

    override fun getEapCaCertView(): COUIPreference? {
        return eapCaCertPreference
    }

    override fun getEapDomain(): String? {
        return eapDomainPreference?.content?.toString()
    }

    override fun getEapIdentity(): String? {
        return eapIdentityPreference?.content?.toString()
    }

    override fun getEapMethodIndex(): Int {
        return indexOfPreference(eapMethodPreference)
    }

    override fun getEapMethodView(): COUIPreference? {
        return eapMethodPreference
    }

    override fun getEapOcspIndex(): Int {
        return indexOfPreference(eapOcspPreference)
    }

    override fun getEapPhase2View(): COUIPreference? {
        return eapPhase2Preference
    }

    override fun getEapSimIndex(): Int {
        return indexOfPreference(eapSimPreference)
    }

    override fun getEapUserCertSelected(): String? {
        return eapUserCertPreference?.assignment as? String
    }

    override fun getEapUserCertView(): COUIPreference? {
        return eapUserCertPreference
    }

    override fun getGateway(): String? {
        return gatewayPreference?.content?.toString()
    }

    override fun getHiddenNetworkIndex(): Int {
        return indexOfPreference(hiddenSettingsPreference)
    }

    override fun getHiddenSettingsView(): COUIPreference? {
        return hiddenSettingsPreference
    }

    override fun getIpAddress(): String? {
        return ipAddressPreference?.content?.toString()
    }

    override fun getIpSettingsIndex(): Int {
        return indexOfPreference(ipSettingsPreference)
    }

    override fun getMeteredSettingsIndex(): Int {
        return indexOfPreference(meteredSettingsPreference)
    }

    override fun getNetworkPrefixLength(): String? {
        return networkPrefixLengthPreference?.content?.toString()
    }

    /**
     * Returns an empty string, never null, when the password field is missing or empty.
     */
    override fun getPassword(): String {
        return passwordPreference?.content?.toString() ?: ""
    }

    override fun getPhase2Index(): Int {
        return indexOfPreference(eapPhase2Preference)
    }

    override fun getPrivacySettingsIndex(): Int {
        return indexOfPreference(privacySettingsPreference)
    }

    override fun getProxyExclusion(): String? {
        return proxyExclusionPreference?.content?.toString()
    }

    override fun getProxyHost(): String? {
        return proxyHostPreference?.content?.toString()
    }

    /**
     * Returns the raw CharSequence, unlike the other text getters, which convert to String.
     */
    override fun getProxyPac(): CharSequence? {
        return proxyPacPreference?.content
    }

    override fun getProxyPort(): String? {
        return proxyPortPreference?.content?.toString()
    }

    override fun getProxySettingsIndex(): Int {
        return indexOfPreference(proxySettingsPreference)
    }

    override fun getProxySettingsView(): COUIPreference? {
        return proxySettingsPreference
    }

    override fun getSecurityView(): COUIPreference? {
        return securityPreference
    }

    /**
     * Reads the SSID from the Wi-Fi entry itself, not from any input field.
     */
    override fun getSsid(): String? {
        return wifiEntry?.ssid
    }

    override fun getWapiCertSelected(): String? {
        return wapiCertPreference?.assignment as? String
    }

    override fun getWapiPSKIndex(): Int {
        return indexOfPreference(wapiTypePreference)
    }

    /**
     * Each menu is first reset to its first entry, so a new network starts from index 0
     * everywhere. The security menu's entries are replaced by securityList before its reset.
     */
    override fun initData() {
        securityPreference?.let {
            it.entryValues = securityList.toTypedArray()
            selectEntry(securityPreference, 0)
        }
        selectEntry(hiddenSettingsPreference, 0)
        selectEntry(meteredSettingsPreference, 0)
        selectEntry(proxySettingsPreference, 0)
        selectEntry(ipSettingsPreference, 0)
        selectEntry(privacySettingsPreference, 0)
        selectEntry(wapiTypePreference, 0)

        // For a saved network, the defaults are overwritten from its configuration. If the
        // configuration is null, the method returns here and skips showIpConfigFields,
        // showProxyFields and the handling that follows.
        if (mWifiEntry.isSaved) {
            val config = mWifiEntry.wifiConfiguration ?: return
            // meteredOverride is used directly as a menu index, so a value outside the menu's
            // range leaves the default 0 selected.
            selectEntry(meteredSettingsPreference, config.meteredOverride)
            if (config.hiddenSSID) {
                selectEntry(hiddenSettingsPreference, 1)
            } else {
                selectEntry(hiddenSettingsPreference, 0)
            }
            // Converts the entry's MAC randomization setting to a privacy menu position.
            val index = WifiPrivacyPreferenceController2.translateMacRandomizedValueToPrefValue(
                mWifiEntry.privacy
            )
            selectEntry(privacySettingsPreference, index)
            if (config.ipConfiguration.ipAssignment == IpConfiguration.IpAssignment.STATIC) {
                selectEntry(ipSettingsPreference, 1)
            } else {
                selectEntry(ipSettingsPreference, 0)
            }
            // Proxy menu positions: STATIC selects 1, PAC selects 2, and any other mode selects 0.
            when (config.ipConfiguration.proxySettings) {
                IpConfiguration.ProxySettings.STATIC -> {
                    selectEntry(proxySettingsPreference, 1)
                }

                IpConfiguration.ProxySettings.PAC -> {
                    selectEntry(proxySettingsPreference, 2)
                }

                else -> {
                    selectEntry(proxySettingsPreference, 0)
                }
            }
        }
        // Runs after the selections so the IP and proxy field groups match the chosen menu
        // positions.
        showIpConfigFields()
        showProxyFields()
        // For entries with mIsCalviTo set, the proxy menu is hidden, and privacy is forced to the
        // position for randomization value 0, overriding any saved privacy choice. Several menus
        // are also restyled.
        if (mWifiEntry.mIsCalviTo) {
            proxySettingsPreference?.isVisible = false
            CommonUtils.resetPreferenceStyle(ipSettingsPreference)
            selectEntry(
                privacySettingsPreference, WifiPrivacyPreferenceController2
                    .translateMacRandomizedValueToPrefValue(0)
            )
            CommonUtils.resetPreferenceStyle(privacySettingsPreference)
            CommonUtils.resetPreferenceStyle(meteredSettingsPreference)
        }
    }

    /**
     * Looks up the EAP preferences by key and binds each menu to onMenuPreferenceChange. Identity
     * and anonymous inputs get no text watcher, while the domain input does.
     */
    override fun initEapMethod() {
        eapMethodPreference = mView?.findPreference("eap")
        bindChangeListener(eapMethodPreference)
        eapSimPreference = mView?.findPreference("sim")
        bindChangeListener(eapSimPreference)
        eapPhase2Preference = mView?.findPreference("phase2")
        bindChangeListener(eapPhase2Preference)
        eapCaCertPreference = mView?.findPreference("ca_cert")
        bindChangeListener(eapCaCertPreference)
        eapOcspPreference = mView?.findPreference("ocsp")
        bindChangeListener(eapOcspPreference)
        // OCSP entries come from ocspList and start on the first entry.
        eapOcspPreference?.let {
            it.entryValues = ocspList.toTypedArray()
            selectEntry(eapOcspPreference, 0)
        }
        eapDomainPreference = mView?.findPreference("domain")
        noDomainWarningPreference = mView?.findPreference("no_domain_warning")
        eapDomainPreference?.editText?.addTextChangedListener(this)
        eapUserCertPreference = mView?.findPreference("user_cert")
        bindChangeListener(eapUserCertPreference)
        noUserCertWarningPreference = mView?.findPreference("no_user_cert_warning")
        eapIdentityPreference = mView?.findPreference("identity")
        eapAnonymousPreference = mView?.findPreference("anonymous")
        // Runs last so the chosen focus target exists when focus is requested.
        updateInputBackground()
    }

    /**
     * The password is shown and, for a saved network, given the supplied hint. Saved networks use
     * the base class's saved-password watcher instead of this one, so their password edits are not
     * forwarded through afterTextChanged.
     */
    override fun initPassword(hint: String) {
        passwordPreference = mView?.findPreference("password")
        setPasswordGroupVisible(true)
        if (passwordTitleFlag == true) {
            passwordPreference?.setTitle(StringRes.alternatePasswordTitle)
        }
        passwordPreference?.editText?.setOnKeyListener(
            { v, keyCode, event -> handlePasswordKey(v, keyCode, event) }
        )
        passwordPreference?.editText?.setOnEditorActionListener(
            { v, actionId, event -> handleEditorAction(v, actionId, event) }
        )
        if (mWifiEntry?.isSaved == true) {
            passwordPreference?.setHint(hint)
            passwordPreference?.editText?.addTextChangedListener(getSavedPasswordTextWatcher())
        } else {
            passwordPreference?.editText?.addTextChangedListener(this)
        }
        updateInputBackground()
        disableClipboardWhenSimLock(passwordPreference?.editText)
    }

    /**
     * Attaches this controller as the text watcher of every proxy input, so typing in any of them
     * triggers afterTextChanged.
     */
    override fun initProxy() {
        proxyPacPreference = mView?.findPreference("proxy_pac")
        proxyPacPreference?.editText?.addTextChangedListener(this)
        proxyHostPreference = mView?.findPreference("proxy_hostname")
        proxyHostPreference?.editText?.addTextChangedListener(this)
        proxyPortPreference = mView?.findPreference("proxy_port")
        proxyPortPreference?.editText?.addTextChangedListener(this)
        proxyExclusionPreference = mView?.findPreference("proxy_exclusionlist")
        proxyExclusionPreference?.editText?.addTextChangedListener(this)
    }

    /**
     * Same pattern as initProxy for the five static IP inputs.
     */
    override fun initStaticIp() {
        ipAddressPreference = mView?.findPreference("ipaddress")
        ipAddressPreference?.editText?.addTextChangedListener(this)
        gatewayPreference = mView?.findPreference("gateway")
        gatewayPreference?.editText?.addTextChangedListener(this)
        networkPrefixLengthPreference = mView?.findPreference("network_prefix_length")
        networkPrefixLengthPreference?.editText?.addTextChangedListener(this)
        dns1Preference = mView?.findPreference("dns1")
        dns1Preference?.editText?.addTextChangedListener(this)
        dns2Preference = mView?.findPreference("dns2")
        dns2Preference?.editText?.addTextChangedListener(this)
    }

    /**
     * The hidden-network and security menus start invisible. Privacy gets the reporting listener,
     * and the other menus the plain one. The last call shows all security groups, and since the
     * password group is among them, the secure window flag is set here even before initPassword
     * finds the password field.
     */
    override fun initView() {
        hiddenSettingsPreference = mView?.findPreference("hidden_settings")
        hiddenSettingsPreference?.isVisible = false
        hiddenSettingsWarningPreference = mView?.findPreference("hidden_settings_warning")
        meteredSettingsPreference = mView?.findPreference("metered_settings")
        bindChangeListener(meteredSettingsPreference)
        proxySettingsPreference = mView?.findPreference("proxy_settings")
        bindChangeListener(proxySettingsPreference)
        ipSettingsPreference = mView?.findPreference("ip_settings")
        bindChangeListener(ipSettingsPreference)
        privacySettingsPreference = mView?.findPreference("privacy_settings")
        bindPrivacyChangeListener(privacySettingsPreference)
        ssidTooLongWarningPreference = mView?.findPreference("ssid_too_long_warning")
        securityPreference = mView?.findPreference("security")
        securityPreference?.isVisible = false
        wapiTypePreference = mView?.findPreference("wapi_type")
        bindChangeListener(wapiTypePreference)
        wapiCertPreference = mView?.findPreference("wapi_cert")
        bindChangeListener(wapiCertPreference)
        advancedGroupCategory = mView?.findPreference("group_advanced")
        if (DeviceCapability.isSimLockModeEnabled()) {
            advancedGroupCategory?.setVisible(false)
        }
        setSecurityFieldsVisible(true)
    }

    /**
     * Visibility checks use == true, so a preference that was never found counts as not visible.
     */
    override fun isEapCaCertVisible(): Boolean {
        return eapCaCertPreference?.isVisible == true
    }

    override fun isEapDomainVisible(): Boolean {
        return eapDomainPreference?.isVisible == true
    }

    /**
     * The is...Init checks report whether the matching init method found its key preference, which
     * is a proxy for that init step having run.
     */
    override fun isEapMethodInit(): Boolean {
        return eapMethodPreference != null
    }

    override fun isEapUserCertVisible(): Boolean {
        return eapUserCertPreference?.isVisible == true
    }

    override fun isIpAddressVisible(): Boolean {
        return ipAddressPreference?.isVisible == true
    }

    override fun isPasswordInit(): Boolean {
        return passwordPreference != null
    }

    override fun isPasswordVisible(): Boolean {
        return passwordPreference?.isVisible == true
    }

    override fun isProxyHostVisible(): Boolean {
        return proxyHostPreference?.isVisible == true
    }

    override fun isProxyInit(): Boolean {
        return proxyHostPreference != null
    }

    override fun isProxyPacVisible(): Boolean {
        return proxyPacPreference?.isVisible == true
    }

    override fun isSsidVisible(): Boolean {
        return ssidPreference?.isVisible == true
    }

    override fun isStaticIpInit(): Boolean {
        return ipAddressPreference != null
    }

    /**
     * Requests focus on the identity field when mWifiEntrySecurity is 3, 7 or 6, and on the
     * password field for any other value. Nothing happens while mWifiEntrySecurity is null.
     */
    fun updateInputBackground() {
        mWifiEntrySecurity?.let {
            CommonUtils.requestPreferenceFocus(
                when (it) {
                    3, 7, 6 -> {
                        eapIdentityPreference
                    }

                    else -> {
                        passwordPreference
                    }
                }
            )
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Box mode 3 is applied only when identity is visible and both password and anonymous are
     * present and hidden. Example: with identity visible, password hidden and anonymous visible,
     * mode 1 applies. A password field that was never found also gives mode 1, because null ==
     * false is false.
     */
    override fun refreshLastInputPref() {
        if (eapIdentityPreference?.isVisible == true && passwordPreference?.isVisible == false && eapAnonymousPreference?.isVisible == false) {
            eapIdentityPreference?.editText?.setBoxBackgroundMode(3)
        } else {
            eapIdentityPreference?.editText?.setBoxBackgroundMode(1)
        }
    }

    /**
     * Only disables and never re-enables, so a later call cannot undo the restriction. Disabled
     * WLAN proxy locks both the proxy and IP menus, and the feature option locks the IP menu
     * alone.
     */
    override fun refreshUi() {
        if (DeviceCapability.isWlanProxyDisabled()) {
            proxySettingsPreference?.setEnabled(false)
            ipSettingsPreference?.setEnabled(false)
        }
        if (FeatureOption.isSupportDisableIpSettings()) {
            ipSettingsPreference?.setEnabled(false)
        }
    }

    override fun setDns1(dns1: String) {
        dns1Preference?.content = dns1
    }

    override fun setDns2(dns2: String) {
        dns2Preference?.content = dns2
    }

    override fun setEapAnonymous(eapAnonymous: String) {
        eapAnonymousPreference?.content = eapAnonymous
    }

    /**
     * Hiding clears the field, so getEapAnonymous returns an empty string rather than stale text
     * for a hidden field. The domain and cert setters below follow the same rule.
     */
    override fun setEapAnonymousVisible(visible: Boolean) {
        eapAnonymousPreference?.isVisible = visible
        if (!visible) {
            eapAnonymousPreference?.content = ""
        }
    }

    /**
     * Hiding resets the selection to the unspecified-cert string. If that string is not among the
     * entries, indexOf gives -1, and selectEntry leaves the previous choice in place.
     */
    override fun setEapCaCertVisible(visible: Boolean) {
        eapCaCertPreference?.isVisible = visible
        if (!visible) {
            setEapCertSelection(
                preference = eapCaCertPreference,
                cert = mUnspecifiedCertString
            )
        }
    }

    /**
     * Replaces the entries of whichever cert menu is passed, clears its value and selects the
     * first cert. Any other preference is ignored.
     */
    override fun setEapCertData(preference: COUIPreference?, certs: java.util.ArrayList<String>) {
        if (preference == eapCaCertPreference) {
            eapCaCertPreference?.apply {
                entryValues = certs.toTypedArray()
                value = ""
                selectEntry(this, 0)
            }
        } else if (preference == eapUserCertPreference) {
            eapUserCertPreference?.apply {
                entryValues = certs.toTypedArray()
                value = ""
                selectEntry(this, 0)
            }
        }
    }

    /**
     * Selects cert by its position in the menu's current entries. A cert not in the list leaves
     * the selection unchanged.
     */
    override fun setEapCertSelection(preference: COUIPreference?, cert: String?) {
        if (preference == eapCaCertPreference) {
            eapCaCertPreference?.apply {
                selectEntry(this, entryValues.indexOf(cert))
            }
        } else if (preference == eapUserCertPreference) {
            eapUserCertPreference?.apply {
                selectEntry(this, entryValues.indexOf(cert))
            }
        }
    }

    override fun setEapDomain(eapDomain: String) {
        eapDomainPreference?.content = eapDomain
    }

    override fun setEapDomainVisible(visible: Boolean) {
        eapDomainPreference?.isVisible = visible
        if (!visible) {
            eapDomainPreference?.content = ""
        }
    }

    /**
     * Applies one visibility to every EAP field and both warning rows, so hiding also clears or
     * resets the fields whose setters do that.
     */
    override fun setEapGroupVisible(visible: Boolean) {
        setEapMethodVisible(visible)
        setEapSimVisible(visible)
        setEapPhase2visible(visible)
        setEapAnonymousVisible(visible)
        setEapCaCertVisible(visible)
        setEapOcspVisible(visible)
        setEapDomainVisible(visible)
        setNoDomainWarningVisible(visible)
        setEapUserCertVisible(visible)
        setNoUserCertWarningVisible(visible)
        setEapIdentityVisible(visible)
        setEapAnonymousVisible(visible)
    }

    override fun setEapIdentity(eapIdentity: String) {
        eapIdentityPreference?.content = eapIdentity
    }

    override fun setEapIdentityVisible(visible: Boolean) {
        eapIdentityPreference?.isVisible = visible
    }

    /**
     * When default is null, the fallback index is computed after the entries are replaced, using
     * the old assignment. Example: the old assignment "TLS" in new data ["PEAP","TLS"] keeps
     * position 1, while an assignment missing from the data falls back to 0.
     */
    override fun setEapMethodData(
        data: Array<String>,

        default: Int?, isEnabled: Boolean
    ) {
        eapMethodPreference?.let {
            it.entryValues = data
            it.value = ""
            setEapMethodSelection(default ?: getEapMethodIndex())
            it.setEnabled(isEnabled)
        }
    }

    override fun setEapMethodSelection(eapMethod: Int) {
        selectEntry(eapMethodPreference, eapMethod)
    }

    override fun setEapMethodVisible(visible: Boolean) {
        eapMethodPreference?.isVisible = visible
    }

    override fun setEapOcspSelection(ocsp: Int) {
        selectEntry(eapOcspPreference, ocsp)
    }

    /**
     * Hiding OCSP resets it to the first entry, so getEapOcspIndex reads 0 for a hidden field.
     */
    override fun setEapOcspVisible(visible: Boolean) {
        eapOcspPreference?.isVisible = visible
        if (!visible) {
            setEapOcspSelection(0)
        }
    }

    /**
     * New phase-2 entries always start on the first one.
     */
    override fun setEapPhase2Data(data: Array<String>) {
        eapPhase2Preference?.let {
            it.entryValues = data
            it.value = ""
            setEapPhase2Selection(0)
        }
    }

    override fun setEapPhase2Selection(eapPhase2: Int) {
        selectEntry(eapPhase2Preference, eapPhase2)
    }

    override fun setEapPhase2visible(visible: Boolean) {
        eapPhase2Preference?.isVisible = visible
    }

    /**
     * The value is cleared before the selection. An out-of-range selectedIndex therefore leaves
     * value empty and the old assignment in place.
     */
    override fun setEapSimData(
        data: Array<String>,

        selectedIndex: Int, isEnabled: Boolean
    ) {
        eapSimPreference?.let {
            it.entryValues = data
            it.value = ""
            setEapSimSelection(selectedIndex)
            it.setEnabled(isEnabled)
        }
    }

    override fun setEapSimSelection(eapSim: Int) {
        selectEntry(eapSimPreference, eapSim)
    }

    override fun setEapSimVisible(visible: Boolean) {
        eapSimPreference?.isVisible = visible
    }

    override fun setEapUserCertVisible(visible: Boolean) {
        eapUserCertPreference?.isVisible = visible
        if (!visible) {
            setEapCertSelection(eapUserCertPreference, mUnspecifiedCertString)
        }
    }

    override fun setGateway(gateway: String) {
        gatewayPreference?.content = gateway
    }

    override fun setHiddenWarningVisibility(visible: Boolean) {
        hiddenSettingsWarningPreference?.isVisible = visible
    }

    override fun setIpAddress(address: String) {
        ipAddressPreference?.content = address
    }

    override fun setIpSettingsVisible(visible: Boolean) {
        ipSettingsPreference?.isVisible = visible
    }

    override fun setNetworkPrefixLength(prefixLength: String) {
        networkPrefixLengthPreference?.content = prefixLength
    }

    override fun setNoDomainWarningVisible(visible: Boolean) {
        noDomainWarningPreference?.isVisible = visible
    }

    override fun setNoUserCertWarningVisible(visible: Boolean) {
        noUserCertWarningPreference?.isVisible = visible
    }

    override fun setPassword(password: String) {
        passwordPreference?.content = password
    }

    /**
     * While the password is shown, FLAG_SECURE is added to the window unless the UI is a
     * WifiChangePasswordController. Hiding, or that controller, clears the flag. The flag is set
     * even when the password field is null.
     */
    override fun setPasswordGroupVisible(visible: Boolean) {
        passwordPreference?.isVisible = visible
        if (visible && mConfigUi !is WifiChangePasswordController) {
            addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            passwordPreference?.editText?.setBoxBackgroundMode(3)
        } else {
            clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    override fun setPrivacySettingsVisible(visible: Boolean) {
        privacySettingsPreference?.isVisible = visible
    }

    override fun setProxyExclusion(exclusion: String) {
        proxyExclusionPreference?.content = exclusion
    }

    /**
     * Toggles the whole proxy block, including the limited-proxy warning. setProxyManualVisible
     * below leaves the PAC field and the warning alone.
     */
    override fun setProxyGroupVisible(visible: Boolean) {
        proxyPacPreference?.isVisible = visible
        setProxyWarningLimitedVisible(visible)
        proxyHostPreference?.isVisible = visible
        proxyPortPreference?.isVisible = visible
        proxyExclusionPreference?.isVisible = visible
    }

    override fun setProxyHost(host: String) {
        proxyHostPreference?.content = host
    }

    override fun setProxyManualVisible(visible: Boolean) {
        proxyHostPreference?.isVisible = visible
        proxyPortPreference?.isVisible = visible
        proxyExclusionPreference?.isVisible = visible
    }

    override fun setProxyPac(pac: String) {
        proxyPacPreference?.content = pac
    }

    override fun setProxyPacVisible(visible: Boolean) {
        proxyPacPreference?.isVisible = visible
    }

    override fun setProxyPort(port: String) {
        proxyPortPreference?.content = port
    }

    /**
     * The proxy menu's summary shows the limited-proxy warning while visible and is emptied
     * otherwise. Without a UI context, the visible case sets a null summary.
     */
    override fun setProxyWarningLimitedVisible(visible: Boolean) {
        proxyWarningPreference?.isVisible = visible
        proxySettingsPreference?.let {
            it.summary = if (visible) {
                mConfigUi?.context?.getString(StringRes.proxyWarningLimited)
            } else {
                ""
            }
        }
    }

    /**
     * Toggles the EAP, password and WAPI groups together, each through its own setter with that
     * setter's side effects.
     */
    override fun setSecurityFieldsVisible(visible: Boolean) {
        setEapGroupVisible(visible)
        setPasswordGroupVisible(visible)
        setWapiGroupVisible(visible)
    }

    override fun setSsidTooLongWarningVisible(visible: Boolean) {
        ssidTooLongWarningPreference?.isVisible = visible
    }

    override fun setStaticIpGroupVisible(visible: Boolean) {
        ipAddressPreference?.isVisible = visible
        gatewayPreference?.isVisible = visible
        networkPrefixLengthPreference?.isVisible = visible
        dns1Preference?.isVisible = visible
        dns2Preference?.isVisible = visible
    }

    /**
     * New WAPI cert entries start on the first one, with the value cleared first.
     */
    override fun setWapiCertData(data: Array<String>) {
        wapiCertPreference?.let {
            it.entryValues = data
            it.value = ""
            selectEntry(wapiCertPreference, 0)
        }
    }

    override fun setWapiCertVisible(visible: Boolean) {
        wapiCertPreference?.isVisible = visible
    }

    /**
     * Shows or hides the WAPI type and cert menus together.
     */
    override fun setWapiGroupVisible(visible: Boolean) {
        setWapiTypeVisible(visible)
        setWapiCertVisible(visible)
    }

    override fun setWapiTypeVisible(visible: Boolean) {
        wapiTypePreference?.isVisible = visible
    }

}
