/*
 * Maps the names the code uses to preference screen ids, each constant copying an id from the
 * generated R class. Several names point at the same screen, so editing one resource changes every
 * alias that shares it.
 */
package com.oplus.wirelesssettings;

/**
 * Preference screen ids under the names the code uses; a2dp_profile_preference is a row layout.
 */
public final class ApPreferenceRes {
    public static final int PAYMENT_SETTINGS = R.xml.payment_settings;
    public static final int add_network_preferences = R.xml.add_network_preferences;
    public static final int androidAutoSettings = R.xml.android_auto_settings;
    public static final int androidBeamSettings = R.xml.android_beam_settings;
    public static final int bluetoothAdvancedSettings = R.xml.bluetooth_advanced_settings;
    public static final int bluetoothConnectHelp = R.xml.bluetooth_connect_help;
    public static final int bluetoothSettings = R.xml.bluetooth_settings;
    /**
     * Same id as bluetoothSettings, so tablets get no separate screen here; editing
     * bluetooth_settings changes both names.
     */
    public static final int bluetoothSettingsTablet = R.xml.bluetooth_settings;
    public static final int bluetoothTileDetail = R.xml.bluetooth_tile_detail;
    public static final int dnsSettings = R.xml.dns_settings;
    /**
     * The resource behind this name is sub_wifi_settings, not a file named after dual Wi-Fi;
     * search by the R name when tracing it.
     */
    public static final int dualWifiSettings = R.xml.sub_wifi_settings;
    public static final int hotspotBlackListSettings = R.xml.hotspot_black_list_settings;
    /**
     * Maps to wifi_ap_connectivity_settings, whose resource name differs from the field name.
     */
    public static final int hotspotConnectionManagerSettings = R.xml.wifi_ap_connectivity_settings;
    public static final int more_settings = R.xml.more_settings;
    public static final int network_request_settings = R.xml.network_request_settings;
    /**
     * nfcPreferences and nfcSettings are two names for the one nfc_settings screen.
     */
    public static final int nfcPreferences = R.xml.nfc_settings;
    public static final int nfcSettings = R.xml.nfc_settings;
    public static final int osaifuNfcSettings = R.xml.osaifu_nfc_settings;
    /**
     * Duplicate of osaifuNfcSettings; either name loads the same screen.
     */
    public static final int osaifu_nfc_settings = R.xml.osaifu_nfc_settings;
    public static final int phoneLinkSettings = R.xml.phone_link_settings;
    public static final int savedWlanSettings = R.xml.saved_wlan_settings;
    public static final int smartDriveDevicePicker = R.xml.smart_drive_device_picker;
    public static final int tv_video_calling_settings = R.xml.tv_video_calling_settings;
    public static final int valreria_share_settings = R.xml.valreria_share_settings;
    public static final int wifiNetworkDetails = R.xml.wifi_network_details;
    public static final int wifiP2pSettings = R.xml.wifi_p2p_settings;
    public static final int wifi_panel_settings = R.xml.wifi_panel_settings;
    public static final int wifi_settings_preferences = R.xml.wifi_settings;
    public static final int wlanAssistantSettings = R.xml.wlan_assistant_settings;
    /**
     * Being an R.layout id and not R.xml, this value must go to a layout inflater, not to a call
     * that loads a preference screen.
     */
    public static final int a2dp_profile_preference = R.layout.a2dp_profile_preference;
}
