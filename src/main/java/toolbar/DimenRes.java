/*
 * Exposes the app's dimension ids for the divider under short names, so toolbar code uses these
 * constants instead of the app's R.
 */
package toolbar;

import com.oplus.wirelesssettings.R;

/**
 * Dimension ids of the second toolbar divider.
 */
public final class DimenRes {
    public static final int divider_alpha_range = R.dimen.divider_alpha_range;
    public static final int divider_max_margin = R.dimen.divider_max_margin;
    public static final int divider_width_offset = R.dimen.divider_width_offset;
    public static final int divider_width_range = R.dimen.divider_width_range;
}
