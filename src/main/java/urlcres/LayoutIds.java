package urlcres;

import com.oplus.wirelesssettings.R;

/**
 * Layout ids of the leaflet page.
 */
public final class LayoutIds {
    public static final int activityLeaflet = R.layout.activity_leaflet;
    public static final int socDetailsLayout = R.layout.soc_details_layout;
}
