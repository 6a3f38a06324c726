/*
 * Gives the code's names to layout resource ids, each copied from the generated R class. Field
 * names differ from the resource names only in style, such as apPreference for ap_preference and
 * BLUETOOTH_DETAIL for bluetooth_detail. Every value here is an R.layout id meant for an inflater,
 * unlike the preference screen ids in ApPreferenceRes.
 */
package com.oplus.wirelesssettings;

/**
 * Layout ids under the names the code uses.
 */
public final class LayoutRes {
    /**
     * The upper-case names are ordinary int fields like the rest; only the naming style differs.
     */
    public static final int BLUETOOTH_DETAIL = R.layout.bluetooth_detail;
    public static final int WIRELESS_SNACK_BAR_TIPS = R.layout.wireless_snack_bar_tips;
    public static final int accessPointSample = R.layout.access_point_sample;
    public static final int activity_dpp_configurator = R.layout.activity_dpp_configurator;
    public static final int activity_nfc_routing_table = R.layout.activity_nfc_routing_table;
    /**
     * activity_qrcode sits apart from the other qrcode_ layouts by its activity_ prefix, but all
     * of them are separate resources.
     */
    public static final int activity_qrcode = R.layout.activity_qrcode;
    public static final int apPreference = R.layout.ap_preference;
    public static final int base_settings_activity = R.layout.base_settings_activity;
    public static final int blackListHeader = R.layout.black_list_header;
    public static final int categoryLayout = R.layout.category_layout;
    public static final int cert_input_dialog = R.layout.cert_input_dialog;
    public static final int cert_usage_item = R.layout.cert_usage_item;
    public static final int checkboxPreference = R.layout.checkbox_preference;
    public static final int choice_list_item = R.layout.choice_list_item;
    public static final int device_picker_activity = R.layout.device_picker_activity;
    /**
     * editListActivity and editListItem are two separate layouts, so changing one leaves the other
     * as it is.
     */
    public static final int editListActivity = R.layout.edit_list_activity;
    public static final int editListItem = R.layout.edit_list_item;
    public static final int guideLayout = R.layout.guide_layout;
    public static final int iconWithDividerPreference = R.layout.icon_with_divider_preference;
    public static final int jumpTipPreference = R.layout.jump_tip_preference;
    public static final int mainLayout = R.layout.main_layout;
    public static final int nfcPanelLayout = R.layout.nfc_panel_layout;
    public static final int nfc_routing_table_header = R.layout.nfc_routing_table_header;
    public static final int number_picker_dialog = R.layout.number_picker_dialog;
    public static final int paymentPanel = R.layout.payment_panel;
    public static final int permission_dialog_content = R.layout.permission_dialog_content;
    /**
     * preferenceRecyclerView maps to preference_recycler_view; search by the R name, not the field
     * name, when tracing a layout to its file.
     */
    public static final int preferenceRecyclerView = R.layout.preference_recycler_view;
    public static final int preference_valreria_share_sample = R.layout.preference_valreria_share_sample;
    public static final int preference_valreria_top_tips = R.layout.preference_valreria_top_tips;
    public static final int progress_category = R.layout.progress_category;
    /**
     * The three qrcode_ layouts that follow are independent resources; renaming one file means
     * changing only its own constant here.
     */
    public static final int qrcode_control_layout = R.layout.qrcode_control_layout;
    public static final int qrcode_menu_item = R.layout.qrcode_menu_item;
    public static final int qrcode_menu_layout = R.layout.qrcode_menu_layout;
    /**
     * tipSwitchPreference is a layout id even though the name ends in Preference, so it goes to an
     * inflater like the others.
     */
    public static final int tipSwitchPreference = R.layout.tip_switch_preference;
    public static final int vpnManageDialog = R.layout.vpn_manage_dialog;
    public static final int wifiConfigInfoLayout = R.layout.wifi_config_info_layout;
    public static final int wifiEntryPreference = R.layout.wifi_entry_preference;
    public static final int wifiOperateItem = R.layout.wifi_operate_item;
    public static final int wifi_operate_items_preference = R.layout.wifi_operate_items_preference;
    public static final int wifi_signal_detail_preference = R.layout.wifi_signal_detail_preference;
}
