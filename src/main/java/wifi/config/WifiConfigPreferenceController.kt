/*
 * Connects the Android Settings Wi-Fi config controller to a preference-screen UI for adding a
 * network. The init methods look up each preference by key in mView and store it in a field, then
 * attach listeners. The base-class getters and setters then read and write those fields: text
 * through each input preference's content, and menu choices through each menu preference's
 * assignment. Menu changes go back to the base class through onItemSelected, and text edits go to
 * the AddNetworkFragment's controller through afterTextChanged. The init methods must run before
 * initData and the getters, because until then the fields are null and the ?. calls do nothing,
 * returning null, 0 or false.
 */
package wifi.config

import wifi.DeviceCapability
import com.android.settings.wifi.AddNetworkFragment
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
import com.oplus.wirelesssettings.dependent.ByteLimitTextWatcher
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.widget.SummaryErrColorPreference
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.View.OnKeyListener
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.preference.Preference
import androidx.preference.PreferenceScreen

/**
 * 类 WifiConfigPreferenceController 提供Edit Wifi Page的基本功能，
 * 控制Preference的visible内容
 */

open class WifiConfigPreferenceController(
    base: WifiConfigUiBase2?, view: PreferenceScreen?, wifiEntry: WifiEntry?, accessPointState: Int
) : WifiConfigController2(base, view, wifiEntry, accessPointState), TextWatcher,
    ByteLimitTextWatcher.AfterTextChangedListener {

    private var configGroup: COUIPreferenceCategory? = null
    /**
     * Each preference field starts null and is set only by a findPreference lookup in an init
     * method, so a key missing from the screen leaves it null for the rest of the controller's
     * life.
     */
    private var ssid: COUIInputPreference? = null

    /**
     * The warning preferences here and below are only shown or hidden; their text is never set in
     * this class.
     */
    private var ssidTooLongWarning: SummaryErrColorPreference? = null
    private var security: COUIMenuPreference? = null

    /**
     * For the menu preferences, assignment holds the selected entry value, and the index getters
     * derive their results from it through indexOfAssignment.
     */
    private var eapMethod: COUIMenuPreference? = null
    private var eapSim: COUIMenuPreference? = null
    private var eapPhase2: COUIMenuPreference? = null
    private var eapCaCert: COUIMenuPreference? = null
    private var eapOcsp: COUIMenuPreference? = null
    private var eapDomain: COUIInputPreference? = null

    private var noDomainWarning: SummaryErrColorPreference? = null

    private var eapUserCert: COUIMenuPreference? = null
    private var noUserCertWarning: SummaryErrColorPreference? = null
    private var eapIdentity: COUIInputPreference? = null
    private var eapAnonymous: COUIInputPreference? = null
    private var password: COUIInputPreference? = null

    private var hiddenSettings: COUIMenuPreference? = null
    private var hiddenWarning: SummaryErrColorPreference? = null
    private var meteredSettings: COUIMenuPreference? = null

    private var proxySettings: COUIMenuPreference? = null
    private var proxyPac: COUIInputPreference? = null
    private var proxyWarningLimited: SummaryErrColorPreference? = null
    private var proxyHost: COUIInputPreference? = null
    private var proxyPort: COUIInputPreference? = null
    private var proxyExclusion: COUIInputPreference? = null
    private var ipSettings: COUIMenuPreference? = null

    private var ipAddress: COUIInputPreference? = null
    private var gateway: COUIInputPreference? = null
    private var networkPrefix: COUIInputPreference? = null
    private var dns1: COUIInputPreference? = null
    private var dns2: COUIInputPreference? = null
    private var privacySettings: COUIMenuPreference? = null

    private var wapiType: COUIMenuPreference? = null
    private var wapiCert: COUIMenuPreference? = null

    /**
     * Looks up the assignment, cast to String, in the menu's entry values. If the value is not
     * found (-1) or the preference is null, the result is 0. For example, entries [a, b, c] with
     * assignment "b" give 1, while assignment "z" gives 0, the same as choosing the first entry.
     */
    private fun indexOfAssignment(pref: COUIMenuPreference?): Int {
        return pref?.let { menu ->
            menu.findIndexOfValue(menu.assignment as? String).takeIf { it != -1 }
        } ?: 0
    }

    /**
     * Sets assignment before calling onItemSelected, so that when the base class reads an index
     * getter during that call it already sees the new choice. A newValue that is not among the
     * entry values is passed on as position -1.
     */
    private fun bindChangeListener(pref: COUIMenuPreference?) {
        if (pref != null) {
            pref.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    pref.assignment = newValue.toString()
                    // The view and id arguments are always null and 0. Only the preference and the
                    // position reach the base class.
                    onItemSelected(
                        preference as COUIPreference,
                        null,
                        pref.entryValues.indexOf(newValue),
                        0
                    )
                    // Returning true lets the preference accept and store the new value.
                    true
                }
        }
    }

    /**
     * Works like bindChangeListener, but picking the value that is already assigned returns at
     * once, so neither onItemSelected nor the upload below runs for a repeated choice.
     */
    private fun bindPrivacyListener(pref: COUIMenuPreference?) {
        if (pref != null) {
            pref.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    if ((preference as COUIPreference).assignment == newValue.toString()) {
                        true
                    } else {
                        pref.assignment = newValue.toString()
                        onItemSelected(
                            preference,
                            null,
                            pref.entryValues.indexOf(newValue),
                            0
                        )

                        // The upload applies only to the privacy preference, even though this
                        // listener could be bound to others.
                        if (preference == privacySettings) {
                            // With no UI context the upload is skipped, but the selection change
                            // above has already been applied.
                            mConfigUi?.context?.let {
                                WifiPrivacyPreferenceController2.uploadWifiPrivacyMacDcs(
                                    it,
                                    WifiPrivacyPreferenceController2.translatePrefValueToMacRandomizedValue(
                                        pref.entryValues.indexOf(newValue)
                                    )
                                )
                            }
                        }
                        true
                    }
                }
        }
    }

    /**
     * An index outside 0 until entryValues.size is ignored and the old selection stays. For
     * example, an indexOf miss of -1, or index 3 on a list of three, changes nothing. Value and
     * assignment are set together so the shown entry and the index getters agree.
     */
    private fun selectEntry(pref: COUIMenuPreference?, index: Int) {
        pref?.let {
            if (index >= 0 && index < it.entryValues.size) {
                it.setValue(it.entryValues[index] as? String)
                it.assignment = it.entryValues[index]
            }
        }
    }

    /**
     * Every watched text field, and the SSID byte-limit watcher, ends up here. The cast means
     * mConfigUi must be an AddNetworkFragment, or this throws ClassCastException on the first
     * keystroke.
     */
    override fun afterTextChanged(s: Editable?) {
        (mConfigUi as AddNetworkFragment).controller?.afterTextChanged(null, s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        //nothing
    }

    override fun getDns1(): String? {
        return dns1?.content?.toString()
    }

    override fun getDns2(): String? {
        return dns2?.content?.toString()
    }

    override fun getEapAnonymous(): String? {
        return eapAnonymous?.content?.toString()
    }

    override fun getEapCaCertSelected(): String? {
        return eapCaCert?.assignment as? String?
    }

    override fun getEapCaCertView(): COUIPreference? {
        return eapCaCert
    }

    override fun getEapDomain(): String? {
        return eapDomain?.content?.toString()
    }

    override fun getEapIdentity(): String? {
        return eapIdentity?.content?.toString()
    }

    override fun getEapMethodIndex(): Int {
        return indexOfAssignment(eapMethod)
    }

    override fun getEapMethodView(): COUIPreference? {
        return eapMethod
    }

    override fun getEapOcspIndex(): Int {
        return indexOfAssignment(eapOcsp)
    }

    override fun getEapPhase2View(): COUIPreference? {
        return eapPhase2
    }

    override fun getEapSimIndex(): Int {
        return indexOfAssignment(eapSim)
    }

    override fun getEapUserCertSelected(): String? {
        return eapUserCert?.assignment as? String?
    }

    override fun getEapUserCertView(): COUIPreference? {
        return eapUserCert
    }

    override fun getGateway(): String? {
        return gateway?.content?.toString()
    }

    override fun getHiddenNetworkIndex(): Int {
        return indexOfAssignment(hiddenSettings)
    }

    override fun getHiddenSettingsView(): COUIPreference? {
        return hiddenSettings
    }

    override fun getIpAddress(): String? {
        return ipAddress?.content?.toString()
    }

    override fun getIpSettingsIndex(): Int {
        return indexOfAssignment(ipSettings)
    }

    override fun getMeteredSettingsIndex(): Int {
        return indexOfAssignment(meteredSettings)
    }

    override fun getNetworkPrefixLength(): String? {
        return networkPrefix?.content?.toString()
    }

    /**
     * Unlike the other text getters, this returns an empty string rather than null when the
     * password preference was never found.
     */
    override fun getPassword(): String? {
        return password?.content?.toString() ?: ""
    }

    override fun getPhase2Index(): Int {
        return indexOfAssignment(eapPhase2)
    }

    override fun getPrivacySettingsIndex(): Int {
        return indexOfAssignment(privacySettings)
    }

    override fun getProxyExclusion(): String? {
        return proxyExclusion?.content?.toString()
    }

    override fun getProxyHost(): String? {
        return proxyHost?.content?.toString()
    }

    /**
     * Returns the content as is, without toString, so the caller gets the input's own
     * CharSequence.
     */
    override fun getProxyPac(): CharSequence? {
        return proxyPac?.content
    }

    override fun getProxyPort(): String? {
        return proxyPort?.content?.toString()
    }

    override fun getProxySettingsIndex(): Int {
        return indexOfAssignment(proxySettings)
    }

    override fun getProxySettingsView(): COUIPreference? {
        return proxySettings
    }

    override fun getSecurityView(): COUIPreference? {
        return security
    }

    override fun getSsid(): String? {
        return ssid?.content?.toString()
    }

    override fun getWapiCertSelected(): String? {
        return wapiCert?.assignment as? String?
    }

    override fun getWapiPSKIndex(): Int {
        return indexOfAssignment(wapiType)
    }

    /**
     * Needs initView to have run so that security, hiddenSettings and the other menus exist. The
     * security menu gets its entries from securityList and then preselects position 3, which takes
     * effect only if the list has at least four entries.
     */
    override fun initData() {
        security?.let { _security ->
            val securityEntries: MutableList<String?> = securityList

            _security.entryValues = securityEntries.toTypedArray<String?>()

            selectEntry(security, 3)
            _security.setEnableAddExtraWidth(false)
        }
        // Preselects position 0 on exp versions and position 1 otherwise.
        selectEntry(
            hiddenSettings, if (FeatureOption.isExpVersion()) 0 else 1
        )
        // Reads the index back instead of reusing the constant. If selecting position 1 was
        // ignored because the list is too short, the index reads 0 and the warning stays hidden.
        // On a non-exp build with a full list it reads 1 and the warning is shown.
        setHiddenWarningVisibility(getHiddenNetworkIndex() != 0)
        selectEntry(meteredSettings, 0)
        selectEntry(proxySettings, 0)
        selectEntry(ipSettings, 0)
        selectEntry(privacySettings, 0)
        selectEntry(wapiType, 0)
        // Runs after the menus are reset to position 0, so the IP and proxy field groups match the
        // default choices.
        showIpConfigFields()
        showProxyFields()

        // The proxy, IP, privacy and metered menus are passed to hideMenuWhenSimLock together; the
        // password and SSID fields get the matching clipboard call instead.
        hideMenuWhenSimLock(
            listOf<COUIMenuPreference?>(
                proxySettings, ipSettings, privacySettings, meteredSettings
            )
        )
    }

    /**
     * Finds the EAP preferences and binds the menus to onItemSelected. The OCSP menu also gets its
     * entries from ocspList here, with the first entry selected.
     */
    override fun initEapMethod() {
        eapMethod = mView?.findPreference("eap")
        bindChangeListener(eapMethod)
        eapSim = mView?.findPreference("sim")
        bindChangeListener(eapSim)
        eapPhase2 = mView?.findPreference("phase2")
        bindChangeListener(eapPhase2)
        eapCaCert = mView?.findPreference("ca_cert")
        bindChangeListener(eapCaCert)

        eapOcsp = mView?.findPreference("ocsp")
        bindChangeListener(eapOcsp)
        eapOcsp?.let {
            val ocspList = this.ocspList

            it.entryValues = ocspList.toTypedArray<String?>()

            selectEntry(eapOcsp, 0)
        }
        eapDomain = mView?.findPreference("domain")

        noDomainWarning = mView?.findPreference("no_domain_warning")
        // Only the domain field among the EAP inputs is watched, so edits to identity or anonymous
        // do not trigger afterTextChanged.
        eapDomain?.editText?.addTextChangedListener(this)

        eapUserCert = mView?.findPreference("user_cert")
        bindChangeListener(eapUserCert)

        noUserCertWarning = mView?.findPreference("no_user_cert_warning")
        eapIdentity = mView?.findPreference<COUIInputPreference?>("identity")
        eapAnonymous = mView?.findPreference<COUIInputPreference?>("anonymous")
    }

    /**
     * Calling setPasswordGroupVisible(true) here also adds FLAG_SECURE to the window as soon as
     * the password field is set up.
     */
    override fun initPassword(passwordHint: String) {
        password = mView?.findPreference("password")
        setPasswordGroupVisible(true)
        password?.editText?.addTextChangedListener(this)
        // Enter submits once, on key up, only while the submit button is enabled. Other keys
        // continue to normal handling.
        password?.editText?.setOnKeyListener(OnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && mConfigUi.submit.isEnabled) {
                if (event?.action == KeyEvent.ACTION_UP) {
                    (mConfigUi as AddNetworkFragment).dispatchSubmit()
                }
                return@OnKeyListener true
            }
            false
        })

        // Unlike the key listener, this always returns false, so the IME keeps its default Done
        // handling even after a submit is dispatched.
        password?.editText?.setOnEditorActionListener(
            OnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                    && mConfigUi.submit.isEnabled
                ) {
                    (mConfigUi as AddNetworkFragment).dispatchSubmit()
                }
                false
            })
        // The hint is applied only when the entry is already saved; for a new network the field
        // keeps its default hint.
        if (mWifiEntry?.isSaved == true) {
            password?.setHint(passwordHint)
        }
        disableClipboardWhenSimLock(password?.editText)
    }

    /**
     * All four proxy inputs are watched so the controller revalidates after each edit. The proxy
     * menu itself is bound in initView.
     */
    override fun initProxy() {
        proxyPac = mView?.findPreference("proxy_pac")
        proxyPac?.editText?.addTextChangedListener(this)
        proxyHost = mView?.findPreference("proxy_hostname")
        proxyHost?.editText?.addTextChangedListener(this)
        proxyPort = mView?.findPreference("proxy_port")
        proxyPort?.editText?.addTextChangedListener(this)
        proxyExclusion = mView?.findPreference("proxy_exclusionlist")
        proxyExclusion?.editText?.addTextChangedListener(this)
    }

    /**
     * Watches all five static IP inputs for the same reason. The ipSettings menu that shows or
     * hides them is bound in initView.
     */
    override fun initStaticIp() {

        ipAddress = mView?.findPreference("ipaddress")
        ipAddress?.editText?.addTextChangedListener(this)

        gateway = mView?.findPreference("gateway")
        gateway?.editText?.addTextChangedListener(this)

        networkPrefix = mView?.findPreference("network_prefix_length")
        networkPrefix?.editText?.addTextChangedListener(this)

        dns1 = mView?.findPreference("dns1")
        dns1?.editText?.addTextChangedListener(this)

        dns2 = mView?.findPreference("dns2")
        dns2?.editText?.addTextChangedListener(this)
    }

    /**
     * Binds the common menus and the SSID and security preferences. The privacy menu alone uses
     * bindPrivacyListener so that its choice is also uploaded.
     */
    override fun initView() {
        hiddenSettings = mView?.findPreference("hidden_settings")
        bindChangeListener(hiddenSettings)

        hiddenWarning = mView?.findPreference("hidden_settings_warning")
        meteredSettings = mView?.findPreference("metered_settings")
        bindChangeListener(meteredSettings)

        proxySettings = mView?.findPreference("proxy_settings")
        bindChangeListener(proxySettings)

        ipSettings = mView?.findPreference("ip_settings")
        bindChangeListener(ipSettings)

        privacySettings = mView?.findPreference("privacy_settings")
        bindPrivacyListener(privacySettings)
        configGroup = mView?.findPreference("group_config")

        ssid = mView?.findPreference("ssid")
        ssid?.isVisible = true
        // The SSID input gets a ByteLimitTextWatcher with a limit of 32 and this controller as its
        // listener, instead of being watched by this class directly.
        ssid?.editText?.addTextChangedListener(ByteLimitTextWatcher(32, ssid, this))

        disableClipboardWhenSimLock(ssid?.editText)

        CommonUtils.requestPreferenceFocus(ssid)
        ssidTooLongWarning = mView?.findPreference("ssid_too_long_warning")
        security = mView?.findPreference("security")
        bindChangeListener(security)

        wapiType = mView?.findPreference("wapi_type")
        bindChangeListener(wapiType)
        wapiCert = mView?.findPreference("wapi_cert")
        bindChangeListener(wapiCert)

        // Shows every security group at once. Setters whose fields are still null because their
        // init has not run are skipped by their ?. calls.
        setSecurityFieldsVisible(true)
    }

    override fun isEapCaCertVisible(): Boolean {
        return eapCaCert?.isVisible == true
    }

    override fun isEapDomainVisible(): Boolean {
        return eapDomain?.isVisible == true
    }

    /**
     * Each isXxxInit check only tests whether its lookup found a preference; for example,
     * isProxyInit looks at proxyHost alone.
     */
    override fun isEapMethodInit(): Boolean {
        return eapMethod != null
    }

    override fun isEapUserCertVisible(): Boolean {
        return eapUserCert?.isVisible == true
    }

    override fun isIpAddressVisible(): Boolean {
        return ipAddress?.isVisible == true
    }

    override fun isPasswordInit(): Boolean {
        return password != null
    }

    override fun isPasswordVisible(): Boolean {
        return password?.isVisible == true
    }

    override fun isProxyHostVisible(): Boolean {
        return proxyHost?.isVisible == true
    }

    override fun isProxyInit(): Boolean {
        return proxyHost != null
    }

    override fun isProxyPacVisible(): Boolean {
        return proxyPac?.isVisible == true
    }

    override fun isSsidVisible(): Boolean {
        return ssid?.isVisible == true
    }

    override fun isStaticIpInit(): Boolean {
        return ipAddress != null
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        //nothing
    }

    /**
     * Mode 3 goes to the first visible field in the order password, anonymous, identity; every
     * other field gets 1. For example, with password hidden, anonymous visible and identity
     * visible, anonymous gets 3 and identity gets 1. If password is null, both get 1. The
     * password's own mode 3 is set in setPasswordGroupVisible.
     */
    override fun refreshLastInputPref() {
        if ((eapAnonymous != null) && eapAnonymous?.isVisible == true && (password != null) && !password!!.isVisible) {
            eapAnonymous?.editText?.setBoxBackgroundMode(3)
        } else {
            eapAnonymous?.editText?.setBoxBackgroundMode(1)
        }

        if ((eapIdentity != null) && eapIdentity?.isVisible == true && (password != null) && !password!!.isVisible && (eapAnonymous != null) && !eapAnonymous!!.isVisible) {
            eapIdentity?.editText?.setBoxBackgroundMode(3)
        } else {
            eapIdentity?.editText?.setBoxBackgroundMode(1)
        }
    }

    /**
     * Only ever disables the menus. Nothing here enables them again, so a later call with the
     * flags off leaves them disabled.
     */
    override fun refreshUi() {
        DeviceCapability.isWlanProxyDisabled().let {
            if (it) {
                proxySettings?.isEnabled = false
                ipSettings?.isEnabled = false
            }
        }

        FeatureOption.isSupportDisableIpSettings().let {
            if (it) {
                ipSettings?.isEnabled = false
            }
        }
    }

    override fun setDns1(dns: String) {
        dns1?.content = dns
    }

    override fun setDns2(dns: String) {
        dns2?.content = dns
    }

    override fun setEapAnonymous(anonynous: String) {
        eapAnonymous?.content = anonynous
    }

    /**
     * Hiding the field also clears its content, so getEapAnonymous no longer returns an old value.
     * setEapDomainVisible does the same for the domain.
     */
    override fun setEapAnonymousVisible(visible: Boolean) {
        eapAnonymous?.let {
            eapAnonymous?.isVisible = visible
            if (!visible) eapAnonymous?.content = ""
        }
    }

    /**
     * Hiding resets the choice to mUnspecifiedCertString only when that string is among the
     * entries; otherwise selectEntry gets -1 and the old choice stays.
     */
    override fun setEapCaCertVisible(visible: Boolean) {
        eapCaCert?.isVisible = visible
        if (!visible) {
            setEapCertSelection(eapCaCert, mUnspecifiedCertString)
        }
    }

    /**
     * Accepts only eapCaCert or eapUserCert; any other preference is ignored. With empty data,
     * position 0 is out of range, so the value stays "" and the assignment keeps its old value.
     */
    override fun setEapCertData(preference: COUIPreference?, data: ArrayList<String>) {
        val pref = preference?.let {
            if (preference == eapCaCert) {
                eapCaCert
            } else if (preference == eapUserCert) {
                eapUserCert
            } else null
        }
        pref?.let {
            it.entryValues = data.toTypedArray()
            it.setValue("")
            selectEntry(it, 0)
        }
    }

    /**
     * A cert that is not in the current entries gives index -1, which selectEntry ignores.
     */
    override fun setEapCertSelection(preference: COUIPreference?, cert: String?) {
        val pref = preference?.let {
            if (preference == eapCaCert) {
                eapCaCert
            } else if (preference == eapUserCert) {
                eapUserCert
            } else null
        }
        pref?.let {
            selectEntry(it, it.entryValues.indexOf(cert))
        }
    }

    override fun setEapDomain(domain: String) {
        eapDomain?.content = domain
    }

    override fun setEapDomainVisible(visible: Boolean) {
        eapDomain?.let {
            eapDomain?.isVisible = visible
            if (!visible) eapDomain?.content = ""
        }
    }

    /**
     * Showing the group also shows the no-domain and no-user-cert warnings, since the same flag is
     * passed to them.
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

    override fun setEapIdentity(identity: String) {
        eapIdentity?.content = identity
    }

    override fun setEapIdentityVisible(visible: Boolean) {
        eapIdentity?.isVisible = visible
    }

    /**
     * A null index falls back to getEapMethodIndex. That is computed after the entries are
     * replaced, but the old assignment is kept, so it is looked up in the new list. For example,
     * an old choice X now at position 2 is selected again at 2; if X is gone, position 0 is used.
     */
    override fun setEapMethodData(
        entryValues: Array<String>, eapMethodIndex: Int?, enabled: Boolean
    ) {
        eapMethod?.let {
            eapMethod?.entryValues = entryValues
            eapMethod?.setValue("")
            setEapMethodSelection(eapMethodIndex ?: (getEapMethodIndex()))
            eapMethod?.isEnabled = enabled
        }
    }

    override fun setEapMethodSelection(index: Int) {
        selectEntry(eapMethod, index)
    }

    override fun setEapMethodVisible(visible: Boolean) {
        eapMethod?.isVisible = visible
    }

    override fun setEapOcspSelection(index: Int) {
        selectEntry(eapOcsp, index)
    }

    /**
     * Hiding OCSP also resets it to the first entry, so a hidden menu reports index 0.
     */
    override fun setEapOcspVisible(visible: Boolean) {
        eapOcsp?.isVisible = visible
        if (!visible) setEapOcspSelection(0)
    }

    /**
     * New phase 2 entries always reset the selection to the first entry.
     */
    override fun setEapPhase2Data(data: Array<String>) {
        eapPhase2?.let {
            eapPhase2?.entryValues = data
            eapPhase2?.setValue("")
            setEapPhase2Selection(0)
        }
    }

    override fun setEapPhase2Selection(index: Int) {
        selectEntry(eapPhase2, index)
    }

    override fun setEapPhase2visible(visible: Boolean) {
        eapPhase2?.isVisible = visible
    }

    /**
     * Unlike the phase 2 data, the caller picks the selected position here and decides whether the
     * menu is enabled.
     */
    override fun setEapSimData(data: Array<String>, index: Int, enabled: Boolean) {
        eapSim?.let {
            eapSim?.entryValues = data
            eapSim?.setValue("")
            setEapSimSelection(index)
            eapSim?.isEnabled = enabled
        }
    }

    override fun setEapSimSelection(index: Int) {
        selectEntry(eapSim, index)
    }

    override fun setEapSimVisible(visible: Boolean) {
        eapSim?.isVisible = visible
    }

    override fun setEapUserCertVisible(visible: Boolean) {
        eapUserCert?.isVisible = visible
        if (!visible) setEapCertSelection(eapUserCert, mUnspecifiedCertString)
    }

    override fun setGateway(gateway: String) {
        this.gateway?.content = gateway
    }

    override fun setHiddenWarningVisibility(visible: Boolean) {
        hiddenWarning?.isVisible = visible
    }

    override fun setIpAddress(address: String) {
        ipAddress?.content = address
    }

    override fun setIpSettingsVisible(visible: Boolean) {
        ipSettings?.isVisible = visible
    }

    override fun setNetworkPrefixLength(prefix: String) {
        networkPrefix?.content = prefix
    }

    override fun setNoDomainWarningVisible(visible: Boolean) {
        noDomainWarning?.isVisible = visible
    }

    override fun setNoUserCertWarningVisible(visible: Boolean) {
        noUserCertWarning?.isVisible = visible
    }

    override fun setPassword(password: String) {
        this.password?.content = password
    }

    /**
     * FLAG_SECURE is added while the password is shown and cleared when it is hidden, so the
     * secure flag follows the password's visibility.
     */
    override fun setPasswordGroupVisible(visible: Boolean) {
        password?.isVisible = visible
        if (visible) {
            addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            password?.editText?.setBoxBackgroundMode(3)
        } else {
            clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    override fun setPrivacySettingsVisible(visible: Boolean) {
        privacySettings?.isVisible = visible
    }

    override fun setProxyExclusion(proxyExclusion: String) {
        this.proxyExclusion?.content = proxyExclusion
    }

    /**
     * Also toggles the limited-proxy warning, which sets the proxy menu's summary.
     */
    override fun setProxyGroupVisible(visible: Boolean) {
        proxyPac?.isVisible = visible
        setProxyWarningLimitedVisible(visible)
        proxyHost?.isVisible = visible
        proxyPort?.isVisible = visible
        proxyExclusion?.isVisible = visible
    }

    override fun setProxyHost(proxyHost: String) {
        this.proxyHost?.content = proxyHost
    }

    /**
     * Changes the manual host, port and exclusion fields but leaves the PAC field and the warning
     * alone.
     */
    override fun setProxyManualVisible(visible: Boolean) {
        proxyHost?.isVisible = visible
        proxyPort?.isVisible = visible
        proxyExclusion?.isVisible = visible
    }

    override fun setProxyPac(pac: String) {
        proxyPac?.content = pac
    }

    override fun setProxyPacVisible(visible: Boolean) {
        proxyPac?.isVisible = visible
    }

    override fun setProxyPort(proxyPort: String) {
        this.proxyPort?.content = proxyPort
    }

    /**
     * The summary becomes the limited-proxy string when shown and "" when hidden. If there is no
     * context, a null summary is set.
     */
    override fun setProxyWarningLimitedVisible(visible: Boolean) {
        proxyWarningLimited?.isVisible = visible

        proxySettings?.summary = if (visible) {
            mConfigUi?.context?.getString(StringRes.proxy_warning_limited)
        } else {
            ""
        }
    }

    /**
     * Applies the same flag to the EAP, password and WAPI groups, in that order.
     */
    override fun setSecurityFieldsVisible(visible: Boolean) {
        setEapGroupVisible(visible)
        setPasswordGroupVisible(visible)
        setWapiGroupVisible(visible)
    }

    override fun setSsidTooLongWarningVisible(visible: Boolean) {
        ssidTooLongWarning?.isVisible = visible
    }

    override fun setStaticIpGroupVisible(visible: Boolean) {
        ipAddress?.isVisible = visible
        gateway?.isVisible = visible
        networkPrefix?.isVisible = visible
        dns1?.isVisible = visible
        dns2?.isVisible = visible
    }

    /**
     * Replacing the WAPI certificate entries resets the choice to the first entry; an empty array
     * leaves the old assignment in place.
     */
    override fun setWapiCertData(entryValues: Array<String>) {
        wapiCert?.let {
            wapiCert?.entryValues = entryValues
            wapiCert?.setValue("")
            selectEntry(wapiCert, 0)
        }
    }

    override fun setWapiCertVisible(visible: Boolean) {
        wapiCert?.isVisible = visible
    }

    override fun setWapiGroupVisible(visible: Boolean) {
        setWapiTypeVisible(visible)
        setWapiCertVisible(visible)
    }

    override fun setWapiTypeVisible(visible: Boolean) {
        wapiType?.isVisible = visible
    }

}
