/*
 * Gives the code's names to string-array resource ids, each copied from the generated R class.
 */
package com.oplus.wirelesssettings;

/**
 * String-array resource ids under the names the code uses.
 */
public final class ArrayRes {
    public static final int names_1101 = R.array.names_1101;
    public static final int names_1102 = R.array.names_1102;
    public static final int pkgs_201 = R.array.pkgs_201;
    public static final int pkgs_202 = R.array.pkgs_202;
    public static final int proxy_settings_entries = R.array.proxy_settings_entries;
    public static final int vpnTypes = R.array.vpn_types;
    public static final int wifi_ap_max_devices_entries = R.array.wifi_ap_max_devices_entries;
    public static final int wifi_ap_traffic_limit_entries = R.array.wifi_ap_traffic_limit_entries;
    /**
     * wifi_connection_summaries, wifi_status and wifi_status_summaries all resolve to
     * R.array.wifi_status, so the three names read the same entries in the same order, and any
     * index valid for one is valid for all.
     */
    public static final int wifi_connection_summaries = R.array.wifi_status;
    public static final int wifi_status = R.array.wifi_status;
    public static final int wifi_status_summaries = R.array.wifi_status;
    public static final int wifi_tether_security_values = R.array.wifi_tether_security_values;
    public static final int wifi_tether_security_values_custom = R.array.wifi_tether_security_values_custom;
    public static final int wifiIpModeEntries = R.array.wifi_ip_mode_entries;
}
