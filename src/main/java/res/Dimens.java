package res;

import com.oplus.wirelesssettings.R;

/**
 * Dimension ids of the tool navigation menu.
 */
public final class Dimens {
    public static final int toolNavigationLayoutPadding = R.dimen.tool_navigation_layout_padding;
    public static final int toolNavigationPadding = R.dimen.tool_navigation_padding;
}
