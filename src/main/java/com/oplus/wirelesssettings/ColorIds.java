package com.oplus.wirelesssettings;

/**
 * Color resource ids under the names the code uses.
 */
public final class ColorIds {
    public static final int qrcode_tip_text_color = R.color.qrcode_tip_text_color;
    public static final int summaryError = R.color.summary_error;
    public static final int title_disabled_color = R.color.title_disabled_color;
    public static final int title_enabled_color = R.color.title_enabled_color;
}
