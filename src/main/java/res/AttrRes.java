package res;

import com.oplus.wirelesssettings.R;

/**
 * Theme attribute ids used for the navigation bar.
 */
public final class AttrRes {
    public static final int navBarColor = R.attr.navBarColor;
}
