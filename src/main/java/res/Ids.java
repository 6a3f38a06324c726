package res;

import com.oplus.wirelesssettings.R;

/**
 * View ids of the tab navigation menu.
 */
public final class Ids {
    public static final int itemContent = R.id.itemContent;
}
