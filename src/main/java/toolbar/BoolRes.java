package toolbar;

import com.oplus.wirelesssettings.R;

/**
 * Boolean ids of the second toolbar behavior.
 */
public final class BoolRes {
    public static final int disable_divider_scroll = R.bool.disable_divider_scroll;
}
