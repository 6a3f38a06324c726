package toolbar;

import com.oplus.wirelesssettings.R;

/**
 * View ids of the second toolbar.
 */
public final class IdRes {
    public static final int divider = R.id.divider;
}
