/*
 * Edits one VPN profile on a preference screen. onAttach takes the profile and the editing and
 * exists flags from the fragment arguments. onCreate binds each preference by key, fills it from
 * that profile and registers the fragment as text, click and change listener. Every later edit
 * funnels into refreshPreferences, which rebuilds a fresh VpnProfile from the field contents with
 * buildProfile, updates the always-on and save-login switches and enables the host's save menu
 * item through isSaveEnabled. The type menu may show a filtered list, so its indices are
 * translated to profile type numbers through two lists that populateVpnTypes must fill before any
 * type is selected or read.
 */
package app.vpn.settings

import android.content.Context
import android.content.pm.PackageManager
import android.net.ProxyInfo
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemProperties
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.android.internal.net.VpnProfile
import com.android.net.module.util.ProxyUtils
import com.android.settings.SettingsPreferenceFragment
import com.android.settings.utils.AndroidKeystoreAliasLoader
import com.android.settings.vpn2.ConfigDialog
import com.android.settings.vpn2.VpnUtils
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.wirelesssettings.ArrayRes
import com.oplus.wirelesssettings.AttrIds
import com.oplus.wirelesssettings.PreferenceXmlResources
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.widget.COUIPreferenceExt
import com.oplus.wirelesssettings.widget.CheckboxPreference

class VpnEditorFragment : SettingsPreferenceFragment(), TextWatcher, View.OnClickListener,
    Preference.OnPreferenceChangeListener {
    /**
     * Host hooks for the title, the disconnect message, the save menu item and removal. onCreate
     * only reaches the host if setCallback ran before it; each use is null-safe, so a missing
     * callback just skips that step.
     */
    private var callback: VpnEditorCallback? = null
    /**
     * Starts with a placeholder key and is replaced in onAttach when arguments are present.
     * buildProfile copies its key into every rebuilt profile, so the edited result keeps this
     * profile's identity.
     */
    private var profile = VpnProfile("LOCKDOWN_VPN")
    /**
     * Can only be switched on in onCreate, when an incomplete profile forces the editor open. It
     * then also changes how isSaveEnabled and buildProfile's saveLogin behave.
     */
    private var editing = false
    /**
     * When false, populateVpnTypes overwrites profile.type with 6 before the type lists are built,
     * so a new profile always starts on that type.
     */
    private var profileExists = false
    /**
     * Every entry of the type array in resource order, so an entry's position here equals its
     * profile type number.
     */
    private var totalVpnTypes: List<String>? = null
    /**
     * The entries actually offered in the type menu. It drops the legacy types whenever the loaded
     * profile is not legacy, so a menu index here can differ from the type number.
     */
    private var allowedVpnTypes: MutableList<String>? = null
    private var namePreference: COUIInputPreference? = null
    private var typePreference: COUIMenuPreference? = null
    private var serverPreference: COUIInputPreference? = null
    private var usernamePreference: COUIInputPreference? = null
    private var passwordPreference: COUIInputPreference? = null
    private var searchDomainsPreference: COUIInputPreference? = null
    private var dnsServersPreference: COUIInputPreference? = null
    private var routesPreference: COUIInputPreference? = null
    private var vpnProxySettingsPreference: COUIMenuPreference? = null
    private var proxyHostPreference: COUIInputPreference? = null
    private var proxyPortPreference: COUIInputPreference? = null
    private var mppePreference: COUISwitchPreference? = null
    private var l2tpSecretPreference: COUIInputPreference? = null
    private var ipsecIdentifierPreference: COUIInputPreference? = null
    private var ipsecSecretPreference: COUIInputPreference? = null
    private var ipsecUserCertPreference: COUIMenuPreference? = null
    private var ipsecCaCertPreference: COUIMenuPreference? = null
    private var ipsecServerCertPreference: COUIMenuPreference? = null
    private var saveLoginPreference: COUISwitchPreference? = null
    private var showOptionsPreference: CheckboxPreference? = null
    private var alwaysOnPreference: COUISwitchPreference? = null
    /**
     * One-shot guard so refreshPreferences restores the stored proxy selection only once and later
     * manual choices are not overridden.
     */
    private var proxyRestored = false

    /**
     * Builds a fresh profile from the current field text only, leaving the loaded profile
     * untouched. It runs on every refresh and save check, and it dereferences mppePreference and
     * saveLoginPreference, so both must already be bound.
     */
    fun buildProfile(): VpnProfile {
        val profile1 = VpnProfile(profile.key)
        profile1.name = CommonUtils.getContentText(namePreference)
        profile1.type = getSelectedType()
        profile1.server = CommonUtils.getContentText(serverPreference).trim()
        profile1.username = CommonUtils.getContentText(usernamePreference)
        profile1.password = CommonUtils.getContentText(passwordPreference)
        // Legacy types take the network options, and all other types take the IPsec identifier.
        // The when block below overwrites that identifier again for types 1, 3 and 7.
        if (VpnProfile.isLegacyType(profile1.type)) {
            profile1.searchDomains = CommonUtils.getContentText(searchDomainsPreference).trim()
            profile1.dnsServers = CommonUtils.getContentText(dnsServersPreference).trim()
            profile1.routes = CommonUtils.getContentText(routesPreference).trim()
        } else {
            profile1.ipsecIdentifier = CommonUtils.getContentText(ipsecIdentifierPreference)
        }
        var proxy: ProxyInfo? = null
        if (isProxyEnabled()) {
            val host = CommonUtils.getContentText(proxyHostPreference).trim()
            val portStr = CommonUtils.getContentText(proxyPortPreference).trim()
            // An empty port and a non-numeric port both become 0. For example "8080" gives 8080,
            // while "" or "80a" give 0. onCreate maps 0 back to an empty field.
            proxy = ProxyInfo.buildDirectProxy(host, if (portStr.isEmpty()) 0 else portStr.toIntOrNull() ?: 0)
        }
        profile1.proxy = proxy
        when (profile1.type) {
            0 -> {
                profile1.mppe = mppePreference!!.isChecked
            }

            1 -> {
                profile1.l2tpSecret = CommonUtils.getContentText(l2tpSecretPreference).toString()
                profile1.ipsecIdentifier = CommonUtils.getContentText(ipsecIdentifierPreference).toString()
                profile1.ipsecSecret = CommonUtils.getContentText(ipsecSecretPreference).toString()
            }

            2 -> {
                profile1.l2tpSecret = CommonUtils.getContentText(l2tpSecretPreference).toString()
                // Index 0 of each certificate menu is the placeholder entry added by
                // setCertificateOptions, so the alias is copied only when a real certificate is
                // chosen.
                if (findValueIndex(ipsecUserCertPreference) != 0) {
                    profile1.ipsecUserCert = getPreferenceValue(ipsecUserCertPreference)
                }
                if (findValueIndex(ipsecCaCertPreference) != 0) {
                    profile1.ipsecCaCert = getPreferenceValue(ipsecCaCertPreference)
                }
                if (findValueIndex(ipsecServerCertPreference) != 0) {
                    profile1.ipsecServerCert = getPreferenceValue(ipsecServerCertPreference)
                }
            }

            3, 7 -> {
                profile1.ipsecIdentifier = CommonUtils.getContentText(ipsecIdentifierPreference).toString()
                profile1.ipsecSecret = CommonUtils.getContentText(ipsecSecretPreference).toString()
            }

            4, 8 -> {
                if (findValueIndex(ipsecUserCertPreference) != 0) {
                    profile1.ipsecUserCert = getPreferenceValue(ipsecUserCertPreference)
                }
                if (findValueIndex(ipsecCaCertPreference) != 0) {
                    profile1.ipsecCaCert = getPreferenceValue(ipsecCaCertPreference)
                }
                if (findValueIndex(ipsecServerCertPreference) != 0) {
                    profile1.ipsecServerCert = getPreferenceValue(ipsecServerCertPreference)
                }
            }

            5, 6 -> {
                if (findValueIndex(ipsecCaCertPreference) != 0) {
                    profile1.ipsecCaCert = getPreferenceValue(ipsecCaCertPreference)
                }
                if (findValueIndex(ipsecServerCertPreference) != 0) {
                    profile1.ipsecServerCert = getPreferenceValue(ipsecServerCertPreference)
                }
            }
        }
        // saveLogin stays on whenever the switch is checked. While editing, it is also forced on
        // if either username or password is non-empty, even when the switch is off.
        val noCredentials = profile1.username.isEmpty() && profile1.password.isEmpty()
        profile1.saveLogin = saveLoginPreference!!.isChecked || (editing && !noCredentials)
        return profile1
    }

    /**
     * True only when the proxy menu's current value sits at index 1. initProxySettings starts it
     * at index 0, and any other index counts as no proxy.
     */
    fun isProxyEnabled(): Boolean {
        return vpnProxySettingsPreference != null && vpnProxySettingsPreference?.let {
            it.findIndexOfValue(
                it.value
            )
        } == 1
    }

    /**
     * Throws if called before onCreate has bound the always-on switch.
     */
    fun isVpnAlwaysOn(): Boolean {
        return alwaysOnPreference!!.isChecked
    }

    fun isEditing(): Boolean {
        return editing
    }

    fun setCallback(callback: VpnEditorCallback?) {
        this.callback = callback
    }

    /**
     * The arguments must carry a VpnProfile under "profile", because the result is cast to a
     * non-null VpnProfile. The missing boolean keys default to false.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let { args ->
            this.profile = args.getParcelable<Parcelable?>("profile") as VpnProfile
            this.editing = args.getBoolean("editing")
            this.profileExists = args.getBoolean("exists")
        }
    }

    /**
     * Registered as the show-options checkbox click listener. Any click simply re-applies the
     * option group visibility.
     */
    override fun onClick(view: View) {
        updateOptionsVisibility()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every lookup below depends on these keys existing in the inflated XML. A missing key
        // leaves the field null, and each later use is null-safe except where !! is used.
        addPreferencesFromResource(PreferenceXmlResources.vpnEditor)
        namePreference = findPreference("name")
        typePreference = findPreference("type")
        serverPreference = findPreference("server")
        usernamePreference = findPreference("username")
        passwordPreference = findPreference("password")
        searchDomainsPreference = findPreference("search_domains")
        dnsServersPreference = findPreference("dns_servers")
        routesPreference = findPreference("routes")
        vpnProxySettingsPreference = findPreference("vpn_proxy_settings")
        proxyHostPreference = findPreference("vpn_proxy_host")
        proxyPortPreference = findPreference("vpn_proxy_port")
        mppePreference = findPreference("mppe")
        l2tpSecretPreference = findPreference("l2tp_secret")
        ipsecIdentifierPreference = findPreference("ipsec_identifier")
        ipsecSecretPreference = findPreference("ipsec_secret")
        ipsecUserCertPreference = findPreference("ipsec_user_cert")
        ipsecCaCertPreference = findPreference("ipsec_ca_cert")
        ipsecServerCertPreference = findPreference("ipsec_server_cert")
        saveLoginPreference = findPreference("save_login")
        showOptionsPreference = findPreference("show_options")
        alwaysOnPreference = findPreference("vpn_always_on")
        namePreference?.setContent(profile.name)
        // Must run before the initial selection below, because it may reset profile.type for new
        // profiles and it fills both type lists. Without it the else branch only logs.
        populateVpnTypes(typePreference)
        typePreference?.setOnPreferenceChangeListener(this)
        val allowedVpnTypes = this.allowedVpnTypes
        val totalVpnTypes = this.totalVpnTypes
        if (allowedVpnTypes != null && totalVpnTypes != null) {
            // Maps the stored type number to its menu position. If the list drops three entries
            // ahead of type 6, for example, the string at total index 6 is found at allowed index
            // 3.
            selectEntry(
                typePreference, allowedVpnTypes
                    .indexOf(
                        totalVpnTypes
                            .get(
                                profile.type
                            )
                    )
            )
        } else {
            WirelessLogUtils.logDebugIfEnabled(
                "WS_WLAN_VPN",
                "Allowed or Total vpn types not initialized when setting initial selection"
            )
        }
        serverPreference?.setContent(profile.server)
        // Credentials are shown only when the profile was saved with its login, so an unsaved
        // password is never pre-filled.
        if (profile.saveLogin) {
            usernamePreference?.setContent(profile.username)
            passwordPreference?.setContent(profile.password)
        }
        searchDomainsPreference?.setContent(profile.searchDomains)
        dnsServersPreference?.setContent(profile.dnsServers)
        routesPreference?.setContent(profile.routes)
        // Port 0 is shown as an empty field, matching buildProfile, which turns an empty field
        // back into 0.
        profile.proxy?.let {
            proxyHostPreference?.setContent(it.host)
            val port = profile.proxy.port
            proxyPortPreference?.setContent(if (port == 0) "" else port.toString())
        }
        mppePreference?.setChecked(profile.mppe)
        l2tpSecretPreference?.setContent(profile.l2tpSecret)
        ipsecIdentifierPreference?.setContent(profile.ipsecIdentifier)
        ipsecSecretPreference?.setContent(profile.ipsecSecret)
        val aliasLoader = AndroidKeystoreAliasLoader(null)
        // The user and server certificate menus both list key-certificate aliases, while the CA
        // menu lists CA aliases. Each menu is then pointed at the alias already stored in the
        // profile.
        setCertificateOptions(
            ipsecUserCertPreference, aliasLoader.getKeyCertAliases(),
            StringRes.selectUserCert, profile.ipsecUserCert
        )
        setCertificateOptions(
            ipsecCaCertPreference, aliasLoader.getCaCertAliases(),
            StringRes.selectCaCert, profile.ipsecCaCert
        )
        setCertificateOptions(
            ipsecServerCertPreference, aliasLoader.getKeyCertAliases(),
            StringRes.selectServerCert, profile.ipsecServerCert
        )
        saveLoginPreference?.setChecked(profile.saveLogin)
        // The switch starts checked only when this profile's key matches the current lockdown VPN
        // key.
        alwaysOnPreference?.setChecked(profile.key == VpnUtils.getLockdownVpn())
        ipsecUserCertPreference?.setOnPreferenceChangeListener(this)
        ipsecCaCertPreference?.setOnPreferenceChangeListener(this)
        ipsecServerCertPreference?.setOnPreferenceChangeListener(this)
        // When this system property is true, the whole always-on group is hidden. The switch is
        // still bound, so isSaveEnabled and refreshPreferences keep working.
        if (SystemProperties.getBoolean("persist.radio.imsregrequired", false)) {
            val alwaysOnCategory: PreferenceCategory? = findPreference("group_vpn_always_on")
            if (alwaysOnCategory != null) {
                alwaysOnCategory.setVisible(false)
            }
        }
        // Each edit in these fields fires afterTextChanged, which refreshes the switches and the
        // save item on every keystroke. The search domains and L2TP secret fields are not
        // registered.
        namePreference?.editText?.addTextChangedListener(this)
        serverPreference?.editText?.addTextChangedListener(this)
        usernamePreference?.editText?.addTextChangedListener(this)
        passwordPreference?.editText?.addTextChangedListener(this)
        dnsServersPreference?.editText?.addTextChangedListener(this)
        routesPreference?.editText?.addTextChangedListener(this)
        proxyHostPreference?.editText?.addTextChangedListener(this)
        proxyPortPreference?.editText?.addTextChangedListener(this)
        ipsecIdentifierPreference?.editText?.addTextChangedListener(this)
        ipsecSecretPreference?.editText?.addTextChangedListener(this)
        showOptionsPreference?.setCheckClickListener(this)
        proxyPortPreference?.editText?.setInputType(2)
        proxyPortPreference?.editText?.setBoxBackgroundMode(3)

        // 设置回车键的样式
        passwordPreference?.editText?.setImeOptions(EditorInfo.IME_ACTION_NONE)
        // Returning true marks every editor action on the password field as handled, so the enter
        // key triggers nothing further.
        passwordPreference?.editText?.setOnEditorActionListener({ view: TextView?, i: Int, event: KeyEvent? -> true })
        // Puts the proxy menu on index 0 before the refresh at the end of onCreate. The one-shot
        // restore in refreshPreferences can then switch it to index 1 without being reset
        // afterwards.
        initProxySettings()
        // 配置不完整时直接进入编辑模式
        editing = editing || !this.isSaveEnabled(true)
        // Editing mode shows the name and type editor, the per-type fields and, for existing
        // profiles, the remove row. Otherwise only the connection fields stay, and the host shows
        // the disconnect message.
        if (this.editing) {
            callback?.setTitle(StringRes.vpnEditorTitle)
            setEditorVisible(true)
            updateFieldVisibility(profile.type)
            saveLoginPreference?.setVisible(false)
            updateOptionsVisibility()
            if (profileExists) {
                // Only profiles that already exist can be removed. A legacy-type profile also gets
                // the alert subtitle.
                findPreference<COUIPreferenceCategory?>("remove_vpn_category")?.isVisible = true
                findPreference<COUIPreferenceExt?>("remove_vpn")?.setTitleColor(
                    CommonUtils.getThemeColor(
                        context,
                        AttrIds.alertColor, 0
                    )
                )
                if (VpnProfile.isLegacyType(profile.type)) {
                    setAlertSubtitleVisible(true)
                }
            }

            if (passwordPreference?.isVisible == true) {
                passwordPreference?.editText?.setBoxBackgroundMode(3)
            }
            updateBoxBackgrounds()
        } else {
            setEditorVisible(false)
            callback?.showDisconnectMessage(requireContext().getString(StringRes.disconnectTo, profile.name))
            // Outside editing only the username and password group visibility is set. Every type
            // except 7 and 8 shows it.
            updateUserPassGroup(profile.type)
            if (passwordPreference?.isVisible == true) {
                passwordPreference?.editText
                    ?.setBoxBackgroundMode(3)
            }
        }
        // The final refresh needs every field filled and the proxy menu initialized, so it has to
        // stay last.
        refreshPreferences()
    }

    /**
     * Always returns true, so the framework accepts each new value. Only the three handled keys
     * reach the refresh at the end, and any other key returns early.
     */
    override fun onPreferenceChange(
        preference: Preference,
        newValue: Any?
    ): Boolean {
        val key = preference.getKey() ?: return true
        when (key) {
            "type" -> {
                if (preference !is COUIMenuPreference) {
                    return true
                }
                // The menu index belongs to the filtered list, so it is turned into a profile type
                // number before the per-type fields are shown.
                val index = preference.findIndexOfValue(newValue as String)
                val profileType = convertTypeIndex(index)
                selectEntry(preference, index)
                updateFieldVisibility(profileType)
            }

            "ipsec_server_cert", "ipsec_ca_cert", "ipsec_user_cert" -> {
                if (preference !is COUIMenuPreference) {
                    return true
                }
                selectEntry(preference, preference.findIndexOfValue(newValue as String))
            }

            "vpn_proxy_settings" -> {
                if (preference !is COUIMenuPreference) {
                    return true
                }
                val selProxyType = preference.findIndexOfValue(newValue as String)
                selectEntry(preference, selProxyType)
                updateProxyFields(selProxyType)
            }

            else -> return true
        }
        this.refreshPreferences()
        return true
    }

    /**
     * Toggling always-on refreshes first, so save-login is locked or unlocked and the save item
     * re-checked. The click is still passed to the superclass.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        val key: String? = preference.getKey()
        if (("vpn_always_on" == key)) {
            refreshPreferences()
        } else if (("remove_vpn" == key)) {
            callback?.onRemoveVpn()
        }
        return super.onPreferenceTreeClick(preference)
    }

    override fun onStart() {
        super.onStart()
        // Hides the inherited toolbar every time the fragment starts.
        if (mToolbar != null) {
            mToolbar!!.visibility = View.GONE
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(editable: Editable?) {
        this.refreshPreferences()
    }

    override fun beforeTextChanged(
        s: CharSequence?, start: Int, count: Int, after: Int
    ) {
    }

    /**
     * A null index leaves the menu unchanged. Otherwise the value at that index is selected, and
     * assignment is set to the same value.
     */
    private fun selectEntry(preference: COUIMenuPreference?, index: Int?) {
        if (preference == null) {
            return
        }
        if (index != null) {
            CommonUtils.setMenuPreferenceValueByIndex(preference, index)
            preference.assignment = preference.value
        }
    }

    /**
     * Fills the type menu, totalVpnTypes and allowedVpnTypes. The missing-feature check only logs
     * and does not filter anything.
     */
    private fun populateVpnTypes(preference: COUIMenuPreference?) {
        preference ?: return
        val context = context ?: return
        val resources = context.resources
        var entries = resources.getStringArray(ArrayRes.vpnTypes)
        val selected = ArrayList(listOf(*entries))
        val allowed = ArrayList(listOf(*entries))
        val pm = context.packageManager
        if (!pm.hasSystemFeature(PackageManager.FEATURE_IPSEC_TUNNELS)) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_VPN", "FEATURE_IPSEC_TUNNELS missing from system")
        }

        if (!this.profileExists) {
            profile.type = 6
        }
        // Walks from the end so that removeAt does not shift indices still to be checked. Each
        // position i is tested as a type number, which holds because the array is in type order.
        if (!VpnProfile.isLegacyType(profile.type)) {
            var i = allowed.size - 1
            while (i >= 0) {
                if (VpnProfile.isLegacyType(i)) {
                    allowed.removeAt(i)
                }
                i--
            }
            entries = allowed.toTypedArray()
        }
        preference.setEntryValues(entries)
        // totalVpnTypes keeps every entry, while allowedVpnTypes may be shorter. convertTypeIndex
        // relies on both lists holding the same strings.
        this.totalVpnTypes = selected
        this.allowedVpnTypes = allowed
    }

    private fun updateUserPassGroup(profileType: Int) {
        val vpnUserPassGroup = findPreference<PreferenceCategory>("group_user_pass")
        vpnUserPassGroup?.isVisible = requiresUserPass(profileType)
    }

    /**
     * The argument is a proxy menu index, not a VPN type. Index 1 shows the host and port group
     * and also re-selects that index in the menu.
     */
    private fun updateProxyFields(profileType: Int) {
        val vpnProxyFieldsGroup =
            findPreference<PreferenceCategory>("group_vpn_proxy_fields")
        vpnProxyFieldsGroup?.isVisible = profileType == 1
        selectEntry(this.vpnProxySettingsPreference, Integer.valueOf(profileType))
    }

    /**
     * Every text change, type change, certificate change, proxy change and always-on click ends
     * here. It works on a freshly built profile, not on the stored one.
     */
    private fun refreshPreferences() {
        val profile = this.buildProfile()
        val hidden = profile.isValidLockdownProfile
        if (hidden) {
            alwaysOnPreference?.setEnabled(true)
            alwaysOnPreference?.setSummary("")
        } else {
            alwaysOnPreference?.setChecked(false)
            alwaysOnPreference?.setEnabled(false)
            // Only the first failing check picks the summary. For example, a legacy type with a
            // numeric server but no DNS shows the DNS-missing text. The server and DNS checks
            // apply only to legacy types.
            val stringRes: Int = if (!profile.isTypeValidForLockdown) {
                StringRes.lockdownTypeUnsupported
            } else if (VpnProfile.isLegacyType(profile.type) && !profile.isServerAddressNumeric) {
                StringRes.lockdownServerNotNumeric
            } else if (VpnProfile.isLegacyType(profile.type) && !profile.hasDns()) {
                StringRes.lockdownDnsMissing
            } else if (VpnProfile.isLegacyType(profile.type) && !profile.areDnsAddressesNumeric()) {
                StringRes.lockdownDnsNotNumeric
            } else {
                StringRes.lockdownHint
            }
            alwaysOnPreference?.setSummary(context?.resources!!.getString(stringRes))
        }
        // Reads the profile loaded in onAttach, not the one built above, so this runs only on the
        // first refresh while that stored proxy has a host or port.
        this.profile.proxy?.takeIf { !proxyRestored }?.let {
            // The flag is set before the host and port check. A stored proxy with an empty host
            // and port 0 therefore never switches the menu, and it is not retried later.
            proxyRestored = true
            if (!this.profile.proxy.host.isEmpty() || (this.profile.proxy.port != 0)) {
                selectEntry(this.vpnProxySettingsPreference, 1)
                updateProxyFields(1)
            }
        }
        // While always-on is checked, save-login is forced on and locked. Unchecking it restores
        // the stored profile's saveLogin, not the value built from the fields.
        if (alwaysOnPreference!!.isChecked) {
            saveLoginPreference!!.setChecked(true)
            saveLoginPreference!!.isEnabled = false
        } else {
            saveLoginPreference!!.setChecked(this.profile.saveLogin)
            saveLoginPreference!!.isEnabled = true
        }
        // The save item's state follows the current editing flag. Outside editing, only the
        // username and password decide it for types that need them.
        callback?.getMenuItem()?.setEnabled(isSaveEnabled(this.editing))
    }

    /**
     * The checks run in order and the first failure wins. When not editing and the selected type
     * needs credentials, only non-empty username and password matter, and the name, server and
     * type rules are skipped.
     */
    private fun isSaveEnabled(editing: Boolean): Boolean {
        if (alwaysOnPreference!!.isChecked && !buildProfile().isValidLockdownProfile) {
            return false
        }
        val selectedType: Int = getSelectedType()
        if (!editing && requiresUserPass(selectedType)) {
            return CommonUtils.getContentText(usernamePreference).isNotEmpty() &&
                    CommonUtils.getContentText(passwordPreference).isNotEmpty()
        }
        if (CommonUtils.getContentText(namePreference).isEmpty() ||
            CommonUtils.getContentText(serverPreference).isEmpty()
        ) {
            return false
        }
        // These legacy checks use the loaded profile's type, while the switch at the end uses the
        // type currently selected in the menu.
        if (VpnProfile.isLegacyType(profile.type) &&
            (!ConfigDialog.validateAddresses(CommonUtils.getContentText(dnsServersPreference), false) ||
                    !ConfigDialog.validateAddresses(CommonUtils.getContentText(routesPreference), true))
        ) {
            return false
        }
        if (!VpnProfile.isLegacyType(profile.type) &&
            CommonUtils.getContentText(ipsecIdentifierPreference).isEmpty()
        ) {
            return false
        }
        if (!isProxyValid()) {
            return false
        }
        // An unknown or unmapped type number yields false. For example, type 3 with an empty IPsec
        // secret cannot be saved, and type 2 needs a real user certificate instead of the
        // placeholder.
        when (selectedType) {
            0, 5, 6 -> {
                return true
            }

            1, 3, 7 -> {
                return CommonUtils.getContentText(ipsecSecretPreference).isNotEmpty()
            }

            2, 4, 8 -> {
                return findValueIndex(ipsecUserCertPreference) != 0
            }

            else -> {
                return false
            }
        }
    }

    /**
     * Always valid while the proxy is off. Otherwise the trimmed host and port go to
     * ProxyUtils.validate with an empty exclusion list, and only a zero result counts as valid.
     */
    private fun isProxyValid(): Boolean {
        if (!this.isProxyEnabled()) {
            return true
        }
        val host: String = CommonUtils.getContentText(proxyHostPreference).trim()
        val port: String = CommonUtils.getContentText(proxyPortPreference).trim()
        val error: Int = ProxyUtils.validate(host, port, "")
        return error == 0
    }

    /**
     * Hides every per-type field first, then shows the ones the type needs, so switching types
     * never leaves stale fields visible. The box backgrounds are updated afterwards because they
     * depend on which field is now last visible.
     */
    private fun updateFieldVisibility(profileType: Int) {
        mppePreference?.isVisible = false
        l2tpSecretPreference?.isVisible = false
        ipsecSecretPreference?.isVisible = false
        ipsecUserCertPreference?.isVisible = false

        val ipsecPeerGroup = findPreference<PreferenceCategory>("group_ipsec_peer")
        ipsecPeerGroup?.isVisible = false
        ipsecIdentifierPreference?.isVisible = false
        updateUserPassGroup(profileType)
        if (!VpnProfile.isLegacyType(profileType)) {
            ipsecIdentifierPreference?.isVisible = true
        }
        when (profileType) {
            0 -> {
                mppePreference?.isVisible = true
            }

            1 -> {
                l2tpSecretPreference?.isVisible = true
                ipsecSecretPreference?.isVisible = true
                ipsecIdentifierPreference?.isVisible = true
            }

            2 -> {
                l2tpSecretPreference?.isVisible = true
                ipsecUserCertPreference?.isVisible = true
                ipsecPeerGroup?.isVisible = true
            }

            3, 7 -> {
                ipsecSecretPreference?.isVisible = true
                ipsecIdentifierPreference?.isVisible = true
            }

            4, 8 -> {
                ipsecUserCertPreference?.isVisible = true
                ipsecPeerGroup?.isVisible = true
            }

            5, 6 -> {
                ipsecPeerGroup?.isVisible = true
            }
        }
        updateBoxBackgrounds()
        updateOptionsVisibility()
    }

    /**
     * Nothing happens until the show-options checkbox is bound. After that, the options group is
     * always shown, the checkbox is hidden, and the network options appear only for legacy
     * selected types.
     */
    private fun updateOptionsVisibility() {
        val showOptionsBtn = showOptionsPreference
        if (showOptionsBtn != null) {
            val optionsGroup = findPreference<PreferenceCategory>("group_options")
            optionsGroup?.isVisible = true
            showOptionsBtn.isVisible = false
            val networkOptionsGroup = findPreference<PreferenceCategory>("group_network_options")
            networkOptionsGroup?.isVisible = VpnProfile.isLegacyType(getSelectedType())
        }
    }

    /**
     * Turns an allowed-list menu index into a type number by matching its string in the full list.
     * For example, allowed index 3 holding the string at total index 6 returns 6. Without the
     * lists, the index is returned unchanged.
     */
    private fun convertTypeIndex(index: Int): Int {
        val allowedVpnTypes = this.allowedVpnTypes
        val totalVpnTypes = this.totalVpnTypes
        if (allowedVpnTypes != null && totalVpnTypes != null) {
            val selectedTypeStr: String = allowedVpnTypes.get(index)
            return totalVpnTypes.indexOf(selectedTypeStr)
        }
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_VPN", "Allowed or Total vpn types not initialized when converting protileType")
        return index
    }

    private fun getPreferenceValue(preference: COUIMenuPreference?): String {
        preference ?: return ""
        return preference.value
    }

    /**
     * A null menu reports 0, the same as the placeholder, so buildProfile and isSaveEnabled treat
     * it as no certificate chosen.
     */
    private fun findValueIndex(preference: COUIMenuPreference?): Int {
        preference ?: return 0
        return preference.findIndexOfValue(preference.value)
    }

    /**
     * Returns -1 when the type menu is not bound. isSaveEnabled maps -1 to false, and
     * requiresUserPass treats it as needing credentials.
     */
    private fun getSelectedType(): Int {
        val menuPreference = typePreference ?: return -1
        val index = menuPreference.findIndexOfValue(menuPreference.value)
        return convertTypeIndex(index)
    }

    private fun initProxySettings() {
        selectEntry(this.vpnProxySettingsPreference, 0)
        vpnProxySettingsPreference?.setOnPreferenceChangeListener(this)
    }

    private fun setAlertSubtitleVisible(visible: Boolean) {
        val subtitle = findPreference<COUIPreferenceExt>("dialog_alert_subtitle")
        subtitle?.let {
            it.isVisible = visible
            it.setSummaryColor(
                CommonUtils.getThemeColor(it.context, AttrIds.alertColor, 0)
            )
        }
    }

    /**
     * Index 0 is always the placeholder text, and the aliases follow it. findValueIndex relies on
     * that to detect that no certificate is chosen.
     */
    private fun setCertificateOptions(
        preference: COUIMenuPreference?,
        certList: Collection<String>?, defaultText: Int,
        selectedValue: String
    ) {

        preference ?: return
        val context = context ?: return
        val defaultStr =
            if (defaultText == 0) "" else context.getString(defaultText)

        val entryList = ArrayList<String>()
        entryList.add(defaultStr)
        if (!certList.isNullOrEmpty()) {
            entryList.addAll(certList)
        }

        // With no aliases and no placeholder text, the menu is only disabled and keeps whatever
        // entries it had.
        if (entryList.size == 1 && TextUtils.isEmpty(defaultStr)) {
            preference.setEnabled(false)
        } else {
            preference.setEntryValues(entryList.toTypedArray())
            selectEntry(preference, preference.findIndexOfValue(selectedValue))
        }
    }

    private fun setEditorVisible(visible: Boolean) {
        val connectGroup = findPreference<PreferenceCategory>("key_group_editor")
        connectGroup?.isVisible = visible
        val nameTypeGroup = findPreference<PreferenceCategory>("key_group_name_and_type")
        nameTypeGroup?.isVisible = visible
    }

    /**
     * A secret or identifier field uses box mode 3 while it is the last visible preference in its
     * group, and mode 1 otherwise.
     */
    private fun updateBoxBackgrounds() {
        if ((ipsecSecretPreference?.isVisible == true)
            && CommonUtils.isLastVisiblePreference(ipsecSecretPreference)
        ) {
            ipsecSecretPreference?.editText?.setBoxBackgroundMode(3)
        } else {
            ipsecSecretPreference?.editText?.setBoxBackgroundMode(1)
        }

        if ((ipsecIdentifierPreference?.isVisible == true)
            && CommonUtils.isLastVisiblePreference(ipsecIdentifierPreference)
        ) {
            ipsecIdentifierPreference?.editText?.setBoxBackgroundMode(3)
        } else {
            ipsecIdentifierPreference?.editText?.setBoxBackgroundMode(1)
        }
    }

    /**
     * Every type except 7 and 8 shows the username and password group, and in view mode they must
     * both be filled before saving.
     */
    private fun requiresUserPass(profileType: Int): Boolean {
        return profileType != 7 && profileType != 8
    }

    companion object

    /**
     * getMenuItem supplies the save item that each refresh enables or disables. setTitle and
     * showDisconnectMessage are called once from onCreate, and onRemoveVpn is called when the
     * remove row is clicked.
     */
    interface VpnEditorCallback {
        fun getMenuItem(): MenuItem?
        fun setTitle(title: Int)
        fun showDisconnectMessage(message: String?)
        fun onRemoveVpn()
    }
}
