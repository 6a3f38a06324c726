package commonres;

import com.oplus.wirelesssettings.R;

/**
 * View ids of the second toolbar.
 */
public final class ViewIds {
    public static final int divider = R.id.divider;
}
