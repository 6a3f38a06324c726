/*
 * Gives the code's names to theme attribute ids. An attribute id holds no color or style itself;
 * it yields a value only when resolved against a theme, so the result follows whichever theme is
 * in use.
 */
package com.oplus.wirelesssettings;

/**
 * Theme attribute ids under the names the code uses.
 */
public final class AttrIds {
    public static final int alertColor = R.attr.alertColor;
    public static final int backgroundColor = R.attr.backgroundColor;
    public static final int inputPreferenceStyle = R.attr.inputPreferenceStyle;
    public static final int itemNormalColor = R.attr.itemNormalColor;
    public static final int itemPressedColor = R.attr.itemPressedColor;
    /**
     * The snake-case field name maps to R.attr.linkColor; no attribute named link_color is
     * involved.
     */
    public static final int link_color = R.attr.linkColor;
    public static final int navigationBarColor = R.attr.navigationBarColor;
    /**
     * page_background_color and pageBackgroundColor are two names for one attribute,
     * R.attr.pageBackgroundColor, so either name resolves to the same value.
     */
    public static final int page_background_color = R.attr.pageBackgroundColor;
    public static final int pageBackgroundColor = R.attr.pageBackgroundColor;
    public static final int panelBackgroundColor = R.attr.panelBackgroundColor;
    public static final int primaryColor = R.attr.primaryColor;
    public static final int state_secured = R.attr.state_secured;
    public static final int summaryTextColor = R.attr.summaryTextColor;
    public static final int titleTextColor = R.attr.titleTextColor;
    public static final int wifiIconAttr = R.attr.wifiIconAttr;
    public static final int windowBackgroundColor = R.attr.windowBackgroundColor;
}
