package commonres;

import com.oplus.wirelesssettings.R;

/**
 * XML resource ids of the activity-embedding rules.
 */
public final class ResIds {
    public static final int xmlRes = R.xml.split_config;
}
