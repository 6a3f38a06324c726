package res;

import com.oplus.wirelesssettings.R;

/**
 * XML resource ids of the activity-embedding rules.
 */
public final class XmlRes {
    public static final int splitConfig = R.xml.split_config;
}
