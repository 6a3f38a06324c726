package commonres;

import com.oplus.wirelesssettings.R;

/**
 * Boolean ids of the second toolbar behavior.
 */
public final class BoolIds {
    public static final int disableScrollAnchor = R.bool.disable_divider_scroll;
}
