/*
 * Gives the second toolbar divider's dimension resources constant names: alpha and width ranges,
 * hide offset and horizontal margin.
 */
package commonres;

import com.oplus.wirelesssettings.R;

/**
 * Dimension ids of the second toolbar divider.
 */
public final class DimenIds {
    public static final int dividerAlphaRange = R.dimen.divider_alpha_range;
    public static final int dividerHideOffset = R.dimen.divider_width_offset;
    public static final int dividerMarginHorizontal = R.dimen.divider_max_margin;
    public static final int dividerWidthRange = R.dimen.divider_width_range;
}
