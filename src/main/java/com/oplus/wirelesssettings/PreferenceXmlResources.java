/*
 * Maps the preference screen names used across the app to XML screen resource ids, so callers
 * choose a screen by name while the resource behind it is set here. Several names resolve to one
 * resource: otherWirelessSettings and tetherPage share one screen, and so do both tether
 * preference names.
 */
package com.oplus.wirelesssettings;

/**
 * Preference screen ids under the names the code uses.
 */
public final class PreferenceXmlResources {
    public static final int otherWirelessSettings = R.xml.other_wireless_settings;
    public static final int slaPage = R.xml.sla_settings;
    public static final int sub_wifi_app_list = R.xml.sub_wifi_app_list;
    public static final int sub_wifi_settings = R.xml.sub_wifi_settings;
    public static final int tetherPage = R.xml.other_wireless_settings;
    /**
     * The default and telephony names point at the same tether access point screen, so an edit to
     * that XML reaches both.
     */
    public static final int tetherPreferencesDefault = R.xml.wifi_tether_ap;
    public static final int tetherPreferencesTelephony = R.xml.wifi_tether_ap;
    public static final int tvConnectPage = R.xml.tv_connect_settings;
    public static final int valreriaSharePage = R.xml.valreria_share_settings;
    public static final int vpnEditor = R.xml.vpn_editor;
    public static final int vpnPage = R.xml.vpn_settings;
    public static final int wifiPage = R.xml.wifi_settings;
    public static final int wifi_ap_connectivity_settings = R.xml.wifi_ap_connectivity_settings;
    public static final int wifi_tether_settings = R.xml.wifi_tether_settings;
    public static final int wlanAdvancedPage = R.xml.more_settings;
    public static final int wlanAssistantPage = R.xml.wlan_assistant_settings;
    public static final int wlanVersionPage = R.xml.wlan_version_settings;
}
