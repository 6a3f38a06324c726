// Stand-in for AOSP Settings' WifiConfigController2: the add/edit network form's logic (which fields show for the chosen security, EAP method, proxy and IP mode, when saving is allowed, and the WifiConfiguration built from the fields); subclasses own the preferences through the abstract hooks.
package com.android.settings.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.InetAddresses;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.ProxyInfo;
import android.net.StaticIpConfiguration;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceScreen;

import com.android.settings.utils.AndroidKeystoreAliasLoader;
import com.android.settings.wifi.details2.WifiPrivacyPreferenceController2;
import com.android.wifitrackerlib.WifiEntry;
import com.garberex.appcompat.preference.COUIMenuPreference;
import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.wirelesssettings.R;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wifi.DeviceCapability;

public abstract class WifiConfigController2 {
    public static final int MODE_VIEW = 0;
    public static final int MODE_CONNECT = 1;
    public static final int MODE_MODIFY = 2;

    /** WifiConfiguration security type of each security menu entry, in menu order. */
    private static final int[] SECURITY_TYPES = {
            WifiConfiguration.SECURITY_TYPE_OPEN, WifiConfiguration.SECURITY_TYPE_OWE,
            WifiConfiguration.SECURITY_TYPE_WEP, WifiConfiguration.SECURITY_TYPE_PSK,
            WifiConfiguration.SECURITY_TYPE_SAE, WifiConfiguration.SECURITY_TYPE_EAP,
            WifiConfiguration.SECURITY_TYPE_EAP_WPA3_ENTERPRISE,
            WifiConfiguration.SECURITY_TYPE_EAP_WPA3_ENTERPRISE_192_BIT,
            WifiConfiguration.SECURITY_TYPE_WAPI_PSK, WifiConfiguration.SECURITY_TYPE_WAPI_CERT};
    /** WifiEnterpriseConfig.Eap value of each EAP method menu entry. */
    private static final int[] EAP_METHODS = {
            WifiEnterpriseConfig.Eap.PEAP, WifiEnterpriseConfig.Eap.TLS,
            WifiEnterpriseConfig.Eap.TTLS, WifiEnterpriseConfig.Eap.PWD,
            WifiEnterpriseConfig.Eap.SIM, WifiEnterpriseConfig.Eap.AKA,
            WifiEnterpriseConfig.Eap.AKA_PRIME};
    /**
     * PEAP and TTLS both map their phase 2 menu onto these three values, whereas AOSP Settings
     * offers MSCHAPV2, GTC, SIM, AKA and AKA' for PEAP and PAP, MSCHAP, MSCHAPV2 and GTC for TTLS.
     */
    private static final int[] PHASE2 = {
            WifiEnterpriseConfig.Phase2.NONE, WifiEnterpriseConfig.Phase2.MSCHAPV2,
            WifiEnterpriseConfig.Phase2.GTC};

    protected final WifiConfigUiBase2 mConfigUi;
    protected final PreferenceScreen mView;
    protected final WifiEntry mWifiEntry;
    protected final int mMode;
    /** The entry's WifiEntry.SECURITY_* value, or null while adding a network. */
    protected Integer mWifiEntrySecurity;
    protected String mUnspecifiedCertString;
    private final List<String> mSecurityList;
    private final List<String> mOcspList;
    private boolean mInitialized;

    public WifiConfigController2(WifiConfigUiBase2 parent, PreferenceScreen view, WifiEntry entry,
            int mode) {
        mConfigUi = parent;
        mView = view;
        mWifiEntry = entry;
        mMode = mode;
        final Context context = parent.getContext();
        mSecurityList = stringList(context, R.array.wifi2_security);
        mOcspList = stringList(context, R.array.wifi2_ocsp);
        mUnspecifiedCertString = context == null ? "" : context.getString(R.string.wifi2_unspecified_cert);
        mWifiEntrySecurity = entry == null ? null : entry.getSecurity();
    }

    private static List<String> stringList(Context context, int arrayId) {
        return context == null ? new ArrayList<>()
                : new ArrayList<>(Arrays.asList(context.getResources().getStringArray(arrayId)));
    }

    public WifiEntry getWifiEntry() {
        return mWifiEntry;
    }

    public List<String> getSecurityList() {
        return mSecurityList;
    }

    public List<String> getOcspList() {
        return mOcspList;
    }

    // Hooks: the subclass finds, reads and shows its preferences.
    public abstract void initView();
    public abstract void initData();
    public abstract void initEapMethod();
    public abstract void initPassword(String passwordHint);
    public abstract void initProxy();
    public abstract void initStaticIp();
    public abstract void refreshUi();
    public abstract void refreshLastInputPref();
    public abstract boolean isEapMethodInit();
    public abstract boolean isPasswordInit();
    public abstract boolean isProxyInit();
    public abstract boolean isStaticIpInit();
    public abstract boolean isSsidVisible();
    public abstract boolean isPasswordVisible();
    public abstract boolean isEapCaCertVisible();
    public abstract boolean isEapDomainVisible();
    public abstract boolean isEapUserCertVisible();
    public abstract boolean isIpAddressVisible();
    public abstract boolean isProxyHostVisible();
    public abstract boolean isProxyPacVisible();
    public abstract String getSsid();
    public abstract String getPassword();
    public abstract String getEapIdentity();
    public abstract String getEapAnonymous();
    public abstract String getEapDomain();
    public abstract String getEapCaCertSelected();
    public abstract String getEapUserCertSelected();
    public abstract String getWapiCertSelected();
    public abstract String getIpAddress();
    public abstract String getGateway();
    public abstract String getNetworkPrefixLength();
    public abstract String getDns1();
    public abstract String getDns2();
    public abstract String getProxyHost();
    public abstract String getProxyPort();
    public abstract String getProxyExclusion();
    public abstract CharSequence getProxyPac();
    public abstract int getEapMethodIndex();
    public abstract int getPhase2Index();
    public abstract int getEapSimIndex();
    public abstract int getEapOcspIndex();
    public abstract int getHiddenNetworkIndex();
    public abstract int getMeteredSettingsIndex();
    public abstract int getProxySettingsIndex();
    public abstract int getIpSettingsIndex();
    public abstract int getPrivacySettingsIndex();
    public abstract int getWapiPSKIndex();
    public abstract COUIPreference getSecurityView();
    public abstract COUIPreference getEapMethodView();
    public abstract COUIPreference getEapPhase2View();
    public abstract COUIPreference getEapCaCertView();
    public abstract COUIPreference getEapUserCertView();
    public abstract COUIPreference getHiddenSettingsView();
    public abstract COUIPreference getProxySettingsView();
    public abstract void setSecurityFieldsVisible(boolean visible);
    public abstract void setSsidTooLongWarningVisible(boolean visible);
    public abstract void setHiddenWarningVisibility(boolean visible);
    public abstract void setPasswordGroupVisible(boolean visible);
    public abstract void setPassword(String password);
    public abstract void setEapGroupVisible(boolean visible);
    public abstract void setEapMethodVisible(boolean visible);
    public abstract void setEapMethodData(String[] entryValues, Integer eapMethodIndex, boolean enabled);
    public abstract void setEapMethodSelection(int index);
    public abstract void setEapSimVisible(boolean visible);
    public abstract void setEapSimData(String[] data, int index, boolean enabled);
    public abstract void setEapSimSelection(int index);
    public abstract void setEapPhase2visible(boolean visible);
    public abstract void setEapPhase2Data(String[] data);
    public abstract void setEapPhase2Selection(int index);
    public abstract void setEapCaCertVisible(boolean visible);
    public abstract void setEapUserCertVisible(boolean visible);
    public abstract void setEapCertData(COUIPreference preference, ArrayList<String> data);
    public abstract void setEapCertSelection(COUIPreference preference, String cert);
    public abstract void setEapOcspVisible(boolean visible);
    public abstract void setEapOcspSelection(int index);
    public abstract void setEapDomainVisible(boolean visible);
    public abstract void setEapDomain(String domain);
    public abstract void setNoDomainWarningVisible(boolean visible);
    public abstract void setNoUserCertWarningVisible(boolean visible);
    public abstract void setEapIdentityVisible(boolean visible);
    public abstract void setEapIdentity(String identity);
    public abstract void setEapAnonymousVisible(boolean visible);
    public abstract void setEapAnonymous(String anonymous);
    public abstract void setWapiGroupVisible(boolean visible);
    public abstract void setWapiTypeVisible(boolean visible);
    public abstract void setWapiCertVisible(boolean visible);
    public abstract void setWapiCertData(String[] entryValues);
    public abstract void setProxyGroupVisible(boolean visible);
    public abstract void setProxyManualVisible(boolean visible);
    public abstract void setProxyPacVisible(boolean visible);
    public abstract void setProxyWarningLimitedVisible(boolean visible);
    public abstract void setProxyHost(String host);
    public abstract void setProxyPort(String port);
    public abstract void setProxyExclusion(String exclusion);
    public abstract void setProxyPac(String pac);
    public abstract void setIpSettingsVisible(boolean visible);
    public abstract void setStaticIpGroupVisible(boolean visible);
    public abstract void setIpAddress(String address);
    public abstract void setGateway(String gateway);
    public abstract void setNetworkPrefixLength(String prefix);
    public abstract void setDns1(String dns);
    public abstract void setDns2(String dns);
    public abstract void setPrivacySettingsVisible(boolean visible);

    /** Fills the fixed menus and lets the subclass find and preset its preferences, once. */
    private void ensureInitialized() {
        if (mInitialized) {
            return;
        }
        mInitialized = true;
        final Context context = mConfigUi.getContext();
        if (mView != null && context != null) {
            String[] keys = {"hidden_settings", "metered_settings", "proxy_settings", "ip_settings",
                    "privacy_settings", "wapi_type", "detail_metered_settings"};
            int[] arrays = {R.array.wifi2_hidden, R.array.wifi2_metered, R.array.wifi2_proxy,
                    R.array.wifi2_ip, R.array.wifi2_privacy, R.array.wifi2_wapi_type,
                    R.array.wifi2_metered};
            for (int i = 0; i < keys.length; i++) {
                COUIMenuPreference menu = mView.findPreference(keys[i]);
                if (menu != null && (menu.getEntryValues() == null || menu.getEntryValues().length == 0)) {
                    menu.setEntryValues(context.getResources().getStringArray(arrays[i]));
                }
            }
        }
        initView();
        initData();
    }

    /** The chosen WifiConfiguration.SECURITY_TYPE_*: the entry's own, else the security menu's. */
    private int getSecurityType() {
        if (mWifiEntry != null) {
            List<Integer> types = mWifiEntry.getSecurityTypes();
            return types == null || types.isEmpty() ? WifiConfiguration.SECURITY_TYPE_OPEN : types.get(0);
        }
        COUIPreference view = getSecurityView();
        int index = view == null || view.getAssignment() == null ? -1
                : mSecurityList.indexOf(view.getAssignment().toString());
        return index < 0 || index >= SECURITY_TYPES.length
                ? WifiConfiguration.SECURITY_TYPE_OPEN : SECURITY_TYPES[index];
    }

    private static boolean isEap(int type) {
        return type == WifiConfiguration.SECURITY_TYPE_EAP
                || type == WifiConfiguration.SECURITY_TYPE_EAP_WPA3_ENTERPRISE
                || type == WifiConfiguration.SECURITY_TYPE_EAP_WPA3_ENTERPRISE_192_BIT;
    }

    private int getEapMethod() {
        int index = getEapMethodIndex();
        return index >= 0 && index < EAP_METHODS.length ? EAP_METHODS[index] : EAP_METHODS[0];
    }

    private static boolean isSimMethod(int eap) {
        return eap == WifiEnterpriseConfig.Eap.SIM || eap == WifiEnterpriseConfig.Eap.AKA
                || eap == WifiEnterpriseConfig.Eap.AKA_PRIME;
    }

    /**
     * Shows the fields the chosen security needs. refreshEapMethods reloads the EAP method list,
     * refreshCertificates the certificate lists from the keystore.
     */
    public void showSecurityFields(boolean refreshEapMethods, boolean refreshCertificates) {
        ensureInitialized();
        final Context context = mConfigUi.getContext();
        final int type = getSecurityType();
        final boolean wapi = type == WifiConfiguration.SECURITY_TYPE_WAPI_PSK
                || type == WifiConfiguration.SECURITY_TYPE_WAPI_CERT;
        if (type == WifiConfiguration.SECURITY_TYPE_OPEN || type == WifiConfiguration.SECURITY_TYPE_OWE) {
            setSecurityFieldsVisible(false);
            enableSubmitIfAppropriate();
            return;
        }
        if (!isPasswordInit()) {
            initPassword(context == null ? "" : context.getString(R.string.wifi2_unchanged));
        }
        setWapiGroupVisible(wapi);
        if (wapi) {
            setWapiCertVisible(type == WifiConfiguration.SECURITY_TYPE_WAPI_CERT);
            setWapiTypeVisible(type == WifiConfiguration.SECURITY_TYPE_WAPI_PSK);
        }
        if (!isEap(type)) {
            setEapGroupVisible(false);
            setPasswordGroupVisible(type != WifiConfiguration.SECURITY_TYPE_WAPI_CERT);
            refreshLastInputPref();
            enableSubmitIfAppropriate();
            return;
        }
        if (!isEapMethodInit()) {
            initEapMethod();
            refreshEapMethods = true;
            refreshCertificates = true;
        }
        if (refreshEapMethods && context != null) {
            setEapMethodData(context.getResources().getStringArray(R.array.wifi2_eap_method), null, true);
            setEapPhase2Data(context.getResources().getStringArray(R.array.wifi2_phase2));
            setEapSimData(context.getResources().getStringArray(R.array.wifi2_sim), 0, true);
        }
        if (refreshCertificates && context != null) {
            AndroidKeystoreAliasLoader loader = new AndroidKeystoreAliasLoader(null);
            ArrayList<String> caCerts = new ArrayList<>();
            caCerts.add(mUnspecifiedCertString);
            caCerts.add(context.getString(R.string.wifi2_system_cert));
            caCerts.addAll(loader.getCaCertAliases());
            setEapCertData(getEapCaCertView(), caCerts);
            ArrayList<String> userCerts = new ArrayList<>();
            userCerts.add(mUnspecifiedCertString);
            userCerts.addAll(loader.getKeyCertAliases());
            setEapCertData(getEapUserCertView(), userCerts);
        }
        showEapFieldsByMethod(getEapMethod());
        refreshLastInputPref();
        enableSubmitIfAppropriate();
    }

    private void showEapFieldsByMethod(int eap) {
        final boolean sim = isSimMethod(eap);
        final boolean tunneled = eap == WifiEnterpriseConfig.Eap.PEAP || eap == WifiEnterpriseConfig.Eap.TTLS;
        final boolean certs = tunneled || eap == WifiEnterpriseConfig.Eap.TLS;
        setEapMethodVisible(true);
        setEapSimVisible(sim);
        setEapPhase2visible(tunneled);
        setEapCaCertVisible(certs);
        setEapOcspVisible(certs);
        setEapDomainVisible(certs);
        setEapUserCertVisible(eap == WifiEnterpriseConfig.Eap.TLS);
        setEapIdentityVisible(!sim);
        setEapAnonymousVisible(tunneled);
        setPasswordGroupVisible(!sim && eap != WifiEnterpriseConfig.Eap.TLS);
        final boolean caUnset = TextUtils.isEmpty(getEapCaCertSelected())
                || mUnspecifiedCertString.equals(getEapCaCertSelected());
        setNoDomainWarningVisible(certs && !caUnset && TextUtils.isEmpty(getEapDomain()));
        setNoUserCertWarningVisible(eap == WifiEnterpriseConfig.Eap.TLS
                && (TextUtils.isEmpty(getEapUserCertSelected())
                || mUnspecifiedCertString.equals(getEapUserCertSelected())));
    }

    /** Shows the static IP fields for a static assignment, filled once from the saved network. */
    public void showIpConfigFields() {
        if (getIpSettingsIndex() != 1) {
            setStaticIpGroupVisible(false);
            return;
        }
        if (!isStaticIpInit()) {
            initStaticIp();
            WifiConfiguration config = mWifiEntry == null ? null : mWifiEntry.getWifiConfiguration();
            StaticIpConfiguration staticIp = config == null ? null
                    : config.getIpConfiguration().getStaticIpConfiguration();
            if (staticIp != null) {
                if (staticIp.getIpAddress() != null) {
                    setIpAddress(staticIp.getIpAddress().getAddress().getHostAddress());
                    setNetworkPrefixLength(String.valueOf(staticIp.getIpAddress().getPrefixLength()));
                }
                if (staticIp.getGateway() != null) {
                    setGateway(staticIp.getGateway().getHostAddress());
                }
                List<InetAddress> dns = staticIp.getDnsServers();
                if (dns.size() > 0) {
                    setDns1(dns.get(0).getHostAddress());
                }
                if (dns.size() > 1) {
                    setDns2(dns.get(1).getHostAddress());
                }
            }
        }
        setStaticIpGroupVisible(true);
    }

    /** Shows the manual or PAC proxy fields, filled once from the saved network. */
    public void showProxyFields() {
        final int mode = getProxySettingsIndex();
        if (mode == 0) {
            setProxyGroupVisible(false);
            return;
        }
        if (!isProxyInit()) {
            initProxy();
            WifiConfiguration config = mWifiEntry == null ? null : mWifiEntry.getWifiConfiguration();
            ProxyInfo proxy = config == null ? null : config.getHttpProxy();
            if (proxy != null) {
                if (proxy.getHost() != null) {
                    setProxyHost(proxy.getHost());
                    setProxyPort(String.valueOf(proxy.getPort()));
                    setProxyExclusion(TextUtils.join(",", proxy.getExclusionList()));
                }
                if (!Uri.EMPTY.equals(proxy.getPacFileUrl())) {
                    setProxyPac(proxy.getPacFileUrl().toString());
                }
            }
        }
        setProxyManualVisible(mode == 1);
        setProxyPacVisible(mode == 2);
        setProxyWarningLimitedVisible(mode == 1);
    }

    /** A menu of the form changed to position; the fields that depend on it follow. */
    public void onItemSelected(COUIPreference preference, View view, int position, long id) {
        if (preference != null && (preference == getSecurityView() || preference == getEapMethodView())) {
            showSecurityFields(false, false);
        } else if (preference != null && preference == getProxySettingsView()) {
            showProxyFields();
        } else if (preference != null && preference == getHiddenSettingsView()) {
            setHiddenWarningVisibility(position != 0);
        } else {
            showIpConfigFields();
        }
        enableSubmitIfAppropriate();
    }

    /** A watched field changed: the save action follows the form's validity. */
    public void afterTextChanged(TextView view, Editable editable) {
        enableSubmitIfAppropriate();
    }

    /** For the password field of a saved network: an empty field keeps the saved password. */
    public TextWatcher getSavedPasswordTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only the result of an edit matters here.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the result of an edit matters here.
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableSubmitIfAppropriate();
            }
        };
    }

    public void enableSubmitIfAppropriate() {
        ensureInitialized();
        final boolean enabled = isSubmittable();
        MenuItem submit = mConfigUi.getSubmit();
        if (submit != null) {
            submit.setEnabled(enabled);
        }
        Button button = mConfigUi.getSubmitButton();
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    boolean isSubmittable() {
        final String ssid = getSsid();
        if (mWifiEntry == null && (TextUtils.isEmpty(ssid) || ssid.getBytes().length > 32)) {
            return false;
        }
        final String password = getPassword() == null ? "" : getPassword();
        final boolean keepSaved = mWifiEntry != null && mWifiEntry.isSaved() && password.isEmpty();
        switch (getSecurityType()) {
            case WifiConfiguration.SECURITY_TYPE_WEP:
                if (!keepSaved && password.isEmpty()) {
                    return false;
                }
                break;
            case WifiConfiguration.SECURITY_TYPE_PSK:
            case WifiConfiguration.SECURITY_TYPE_WAPI_PSK:
                // This accepts any 8 to 64 characters. AOSP Settings accepts a PSK only as an 8 to
                // 63 character passphrase or as exactly 64 hex digits.
                if (!keepSaved && (password.length() < 8 || password.length() > 64)) {
                    return false;
                }
                break;
            case WifiConfiguration.SECURITY_TYPE_SAE:
                if (!keepSaved && password.isEmpty()) {
                    return false;
                }
                break;
            // EAP types pass with no certificate chosen. AOSP Settings keeps saving off while a
            // shown CA or user certificate is unspecified, or while system certificates are chosen
            // and the domain is empty.
            default:
                break;
        }
        if (getIpSettingsIndex() == 1 && isStaticIpInit()) {
            if (parseAddress(getIpAddress()) == null || prefixLength() < 0) {
                return false;
            }
        }
        // Only the port is checked here. AOSP Settings also rejects an invalid manual proxy host
        // or exclusion list.
        return getProxySettingsIndex() != 1 || !isProxyInit() || proxyPort() >= 0;
    }

    /**
     * Numeric IPv6 addresses parse here as well. AOSP Settings accepts only IPv4 addresses for the
     * static IP fields.
     */
    private static InetAddress parseAddress(String text) {
        try {
            return TextUtils.isEmpty(text) ? null : InetAddresses.parseNumericAddress(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private int prefixLength() {
        try {
            int length = Integer.parseInt(getNetworkPrefixLength());
            return length >= 0 && length <= 32 ? length : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private int proxyPort() {
        try {
            int port = Integer.parseInt(getProxyPort());
            return port > 0 && port <= 65535 ? port : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The configuration the form describes, or null when there is no network to save. */
    public WifiConfiguration getConfig() {
        ensureInitialized();
        if (mMode == MODE_VIEW) {
            return null;
        }
        WifiConfiguration saved = mWifiEntry == null ? null : mWifiEntry.getWifiConfiguration();
        WifiConfiguration config = saved != null ? new WifiConfiguration(saved) : new WifiConfiguration();
        if (saved == null) {
            String ssid = mWifiEntry != null ? mWifiEntry.getSsid() : getSsid();
            if (TextUtils.isEmpty(ssid)) {
                return null;
            }
            config.SSID = "\"" + ssid + "\"";
            config.hiddenSSID = getHiddenNetworkIndex() == 1;
        }
        final int type = getSecurityType();
        config.setSecurityParams(type);
        final String password = getPassword() == null ? "" : getPassword();
        if (!password.isEmpty()) {
            if (type == WifiConfiguration.SECURITY_TYPE_WEP) {
                config.wepKeys[0] = password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}")
                        ? password : "\"" + password + "\"";
            } else if (type == WifiConfiguration.SECURITY_TYPE_PSK && password.matches("[0-9A-Fa-f]{64}")) {
                config.preSharedKey = password;
            } else if (type == WifiConfiguration.SECURITY_TYPE_PSK || type == WifiConfiguration.SECURITY_TYPE_SAE
                    || type == WifiConfiguration.SECURITY_TYPE_WAPI_PSK) {
                config.preSharedKey = "\"" + password + "\"";
            }
        }
        if (isEap(type)) {
            WifiEnterpriseConfig enterprise = config.enterpriseConfig;
            int eap = getEapMethod();
            enterprise.setEapMethod(eap);
            int phase2 = getPhase2Index();
            enterprise.setPhase2Method(eap == WifiEnterpriseConfig.Eap.PEAP || eap == WifiEnterpriseConfig.Eap.TTLS
                    ? PHASE2[Math.max(0, Math.min(phase2, PHASE2.length - 1))] : WifiEnterpriseConfig.Phase2.NONE);
            enterprise.setIdentity(isSimMethod(eap) ? "" : getEapIdentity());
            enterprise.setAnonymousIdentity(getEapAnonymous());
            if (!password.isEmpty()) {
                enterprise.setPassword(password);
            }
            // The OCSP and SIM menu positions are never read into the configuration. AOSP Settings
            // sets the OCSP mode from its menu.
            enterprise.setDomainSuffixMatch(getEapDomain());
            // Choosing system certificates sets nothing here. AOSP Settings points the enterprise
            // config at the system CA store path in that case.
            String caCert = getEapCaCertSelected();
            if (!TextUtils.isEmpty(caCert) && !mUnspecifiedCertString.equals(caCert)
                    && mConfigUi.getContext() != null
                    && !caCert.equals(mConfigUi.getContext().getString(R.string.wifi2_system_cert))) {
                enterprise.setCaCertificateAliases(new String[]{caCert});
            }
            String userCert = getEapUserCertSelected();
            if (eap == WifiEnterpriseConfig.Eap.TLS && !TextUtils.isEmpty(userCert)
                    && !mUnspecifiedCertString.equals(userCert)) {
                enterprise.setClientCertificateAlias(userCert);
            }
        }
        config.meteredOverride = getMeteredSettingsIndex();
        config.macRandomizationSetting = WifiPrivacyPreferenceController2
                .translatePrefValueToMacRandomizedValue(getPrivacySettingsIndex());
        IpConfiguration ipConfig = new IpConfiguration();
        if (getIpSettingsIndex() == 1 && isStaticIpInit()) {
            StaticIpConfiguration.Builder builder = new StaticIpConfiguration.Builder();
            InetAddress address = parseAddress(getIpAddress());
            if (address != null && prefixLength() >= 0) {
                builder.setIpAddress(new LinkAddress(address, prefixLength()));
            }
            builder.setGateway(parseAddress(getGateway()));
            List<InetAddress> dns = new ArrayList<>();
            for (String server : new String[]{getDns1(), getDns2()}) {
                InetAddress dnsAddress = parseAddress(server);
                if (dnsAddress != null) {
                    dns.add(dnsAddress);
                }
            }
            builder.setDnsServers(dns);
            ipConfig.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
            ipConfig.setStaticIpConfiguration(builder.build());
        } else {
            ipConfig.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
        }
        final int proxyMode = getProxySettingsIndex();
        if (proxyMode == 1 && isProxyInit() && !TextUtils.isEmpty(getProxyHost()) && proxyPort() > 0) {
            String exclusion = getProxyExclusion() == null ? "" : getProxyExclusion();
            ipConfig.setProxySettings(IpConfiguration.ProxySettings.STATIC);
            ipConfig.setHttpProxy(ProxyInfo.buildDirectProxy(getProxyHost(), proxyPort(),
                    Arrays.asList(exclusion.isEmpty() ? new String[0] : exclusion.split(","))));
        } else if (proxyMode == 2 && isProxyInit() && !TextUtils.isEmpty(getProxyPac())) {
            ipConfig.setProxySettings(IpConfiguration.ProxySettings.PAC);
            ipConfig.setHttpProxy(ProxyInfo.buildPacProxy(Uri.parse(getProxyPac().toString())));
        } else {
            ipConfig.setProxySettings(IpConfiguration.ProxySettings.NONE);
        }
        config.setIpConfiguration(ipConfig);
        return config;
    }

    /**
     * True when the configuration authenticates with the SIM while there is none to use: airplane
     * mode is on or no SIM is ready.
     */
    public boolean isEapAirplaneModeOrNoSimCard(WifiConfiguration config) {
        if (config == null || config.enterpriseConfig == null
                || !isSimMethod(config.enterpriseConfig.getEapMethod())) {
            return false;
        }
        final Context context = mConfigUi.getContext();
        if (context == null) {
            return false;
        }
        boolean airplane = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        return airplane || telephony == null
                || telephony.getSimState() != TelephonyManager.SIM_STATE_READY;
    }

    /** Under SIM lock mode the advanced menus are hidden. */
    public void hideMenuWhenSimLock(List<? extends COUIPreference> preferences) {
        if (preferences == null || !DeviceCapability.isSimLockModeEnabled()) {
            return;
        }
        for (COUIPreference preference : preferences) {
            if (preference != null) {
                preference.setVisible(false);
            }
        }
    }

    /** Under SIM lock mode the field's text can be neither selected nor copied. */
    public void disableClipboardWhenSimLock(EditText editText) {
        if (editText != null && DeviceCapability.isSimLockModeEnabled()) {
            editText.setLongClickable(false);
            editText.setTextIsSelectable(false);
        }
    }

    public void addFlags(int flags) {
        final Context context = mConfigUi.getContext();
        if (context instanceof Activity && ((Activity) context).getWindow() != null) {
            ((Activity) context).getWindow().addFlags(flags);
        }
    }

    public void clearFlags(int flags) {
        final Context context = mConfigUi.getContext();
        if (context instanceof Activity && ((Activity) context).getWindow() != null) {
            ((Activity) context).getWindow().clearFlags(flags);
        }
    }
}
