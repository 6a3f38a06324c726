package res;

import com.oplus.wirelesssettings.R;

/**
 * Dimension ids used for the navigation bar.
 */
public final class DimenRes {
    public static final int navBarLimit = R.dimen.nav_bar_limit;
}
