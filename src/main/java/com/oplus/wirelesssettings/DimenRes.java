/*
 * Gives the code's names to dimension resource ids, each copied from the generated R class. These
 * are ids, not sizes: the pixel value comes from Resources at runtime and depends on the device's
 * density and configuration. Many entries come in pairs or triples by screen size, such as narrow
 * and wide or large and small; the constants do not choose between them, and whichever code reads
 * them does.
 */
package com.oplus.wirelesssettings;

/**
 * Dimension resource ids under the names the code uses.
 */
public final class DimenRes {
    /**
     * The three app bar ids are separate resources, so changing the padding offset leaves the
     * extra padding and list spacing as they are.
     */
    public static final int appBarExtraPadding = R.dimen.app_bar_extra_padding;
    public static final int appBarListSpacing = R.dimen.app_bar_list_spacing;
    public static final int appBarTopPaddingOffset = R.dimen.app_bar_top_padding_offset;
    /**
     * Button sizes come in narrow, medium and wide widths, with separate narrow and wide maximums;
     * the medium width has no maximum id here.
     */
    public static final int button_horizontal_margin = R.dimen.button_horizontal_margin;
    public static final int button_max_width_narrow = R.dimen.button_max_width_narrow;
    public static final int button_max_width_wide = R.dimen.button_max_width_wide;
    public static final int button_width_medium = R.dimen.button_width_medium;
    public static final int button_width_narrow = R.dimen.button_width_narrow;
    public static final int button_width_wide = R.dimen.button_width_wide;
    public static final int content_bottom_padding = R.dimen.content_bottom_padding;
    public static final int content_padding_top = R.dimen.content_padding_top;
    public static final int createHereVerticalMargin = R.dimen.create_here_vertical_margin;
    public static final int emptyImageHeight = R.dimen.empty_image_height;
    public static final int emptyImageTopMargin = R.dimen.empty_image_top_margin;
    public static final int emptyImageWidth = R.dimen.empty_image_width;
    /**
     * Large and small exit margins are separate resources; which one applies is decided by the
     * caller, not here.
     */
    public static final int exit_margin_large = R.dimen.exit_margin_large;
    public static final int exit_margin_small = R.dimen.exit_margin_small;
    /**
     * Field name is camelCase while the resource is fold_small_screen_width; search by the R name
     * when renaming.
     */
    public static final int foldSmallScreenWidth = R.dimen.fold_small_screen_width;
    public static final int footer_height = R.dimen.footer_height;
    public static final int footer_margin_end_narrow = R.dimen.footer_margin_end_narrow;
    public static final int footer_margin_end_wide = R.dimen.footer_margin_end_wide;
    public static final int footer_top_margin = R.dimen.footer_top_margin;
    public static final int guideTextSize = R.dimen.guide_text_size;
    public static final int headerImageMarginBottom = R.dimen.header_image_margin_bottom;
    public static final int headerImageMarginTop = R.dimen.header_image_margin_top;
    public static final int list_container_top_margin = R.dimen.list_container_top_margin;
    /**
     * listBottomPadding and listPaddingBottom both resolve to list_bottom_padding, so they always
     * return the same size.
     */
    public static final int listBottomPadding = R.dimen.list_bottom_padding;
    public static final int listFadingEdgeLength = R.dimen.list_fading_edge_length;
    public static final int listPaddingBottom = R.dimen.list_bottom_padding;
    /**
     * This edit-mode padding is a separate resource from list_bottom_padding, so the two can
     * differ.
     */
    public static final int listPaddingBottomEditMode = R.dimen.list_padding_bottom_edit_mode;
    /**
     * The tablet margin is its own resource and not a qualifier variant of menu_margin, so code
     * must pick it explicitly.
     */
    public static final int menu_margin = R.dimen.menu_margin;
    public static final int menu_margin_tablet = R.dimen.menu_margin_tablet;
    public static final int menuItemPadding = R.dimen.menu_item_padding;
    public static final int menuItemSelectedPadding = R.dimen.menu_item_selected_padding;
    public static final int minContentHeight = R.dimen.min_content_height;
    public static final int operateItemRadius = R.dimen.operate_item_radius;
    public static final int qrcode_control_height = R.dimen.qrcode_control_height;
    /**
     * Separate id for the small folded screen; it is not picked automatically in place of
     * qrcode_control_height.
     */
    public static final int qrcode_control_height_fold_small = R.dimen.qrcode_control_height_fold_small;
    public static final int qrcode_menu_width = R.dimen.qrcode_menu_width;
    public static final int qrcode_scan_line_height = R.dimen.qrcode_scan_line_height;
    public static final int qrcode_tip_margin = R.dimen.qrcode_tip_margin;
    /**
     * The compact tip margin is a separate resource beside qrcode_tip_margin.
     */
    public static final int qrcode_tip_margin_compact = R.dimen.qrcode_tip_margin_compact;
    public static final int qrcode_torch_margin_end = R.dimen.qrcode_torch_margin_end;
    public static final int qrcode_torch_margin_top = R.dimen.qrcode_torch_margin_top;
    public static final int qrcode_zoom_gesture_distance = R.dimen.qrcode_zoom_gesture_distance;
    /**
     * Large and medium screen width ids are separate values a caller can compare a measured width
     * against.
     */
    public static final int screen_width_large = R.dimen.screen_width_large;
    public static final int screen_width_medium = R.dimen.screen_width_medium;
    public static final int settingDetailTitleHeight = R.dimen.setting_detail_title_height;
    public static final int subtitle_top_padding = R.dimen.subtitle_top_padding;
    public static final int tagCornerRadius = R.dimen.tag_corner_radius;
    public static final int top_tips_padding = R.dimen.top_tips_padding;
    public static final int top_tips_wrap_end_padding = R.dimen.top_tips_wrap_end_padding;
    public static final int top_tips_wrap_padding = R.dimen.top_tips_wrap_padding;
    public static final int wifi_text_margin_start = R.dimen.wifi_text_margin_start;
}
