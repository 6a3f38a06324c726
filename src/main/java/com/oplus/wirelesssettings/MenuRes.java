/*
 * Gives the code's names to menu resource ids, each copied from the generated R class.
 */
package com.oplus.wirelesssettings;

/**
 * Menu ids under the names the code uses.
 */
public final class MenuRes {
    public static final int add_network_menu = R.menu.add_network_menu;
    public static final int blackListEdit = R.menu.black_list_edit;
    public static final int blackListNormal = R.menu.black_list_normal;
    public static final int bluetoothToolbarMenu = R.menu.bluetooth_toolbar;
    /**
     * connectedMenu and defaultMenu map to wlan_toolbar_connected and wlan_toolbar; the field
     * names do not follow the resource names, so search by the R name when renaming.
     */
    public static final int connectedMenu = R.menu.wlan_toolbar_connected;
    public static final int defaultMenu = R.menu.wlan_toolbar;
    /**
     * menu_edit and menu_select_all map to saved_wlan_edit and saved_wlan_select_all.
     */
    public static final int menu_edit = R.menu.saved_wlan_edit;
    public static final int menu_select_all = R.menu.saved_wlan_select_all;
    public static final int otherWirelessSettingsMenu = R.menu.other_wireless_settings_menu;
    public static final int paymentMenu = R.menu.payment_menu;
    public static final int vpn_settings_menu = R.menu.vpn_settings_menu;
}
