/*
 * Gives the code's names to plurals resource ids, each copied from the generated R class. A
 * plurals id needs a count to pick its form: in English a count of 1 selects the one form and 2
 * the other form.
 */
package com.oplus.wirelesssettings;

/**
 * Plurals resource ids under the names the code uses.
 */
public final class PluralRes {
    public static final int ap_capsule_primary_info = R.plurals.ap_capsule_primary_info;
    public static final int ap_connected_description = R.plurals.ap_connected_description;
    public static final int ap_connected_description_tablet = R.plurals.ap_connected_description_tablet;
    public static final int ap_summary_connected = R.plurals.ap_summary_connected;
    public static final int connectedClients = R.plurals.connected_clients;
    public static final int delete_networks_title = R.plurals.delete_networks_title;
    /**
     * selected_count and selectedItemsCount resolve to the same R.plurals.selected_count, so both
     * names yield identical text for the same count.
     */
    public static final int selected_count = R.plurals.selected_count;
    public static final int selectedItemsCount = R.plurals.selected_count;
    public static final int wifi_ap_blocked_devices_count = R.plurals.wifi_ap_blocked_devices_count;
}
